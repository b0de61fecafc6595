/*
 * Tests the Decryptor entry point end to end: each case writes a CSV and a properties file into a
 * temporary folder, runs main on them, and checks the output file's lines. Encrypted cells are
 * made with the password from ENCRYPTION_PASSWORD, so the tests need that variable set.
 */
package com.dorvivo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecryptorTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String encrypt(String value) {
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		// Uses the same environment variable that StringEncryptor reads, so the values made here
		// decrypt with the default jasypt settings.
		encryptor.setPassword(System.getenv("ENCRYPTION_PASSWORD"));
		return encryptor.encrypt(value);
	}

	/**
	 * Call this at most once per test: newFile throws if input.csv or app.properties already
	 * exists in the folder.
	 */
	private List<String> run(String... lines) throws Exception {
		File input = folder.newFile("input.csv");
		Files.write(input.toPath(), Arrays.asList(lines));
		File output = new File(folder.getRoot(), "output.csv");
		File props = folder.newFile("app.properties");
		Files.write(props.toPath(), Arrays.asList("input.file.path=" + input, "output.file.path=" + output,
				"column.separator=,", "encrypted.column.indexes=2", "total.column.count=5"));
		Decryptor.main(new String[] { props.getPath() });
		return Files.readAllLines(output.toPath());
	}

	@Test
	public void decryptsBalanceAndAddsAmount() throws Exception {
		// Expects the balance 1000.50 plus the amount 20.00 to give 1020.50, with the fifth column
		// dropped.
		assertEquals(Arrays.asList("1001,Alice,1020.50"), run("1001,Alice," + encrypt("1000.50") + ",20.00,X"));
	}

	@Test
	public void appliesLineRules() throws Exception {
		// Expects that an amount of 0 gives "0", that a broken record ("1004,Da" then "n,...") is
		// joined, and that an extra column is merged with a space.
		assertEquals(Arrays.asList("1002,Bob,0", "1006,Frank,501.50", "1004,Dan,Acct,105.00",
				"1003 Carol,Ann,80.00"),
				run("1002,Bob," + encrypt("250.00") + ",0,Y", "1006,Frank,500.00,1.50,V",
						"1004,Da", "n,Acct," + encrypt("100.00") + ",5.00,W",
						"1003,Carol,Ann," + encrypt("75.25") + ",4.75,Z"));
	}

	@Test
	public void mainWithoutArgumentPrintsError() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream original = System.out;
		System.setOut(new PrintStream(out));
		try {
			Decryptor.main(new String[0]);
		} finally {
			// Restoring System.out in finally keeps later tests printing to the console even if
			// main throws.
			System.setOut(original);
		}
		assertTrue(out.toString().contains("Error: Please provide the path for properties file."));
	}
}
