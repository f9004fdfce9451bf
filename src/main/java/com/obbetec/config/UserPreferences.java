/*
 * Keeps one user's preferences in an XML file named after the user, through a
 * ConfigFileReaderWriter that is both passed to the Config superclass by setConfigReader and kept
 * here for writing. The setters turn each value into text and store it under a slash-separated
 * key, and save writes the whole document back to the file. read should come before any setter,
 * since setters work on the loaded document.
 */
package com.obbetec.config;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UserPreferences
 * Store user prefernces for application using {@link ConfigFileReaderWriter}.
 */
public class UserPreferences extends Config {
    
		String            username;
		ConfigReaderWriter configWriter;
		
		/**
		 * Default date format
		 */
		protected static final SimpleDateFormat yyyyMMdd_df = new SimpleDateFormat("yyyyMMdd");

		protected UserPreferences( String username ) {
			super();
			this.username = username;
			// For username "demo" this is "user-demo.cfg", a relative path resolved against the
			// working directory.
			String filename = getUserConfigFilename(username);
			configWriter  = new ConfigFileReaderWriter(filename);
			setConfigReader( configWriter );
		}

		static String getUserConfigFilename( String username ) {
			return "user-"+username+".cfg";
		}
		
		/** 
		 * Read user file  
		 */
		public void read() throws IOException {
			try { 
				super.read();
			} catch ( FileNotFoundException fnfe ) {
				// if file not found, keep going - setting calls will set the output
				// data when appropriate
				configWriter.initConfigData("config");
			}
		}
		
		public void save() throws IOException {
			configWriter.save();
		}
		
		public void clearData( String keyName ) {
			configWriter.clearData(keyName);
		}

		 /** 
		 * Store a string value under the given key
		 */
		public void setString( String keyName, String keyValue ) {
			configWriter.setString( keyName, keyValue);
		}

		public void setColor( String keyName, Color keyValue ) {
			// Stored as the packed ARGB int, so opaque black becomes -16777216.
			setInteger( keyName, keyValue.getRGB() );
		}

		public void setStringList( String keyName , String[] keyValues ) {
			configWriter.setStringList( keyName , keyValues);
		}

		public void setInteger( String keyName, Integer keyValue) {
			// A null keyValue throws NullPointerException here.
			configWriter.setString( keyName, String.valueOf(keyValue.intValue()));
		}

		public void setInteger( String keyName, int keyValue) {
			configWriter.setString( keyName, String.valueOf(keyValue));
		}

		public void setBoolean( String keyName, Boolean keyValue) {
			configWriter.setString( keyName, String.valueOf(keyValue.booleanValue()));
		}

		public void setBoolean( String keyName, boolean keyValue) {
			configWriter.setString( keyName, String.valueOf(keyValue));
		}

		public void setDate( String keyName, Date keyValue) {
			// Only the day is kept; the time of day is dropped.
			configWriter.setString( keyName, yyyyMMdd_df.format(keyValue));
		}
		
		public static void main ( String[] args ) throws IOException {
			UserPreferences userPrefs = new UserPreferences("demo");
			userPrefs.read();
			userPrefs.setString( "schedule/view/colours/title", "blue");
			userPrefs.setString( "schedule/view/colours/body", "yellow");
			userPrefs.save();
		}
}
