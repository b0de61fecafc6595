package com.dorvivo.utils;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.encryption.pbe.config.EnvironmentStringPBEConfig;

// Decrypts values made by jasypt at its defaults, with the password in ENCRYPTION_PASSWORD.
public class StringEncryptor {
	/**
	 * Shared by all calls.
	 */
	private static StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();

	static {
		EnvironmentStringPBEConfig config = new EnvironmentStringPBEConfig();
		// The password comes from this environment variable, which must be set before the first
		// decrypt.
		config.setPasswordEnvName("ENCRYPTION_PASSWORD");
		encryptor.setConfig(config);
	}

	// Throws EncryptionOperationNotPossibleException when the value cannot be decrypted.
	public static String decrypt(String encryptedString) {
		return encryptor.decrypt(encryptedString);
	}
}
