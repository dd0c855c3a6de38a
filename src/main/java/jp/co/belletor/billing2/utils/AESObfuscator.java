package jp.co.belletor.billing2.utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

//AES暗号化を実装するクラス
public class AESObfuscator {
    private static final String UTF8 = "UTF-8";
    private static final String KEYGEN_ALGORITHM = "PBEWITHSHAAND256BITAES-CBC-BC";
    private static final byte[] IV = new byte[]{ 16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12, 74 };
    private static final String header = "jp.co.belletor.billing2.utils.AESObfuscator-1|";
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * Created once and reused: doFinal returns a Cipher to its initialized state, so each call
     * starts again with the same key and IV.
     */
    private Cipher mEncryptor;
    private Cipher mDecryptor;

    //AESObfuscator 検証例外クラス
    public class ValidationException extends Exception {
        private static final long serialVersionUID = 1L;

        public ValidationException() {
            super();
        }

        public ValidationException(String s) {
            super(s);
        }
    }

    //AESObfuscatorのコンストラクタ
    //encrypt/decrypt に使うCipherを生成する
    public AESObfuscator( byte[] salt, String password ) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
            // Derives a 256-bit key with 1024 iterations; the derived bytes are rewrapped as a
            // plain AES key so the AES cipher accepts them.
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 1024, 256);
            SecretKey tmp = factory.generateSecret(keySpec);
            SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
            mEncryptor = Cipher.getInstance(CIPHER_ALGORITHM);
            mEncryptor.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
            mDecryptor = Cipher.getInstance(CIPHER_ALGORITHM);
            mDecryptor.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    //データ暗号化メソッド
    public String obfuscate(String original) {
        try {
            // Null passes through as null; otherwise header plus input is UTF-8 encoded,
            // encrypted, then Base64 encoded.
            return original == null ? null : Base64.encode(
                    mEncryptor.doFinal((header + original).getBytes(UTF8)));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid environment", e);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    //データ復号化メソッド
    public String unobfuscate(String obfuscated) throws ValidationException {
        if (obfuscated == null) {
            return null;
        }
        try {
            String result = new String(mDecryptor.doFinal(Base64.decode(obfuscated)), UTF8);
            int headerIndex = result.indexOf(header);
            // The header must sit at index 0; -1 (absent) or any later position means a wrong key
            // or damaged data.
            if (headerIndex != 0) {
                throw new ValidationException("Header not found (invalid data or key):"+obfuscated);
            }
            return result.substring(header.length(), result.length());
        } catch (Base64DecoderException e) {
            throw new ValidationException(e.getMessage()+":"+obfuscated);
        } catch (IllegalBlockSizeException e) {
            throw new ValidationException(e.getMessage()+":"+obfuscated);
        } catch (BadPaddingException e) {
            throw new ValidationException(e.getMessage()+":"+obfuscated);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }
}
