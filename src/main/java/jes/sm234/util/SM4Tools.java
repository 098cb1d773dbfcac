package jes.sm234.util;

import java.security.Provider;

import jes.utils.third.EcbCipher;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** SM4/ECB/PKCS5Padding (BouncyCastle); key = first 16 bytes of the UTF-8 key, padded with 0; cipher text in Base64. */
public class SM4Tools {
	private static final Provider BC = new BouncyCastleProvider();

	public static String getEncStr(String plain, String key) throws Exception {
		return EcbCipher.encrypt("SM4", 16, BC, plain, key);
	}

	public static String getDecStr(String secret, String key) throws Exception {
		return EcbCipher.decrypt("SM4", 16, BC, secret, key);
	}
}
