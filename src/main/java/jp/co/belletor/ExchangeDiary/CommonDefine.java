/*
 * Holds one shared constant: the minimum password length, six characters.
 */
package jp.co.belletor.ExchangeDiary;

public interface CommonDefine
{
	public static final int MIN_PASSWORD_LENGTH = 6;
}
