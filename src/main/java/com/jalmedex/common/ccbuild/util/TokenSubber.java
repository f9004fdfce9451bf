package com.jalmedex.common.ccbuild.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Utility class that reads a list of file names and a map of token=>value mappings,
 * and subsitutes the list of tokens for the contents of the map in each file.
 */

public class TokenSubber {

	//Logging level constants
	static final int ERROR=0;
	static final int WARNING=1;
	static final int INFO=2;
	static final int VERBOSE=3;
	static final int DEBUG=4;

	//Optional handler to send logging messages through
	private TokenSubWrapper messageHandler;


	//Flag denoting that a file has been changed
	private boolean fileChanged;

	/**
	 * Replaces any token values inside the values of the entries in
	 * the tokens map.
	 * @param tokens
	 */
	private void replaceTokens(Map tokens) {
		// Each value gets every token substituted in map iteration order, so a value that names
		// another token receives that token's value as it stands at that moment. Entries are
		// updated through setValue, which keeps the iteration valid.
		Iterator tokenIter = tokens.entrySet().iterator();
		while (tokenIter.hasNext()) {
			Map.Entry pair = (Map.Entry) tokenIter.next();
			String value = (String) pair.getValue();
			pair.setValue(subTokens(tokens, value));
		}
	}
	/**
	 * Does the token replacement. List of files to process and the list containing
	 * the token listings must come from outside
	 *
	 * Supports entries in the filelist that are either files or
	 * directories. Any directories found will processed
	 * for their contained files only - subdirectories will
	 * not be included
	 *
	 * @param tokens Map containing token -> value mappings
	 * @param filelist List containing filenames to process
	 */
	public void doSubstitution(Map tokens, List filelist) {
		// Token values are expanded once, before any file is read, and the caller's map is changed
		// in place.
		replaceTokens(tokens);
		Iterator iter = filelist.iterator();

		while (iter.hasNext()) {
			// Trimmed so stray whitespace around a list entry does not change the path.
			String filename = ((String)iter.next()).trim();
			log("About to process list item: " + filename, VERBOSE);
			try {
				File listEntry = new File(filename);
				// Directories are expanded one level only; subdirectories inside them are skipped.
				if (listEntry.isDirectory()) {
					log("list item is directory: getting list of contained files...", VERBOSE);
					//Process files inside the directory only
					File[] containedFiles = listEntry.listFiles();
					for (int i = 0; i < containedFiles.length; i++) {
						if (containedFiles[i].isFile()) {
							log("Directory contained file: " + containedFiles[i].getName(), VERBOSE);
							processFile(containedFiles[i], tokens);
						}
					}
				} else
				{
					processFile(listEntry, tokens);
				}
			} catch (FileNotFoundException fnfe) {
				log("Warning: Exception processing item: " + filename + ": "
							+ fnfe, WARNING);
				log("- skipping to next item in list", WARNING);
			} catch (IOException ioe) {
				log("Warning: Exception processing item: " + filename + ": "
							+ ioe, WARNING);
				log("- skipping to next item in list", WARNING);
			}
		}
	}

	/**
	 * Process a single, actual file
	 * @param file File object representing the file to process
	 * @param tokens Map containing token listings
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void processFile(File file, Map tokens) throws IOException,
															FileNotFoundException {
		// Reset per file because subTokens sets it on any match. A file is rewritten only when at
		// least one token was found, even if the replacement text equals the token.
		fileChanged = false;
		String beforeString = readFile(file);
		String afterString = subTokens(tokens, beforeString);
		if (fileChanged) {
			writeToFile(file, afterString);
			log("Finished processing file: " + file.getName(), VERBOSE);
		} else {
			log("No tokens found in file: " + file.getName(), VERBOSE);
		}
	}

	/**
	 * Read the contents of the file into a string
	 * @param file File object representing file to read
	 * @return String representing the file contents
	 * @throws IOException
	 */
	private String readFile(File file) throws IOException {
		int read;
		StringWriter contentHolder = new StringWriter();
		// Read and written with the platform default charset, so both sides of the round trip use
		// the same encoding.
		BufferedReader br = new BufferedReader(new FileReader(file));
		while ((read = br.read()) != -1) {
			contentHolder.write(read);
		}
		br.close();
		return contentHolder.toString();
	}

	/**
	 * Do the actual substitution of token strings for values
	 * @param tokenMap Map contaning the tokens to substitute
	 * @param before Contents of the file to change, before substitution
	 * @return After contents of the file, with tokens replaced
	 */
	private String subTokens(Map tokenMap, String before) {
		//This is a very simple string replace
		String workingString = new String(before);
		// Tokens are applied one after another, so a later token can match text that an earlier
		// token's value put in.
		Iterator tokenIter = tokenMap.entrySet().iterator();
		while (tokenIter.hasNext()) {
			Map.Entry pair = (Map.Entry) tokenIter.next();
			String token = (String) pair.getKey();
			String replaceValue = (String) pair.getValue();
			//Do the value replace, allowing for replacement values that also
			//contain the token as a substring. Use of String.indexOf ensures
			//that we only re-start the index at the end of each found, replaced
			//token, and so don't substitute any found token that may be in the
			//actual replacement value, else we get infinite looping.
			StringBuffer workingBuffer = new StringBuffer(workingString.length());
			boolean reachedEnd = false;
			int startIndex = 0;

			// Scanning resumes after each replaced occurrence, so a value containing its own token
			// is not expanded again. For example, token "@A@" with value "x@A@y" turns "1@A@2"
			// into "1x@A@y2" in a single pass.
			while (!reachedEnd) {
				int foundIndex = workingString.indexOf(token, startIndex);
				if (foundIndex < 0) {
					reachedEnd = true;
					workingBuffer.append(workingString.substring(startIndex));
				} else {
					workingBuffer.append(workingString.substring(startIndex, foundIndex));
					workingBuffer.append(replaceValue);
					log("Found token: "
							+ token + " :replacing with: " + replaceValue, DEBUG);
					startIndex = foundIndex + token.length();
					fileChanged = true;
				}
			}
			workingString=workingBuffer.toString();
			workingBuffer=null;
		}
		return workingString;
	}


	/**
	 * Write the modified file back to the filesystem
	 * @param file File representing filename
	 * @param afterString Contents to write
	 * @throws IOException
	 */
	private void writeToFile(File file, String afterString) throws IOException {
		// FileWriter truncates the file before the new contents are written.
		BufferedWriter bw = new BufferedWriter(new FileWriter(file));
		bw.flush();
		bw.write(afterString);
		bw.close();
	}

	/**
	 * Sets the optional handler for logging messages
	 * @param handler
	 */
	public void setMessageHandler(TokenSubWrapper handler) {
		messageHandler = handler;
	}

	/**
	 * Log a message through the message handler, or to standard output if
	 * no handler is set
	 * @param message String containing the message to log
	 * @param logLevel Integer representing the log level to log at
	 */
	private void log(String message, int logLevel) {
		// Without a handler the level is ignored, so DEBUG messages also go to standard output.
		if (messageHandler != null) {
			messageHandler.logMessage(message, logLevel);
		} else {
			System.out.println(message);
		}
	}

	public static void main(String[] args) {
		 try {
			BufferedReader br = new BufferedReader(new FileReader("c:/JalmeDex/_runtime/tokenreplacementfiles.txt"));
			List fileList = new ArrayList(100);
			// Lines are added untrimmed; doSubstitution trims each entry before use.
			while (br.ready()) {
				fileList.add(br.readLine());
			}
			br.close();
			Properties props = new Properties();
			FileInputStream fis = new FileInputStream("c:/JalmeDex/_runtime/tokens.properties");
			props.load(fis);
			fis.close();

			Map tokens = new HashMap();
			// Copied into a plain map because doSubstitution rewrites the values in place.
			tokens.putAll(props);
			TokenSubber ts = new TokenSubber();
			ts.doSubstitution(tokens, fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
