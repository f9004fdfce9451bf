package com.jalmedex.dynread.file;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;
import com.jalmedex.utils.Assert;
import com.obbetec.config.ConfigFileFinder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Defines a base class for effectively &quot;dynamic&quot; data files, meaning that the
 * contents of the file can be changed at runtime and the in-memory version will reflect
 * the changed values.
 * <p>
 * The data file can be any type of text file, but subclasses must implement the <i>readData()</i>
 * method to read the raw data into an appropriate in-memory format. The <i>DataFile</i> class checks
 * the file modification time for each access and will reload the data automatically if the file has changed.
 * </p>
 */
public abstract class DataFile {
  protected final Logger logger = LogControl.getLogger(getClass());

  private File dataFile;
  private long dataFileLastModTime;
  private boolean dynamicRead;
  private boolean warnIfNoDataFile = true;

  /**
   * Clients should create and initialize a data file using this method. A subclass is also
   * responsible for providing access to its data via accessors and/or getters.
   *
   * @param dataFileName Identifies the data file from which the data came.
   */
  public DataFile(String dataFileName, boolean dynamicRead) throws IOException {
    // Delegating with a null File skips setDataFile, which would throw; the located file is set
    // below once it is found.
    this((File)null, dynamicRead);

    File dataFile = ConfigFileFinder.findConfigFile(dataFileName);
    if(dataFile == null) {
      // Thrown when the finder cannot locate the name, so no instance exists without a file.
      throw new FileNotFoundException(dataFileName);
    }

    setDataFile(dataFile);
  }

  /**
   * Clients should create and initialize a data file using this method. A subclass is also
   * responsible for providing access to its data via accessors and/or getters.
   *
   * @param dataFile Identifies the data file from which the data came.
   */
  public DataFile(File dataFile, boolean dynamicRead) {
    this.dynamicRead = dynamicRead;

    if (dataFile != null) {
      setDataFile(dataFile);
    }
  }

  public boolean getWarnIfNoDataFile() {
    return warnIfNoDataFile;
  }

  public void setWarnIfNoDataFile(boolean warnIfNoDataFile) {
    this.warnIfNoDataFile = warnIfNoDataFile;
  }

  public File getDataFile() {
    return dataFile;
  }

  public void setDataFile(File dataFile) {
    // The field is assigned before the null check, so a null argument still replaces the current
    // file before the exception is thrown.
    this.dataFile = dataFile;

    if (dataFile == null) {
      throw new NullPointerException("dataFile must not be null");
    }
    dataFileLastModTime = 0;
  }

  public long getDataFileLastModTime() {
    return dataFileLastModTime;
  }

  /**
   * Returns true if invoking the <i>readData()</i> method is necessary.
   * This method returns true if the dataFile has never been loaded, or, when dynamic
   * reading is enabled, its modified time is newer than at the last load.
   *
   */
  public synchronized boolean needsReload() {
    boolean needsReload;
    long lastMod = 0;

    // Zero means never loaded. File.lastModified also returns 0 for a missing file, so a missing
    // file keeps reporting that a reload is needed.
    if (dataFileLastModTime == 0) {
      needsReload = true;
    } else if (dynamicRead) {
      // The file system is only consulted when dynamicRead is on; otherwise the file is read once.
      lastMod = dataFile.lastModified();

      // The time must be strictly newer, so an unchanged timestamp never triggers a reload.
      if (lastMod > dataFileLastModTime) {
        needsReload = true; // notify that caches must be refreshed
      } else {
        needsReload = false; // no change, no need to notify
      }
    } else {
      needsReload = false;
    }

    if (logger.isDebugEnabled()) {
      logger.debug("file=" + dataFile + " dataFileLastModTime="
                   + dataFileLastModTime + " lastMod=" + lastMod
                   + " needsReload=" + needsReload);
    }

    return needsReload;
  }

  protected synchronized void syncData() throws IOException {
    if (dataFile == null) {
      // The warning is logged when warnIfNoDataFile is set or debug logging is on, and the sync is
      // then skipped.
      if (warnIfNoDataFile || logger.isDebugEnabled()) {
        logger.warning("No data file specified to sync!");
      }
      return;
    }
    if (needsReload()) {
      reloadData();
    }
  }

  public synchronized void reloadData() throws IOException {
    Assert.PreCondition(dataFile != null);

    long lastMod = dataFileLastModTime;
    // The time is recorded before reading. A change made during readData then shows as newer and
    // reloads next time. If readData throws, no retry happens until the file changes again.
    dataFileLastModTime = dataFile.lastModified();

    // this must call a protected implementation method to avoid re-entry
    readData(dataFile);

    if (lastMod == 0) {
      logger.info("Loaded data file " + dataFile);
    } else {
      logger.info("Reloaded " + dataFile + " - file change detected");
    }
  }

  /**
   * Called with this object's lock held. It should replace the in-memory data with the contents of
   * the given file.
   */
  protected abstract void readData(File dataFile) throws IOException;
}
