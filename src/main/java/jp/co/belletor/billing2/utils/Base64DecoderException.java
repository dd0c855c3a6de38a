package jp.co.belletor.billing2.utils;

//Base64復号化の例外クラス
public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;

    public Base64DecoderException(String s) {
        super(s);
    }
}
