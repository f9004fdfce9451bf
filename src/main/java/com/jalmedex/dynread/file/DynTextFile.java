/*
 * Holds a whole text file as one String, refreshed by DataFile's syncData before each read.
 */
package com.jalmedex.dynread.file;

import com.jalmedex.utils.FileUtilities;

import java.io.File;
import java.io.IOException;

public class DynTextFile extends DataFile {

  private String data;

  public DynTextFile(String filename) throws IOException {
    this(filename, true);
  }

  public DynTextFile(String filename, boolean dynamicRead) throws IOException {
    super(filename, dynamicRead);
  }

  public DynTextFile(File file) {
    this(file, true);
  }

  public DynTextFile(File file, boolean dynamicRead) {
    super(file, dynamicRead);
  }

  public String getTextData() throws IOException {
    syncData();

    return data;
  }

  /**
   * The field is set and the file written before syncData, so with dynamic reading the newer
   * modification time makes the written text be read back.
   */
  public synchronized void setTextData(String textData) throws IOException {
    this.data = textData;
    FileUtilities.writeText(getDataFile(), textData);
    syncData();
  }

  protected void readData(File file) throws IOException {
    if (file != null) {
      data = FileUtilities.readText(file);
    }
  }
}
