package com.jalmedex.dynread.file;

import com.obbetec.config.ConfigFileFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class DynPropertiesFile extends DataFile {

  private Properties data = new Properties();

  public DynPropertiesFile(String filename) throws IOException {
    this(filename, true);
  }

  public DynPropertiesFile(File file) {
    this(file, true);
  }

  public DynPropertiesFile(String filename, boolean dynamicRead) throws IOException {
    super(filename, dynamicRead);
  }

  public DynPropertiesFile(File file, boolean dynamicRead) {
    super(file, dynamicRead);
  }

  /**
   * Returns the current Properties instance. A reload assigns a new one, so a held reference does
   * not see later file changes.
   */
  public Properties getPropertiesData() throws IOException {
    syncData();

    return data;
  }

  protected void readData(File file) throws IOException {
    if (file != null) {
      data = ConfigFileFinder.loadProperties(file);
    }
  }

  public String getProperty(String key) throws IOException {
    syncData();
    return data.getProperty(key);
  }

  /**
   * Reads the file as getProperty does, then rewrites the whole property set with the new value
   * to the file, then syncs. With dynamicRead the newer timestamp causes the stored file to be
   * read back.
   */
  public synchronized void setProperty(String key, String value) throws IOException {
    syncData();
    this.data.setProperty(key, value);
    saveProperties();
    syncData();
  }

  private void saveProperties() throws IOException {
    FileOutputStream fout = null;
    try {
      // Overwrites the existing file rather than appending to it.
      fout = new FileOutputStream(getDataFile());
      data.store(fout, null);

    } finally {
      if (fout != null) {
        fout.close();
      }
    }
  }
}
