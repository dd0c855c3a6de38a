/*
 * Declares the contract for checking a Base64 signature against its signed data.
 */
package jp.co.belletor.billing2.security;

//署名検証の為のインターフェース
public interface ISignatureValidator {
    boolean validate(final String signatureBase64, final String signedData);
}
