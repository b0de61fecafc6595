/*
 * Decrypts one column of a delimited text file and writes a shortened copy. main takes the path of
 * a properties file. performDecrypt reads the input path, output path, separator, target column
 * index and expected column count from it. It then reads the input line by line, decrypts the
 * target column of each row through process and adds the following column to it as a decimal.
 * Columns after the target are dropped, and short rows are joined with the next line before they
 * are written.
 */
package com.dorvivo.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Properties;

import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

public class Decryptor {
	private static String INPUT_FILE_PATH = "input.file.path";
	private static String OUTPUT_FILE_PATH = "output.file.path";
	private static String COLUMN_SEPARATOR = "column.separator";
	private static String ENCRYPTED_COLUMN_INDEXES = "encrypted.column.indexes";
	private static String TOTAL_COLUMN_COUNT = "total.column.count";
	
	public static void main(String[] args) {
		
		// Without an argument it prints a message and returns without reading any file.
		if(args.length < 1){
			System.out.println("Error: Please provide the path for properties file.");
			return;
		}
		String path = args[0];
		performDecrypt(path);
	}
	
	public static void performDecrypt(String path){
		Properties props = new Properties();
		BufferedReader reader = null;
		BufferedWriter writer = null;
		
		try {
			try (FileInputStream propsStream = new FileInputStream(path)) {
				props.load(propsStream);
			}
			String inputFilePath = props.getProperty(INPUT_FILE_PATH);
			String outputFilePath = props.getProperty(OUTPUT_FILE_PATH);
			
			String columnSeparator = props.getProperty(COLUMN_SEPARATOR);
			// The property must hold a single integer, since Integer.parseInt throws
			// NumberFormatException otherwise and the catch blocks below handle only IO
			// exceptions.
			int encryptedIndex = Integer.parseInt(props.getProperty(ENCRYPTED_COLUMN_INDEXES));
			int totalCount = Integer.parseInt(props.getProperty(TOTAL_COLUMN_COUNT));
			
			reader = new BufferedReader(new FileReader(inputFilePath));

			final File outputFile = new File(outputFilePath);
			// Deleting and recreating the file makes each run replace earlier output rather than
			// append to it.
			if (outputFile.exists()) {
				outputFile.delete();
			}
			outputFile.createNewFile();
			writer = new BufferedWriter(new FileWriter(outputFile));
			String line = "";
			String[] tokens;
			StringBuffer buffer = new StringBuffer();
			boolean isExtraLine = false;
			while ((line = reader.readLine()) != null) {
				int balanceIndex = encryptedIndex;
				// A line with fewer than totalCount tokens keeps the buffer, its tokens joined by the
				// separator, so the next line is appended to it, and it is written only once a full
				// line closes it.
				if(!isExtraLine){
					buffer = new StringBuffer();
				}
				// String.split treats the separator as a regular expression, so characters such as
				// "|" or "." need escaping in the properties file, and trailing empty fields are
				// dropped from the count.
				tokens = line.split(columnSeparator);
				if(tokens.length < totalCount){
					isExtraLine = true;
				}else{
					isExtraLine = false;
				}
				// Rows with surplus tokens move the target right by the surplus; for example
				// totalCount 5, encryptedIndex 3 and a 6-token row give additionalIndex 1 and
				// balanceIndex 4.
				int additionalIndex = tokens.length - totalCount;
				if (additionalIndex > 0) {
					balanceIndex = encryptedIndex + additionalIndex;
				}
				for (int count = 0; count < tokens.length; count++) {
					String columnValue = tokens[count];
					
					if (balanceIndex == count) {
						columnValue = process(tokens[count]);
						// The column after the target is read as an amount; when it is zero the
						// output is "0" whatever was decrypted, otherwise the decrypted value plus
						// the amount.
						BigDecimal amount = new BigDecimal(tokens[count + 1].trim());
						if ((amount.compareTo(BigDecimal.ZERO)) == 0) {
							columnValue = String.valueOf(0);
						} else {
							 BigDecimal balance = new BigDecimal(columnValue.trim());	
							 balance = balance.add(amount);
							 columnValue = balance.toPlainString();
						}
					}
					buffer.append(columnValue);
					// With surplus tokens the first two tokens are joined by a space; in the
					// 6-token example the row becomes t0, a space, then t1, t2 and t3 each
					// followed by the separator, then the sum, and the break drops everything
					// after it.
					if (count == 0 && additionalIndex > 0) {
						buffer.append(" ");
					} else if(count < balanceIndex && (!isExtraLine || count < tokens.length - 1)){
						buffer.append(columnSeparator);
					} else if (count == balanceIndex) {
						break;
					}
				}
				if(!isExtraLine){
					writer.write(buffer.toString() + "\n");					
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The writer is closed first so its buffered text is flushed to the output file.
			try {
				if (writer != null) {
					writer.close();
					writer = null;
				}
				if (reader != null) {
					reader.close();
					reader = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// Decrypts the value and pads it with leading spaces to keep the original width;
	// values that cannot be decrypted are returned unchanged.
	private static String process(String inputString) {
		
		try {
			int inputStringLength = inputString.length();
			String trimmedString = inputString.trim();
			String decryptedString = StringEncryptor.decrypt(trimmedString);
			int decryptedStringLength = decryptedString.length();
			
			String leadingSpaces = "";
			// A 12-character field that decrypts to a 6-character value gets 6 leading spaces; a
			// decrypted value longer than the field gets none.
			for (int i = 0; i < inputStringLength - decryptedStringLength; i++) {
				leadingSpaces = leadingSpaces.concat(" ");
			}
			return leadingSpaces + decryptedString;
		} catch (EncryptionOperationNotPossibleException e) {
			return inputString;
		}
	}

}
