package jes.utils.third;

/** AES/ECB/PKCS5Padding; key = first 16 bytes of the UTF-8 key, padded with 0; cipher text in Base64. */
public class AESEncrypter {

	public static String encrypt(String plain, String key) throws Exception {
		return EcbCipher.encrypt("AES", 16, null, plain, key);
	}

	public static String decrypt(String secret, String key) throws Exception {
		return EcbCipher.decrypt("AES", 16, null, secret, key);
	}
}
