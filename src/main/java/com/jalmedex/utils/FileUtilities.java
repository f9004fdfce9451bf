/*
 * Static helpers for file input and output: Java-serializing an object to a file and back, copying
 * bytes through a fixed buffer, reading and writing whole text files, and creating or emptying
 * directories. Methods that write first create missing parent directories through getParentFile
 * and makeDirectory, then open the output. isSameFile relies on makeAbsolute to strip "." segments
 * and upper-case a drive letter, so equivalent spellings of one path compare equal. An error
 * closing an input stream is logged and ignored, while an error closing an output stream reaches
 * the caller.
 */
package com.jalmedex.utils;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class FileUtilities {
	/**
	 * Size of the byte buffer in copyFile, and of the char buffer and initial text capacity in
	 * readText.
	 */
	public static final int COPY_BUFFER_SIZE = 2048;
	private static final boolean WORKAROUND_BUG_4273532=false;
	private static final char SPACE=' ';

	private static final Logger logger = LogControl.getLogger(FileUtilities.class.getName());

	public static void saveObjectToFile(Object obj, File file) throws IOException {
		File dir = getParentFile(file);
		// Parent folders are created so that opening the output stream below does not fail for a
		// missing folder; dir is null for a bare name such as "obj.ser".
		if( dir != null && ! dir.exists() ) {
			dir.mkdirs();
		}
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
			oos.writeObject(obj);
		} finally {
			// Closing the ObjectOutputStream flushes the buffered bytes to the file; an error
			// while closing is thrown to the caller.
			if( oos != null ) {
				oos.close();
			}
		}
	}

	public static Object readObjectFromFile(File file) throws IOException,
																														ClassNotFoundException,
																														FileNotFoundException {
		Object o;
		// Existence is checked first, so a missing file gives a FileNotFoundException carrying its
		// absolute path.
		if( file.exists() ) {
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
				o = ois.readObject();
			} finally {
				if( ois != null ) {
					try {
						ois.close();
					} catch (IOException ioe) {
						logger.warning("Ignoring error closing input file " + file.getAbsolutePath() + " - " + ioe);
					}
				}
			}
		} else {
			throw new FileNotFoundException(file.getAbsolutePath());
		}
		return(o);
	}

	public static void makeDirectory(String dirname) throws IOException{
		File dir = new File(dirname);
		makeDirectory(dir);
	}

	public static void makeDirectory(File dir) throws IOException {
		// Nothing is done when the path already exists, even if it names a plain file; only a
		// failed mkdirs is logged and thrown.
		if( ! dir.exists()) {
			boolean ok = dir.mkdirs();
			if( ! ok) {
				logger.error("Unable to create directory: " + dir);
				throw new IOException("Unable to create directory : "
						+ dir.getAbsolutePath());
			}
		}
	}

	public static void copyFile(String src, String dest) throws IOException {
		File srcFile = new File( src );
		File destFile = new File( dest );
		copyFile(srcFile, destFile);
	}

	public static void copyFile( File srcFile, File destFile) throws IOException {
		// A bare destination name has no parent, so no directory is created for it.
		File destDir = getParentFile(destFile);
		if( destDir != null ) {
			makeDirectory(destDir);
		}

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(destFile);
			byte buf[] = new byte[COPY_BUFFER_SIZE];
			int i = 0;
			// read returns -1 at end of stream, and each pass writes only the i bytes just read: a
			// 4600-byte file copies as 2048, 2048 and 504.
			while ( (i = fis.read(buf)) != -1) {
				fos.write(buf, 0, i);
			}
		} finally {
			if( fis != null) {
				try {
					fis.close();
				} catch ( Exception e ) {
					logger.warning("Ignoring error closing input file" + srcFile.getAbsolutePath() + " - " + e );
				}
			}
			// This close is not wrapped in a try, so its error reaches the caller after the input
			// has already been closed.
			if( fos != null) {
				fos.close();
			}
		}
	}

	public static File makeTempCopy(File file, File tmpDir) throws IOException {
		String filename = file.getName();
		// The name is split at the last dot: "report.v2.pdf" gives the prefix "report.v2" and the
		// suffix ".pdf", and "a.txt" gives the prefix "a", which the loop pads to "a__".
		int lastDot = filename.lastIndexOf('.');
		String fileExtn = filename.substring(lastDot+1);
		String tmpFilenameStart = filename.substring(0,lastDot);
		// createTempFile needs a prefix of at least three characters
		while( tmpFilenameStart.length() < 3 ) {
			tmpFilenameStart = tmpFilenameStart + "_";
		}
		File tmpFile = File.createTempFile(tmpFilenameStart, "." + fileExtn, tmpDir);
		// The copy is removed when the JVM exits normally.
		tmpFile.deleteOnExit();

		if( logger.isDebugEnabled() ) {
			logger.debug("makeTempCopy: original=" + file + " copy=" + tmpFile);
		}
		copyFile(file, tmpFile);
		return(tmpFile);
	}

	public static String readText(File file) throws IOException {
		FileReader fr = null;
		BufferedReader br = null;
		StringBuffer strBuff = new StringBuffer(COPY_BUFFER_SIZE);
		char []buff = new char[COPY_BUFFER_SIZE];
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			// The loop ends when read returns -1 at end of file.
			int dataLen = br.read(buff);
			while( dataLen > 0) {
				strBuff.append( buff, 0, dataLen);
				dataLen = br.read(buff);
			}
		} finally {
			// Closing the FileReader releases the file that the BufferedReader reads from.
			if( fr != null) {
				try {
					fr.close();
				} catch ( Exception e ) {
					logger.warning("Ignoring error closing input file" + file.getAbsolutePath() + " - " + e );
				}
			}
		}
		String result = strBuff.toString();
		if (logger.isDebugEnabled()) {
			logger.debug("readText: file=" + file + " text=[" + result + "]");
		}
		return(result);
	}

	public static void writeText(File file, String text) throws IOException {
		if (logger.isDebugEnabled()) {
			logger.debug("writeText: file=" + file + " text=[" + text + "]");
		}
		FileWriter fw = null;
		try {
			fw = new FileWriter(file);
			fw.write(text);
			fw.flush();
		} finally {
			if(fw != null) {
				fw.close();
			}
		}
	}

	public static File makeAbsolute( File f) {
		// Works on the absolute path text, so a relative name is first resolved against the
		// working directory; ".." segments are left as they are.
		String fileName = f.getAbsolutePath();
		String slashDotSlash= File.separator + "." + File.separator;
		String slashDot = File.separator + ".";
		String dotSlash = "." + File.separator;

		// First replace /./ with /
		int indexOf;
		while ( (indexOf = fileName.indexOf(slashDotSlash)) != -1) {
			// Adding 2 skips the separator and the dot, so "/a/./b" becomes "/a/b".
			fileName = fileName.substring(0,indexOf) + fileName.substring(indexOf+2);
		}
		// A trailing "/." is cut, so "/a/." becomes "/a".
		if( fileName.endsWith(slashDot) ) {
			fileName = fileName.substring(0,fileName.length()-2);
		}
		if( fileName.startsWith(dotSlash) ) {
			fileName = fileName.substring(2);
		}

		/** Upper-case a lower-case drive letter **/
		if( fileName.length() > 2) {
			// A Windows drive prefix is normalized so that "c:\x" becomes "C:\x"; the length check
			// above guarantees that charAt(1) exists.
			if( fileName.charAt(1) == ':'
					&& Character.isLetter(fileName.charAt(0))
					&& ! Character.isUpperCase(fileName.charAt(0))) {
				fileName = Character.toUpperCase(fileName.charAt(0)) + fileName.substring(1);
			}
		}
		return new File(fileName);
	}

	public static boolean isSameFile( File file1, File file2) {
		// The comparison is plain text after normalization, so other case differences or links to
		// one file compare as unequal.
		String fileName1 = makeAbsolute(file1).getAbsolutePath();
		String fileName2 = makeAbsolute(file2).getAbsolutePath();
		if (logger.isDebugEnabled()) {
			logger.debug("Comparing:\nfile1=" + fileName1 + "\nfile2=" + fileName2);
		}
		return fileName1.equals(fileName2);
	}

	public static final File getParentFile(File f) {
		// getParent returns null when the path has no parent part, as for "file.txt".
		String parent = f.getParent();
		if( parent == null ) {
				return( null );
		} else {
			return( new File(f.getParent()) );
		}
	}

	public static URL makeFileURL(File file) {
		URL fileUrl;
		try {
			// The URL is built from the file, rendered as text and parsed again; if that fails,
			// the error is logged and null is returned instead of being thrown.
			String fileUrlStr = file.toURL().toExternalForm();
			fileUrl = new URL(fileUrlStr);
			if (logger.isDebugEnabled()) {
				logger.debug("File=" + file.getAbsolutePath() + " -> URL=" + fileUrl);
			}
		} catch( MalformedURLException mue) {
			logger.error("Error creating file URL for " + file.getAbsolutePath(), mue);
			fileUrl = null;
		}
		return(fileUrl);
	}

	/**
	 * Deletes only plain files: subdirectories are entered when recurse is true but never removed
	 * themselves, so the folder tree stays. It keeps going after a failed delete and returns false
	 * if any delete failed.
	 */
	public static boolean cleanDirectory(File dir, boolean recurse) throws IOException {
		String[] list = dir.list();
		boolean allOk = true;
		for( int i=0; i<list.length; i++) {
			File f = new File(dir, list[i]);
			if( f.isDirectory() ) {
				if( recurse ) {
					boolean ok = cleanDirectory(f, recurse);
					if( ! ok ) {
						allOk = false;
					}
				}
			} else {
				boolean ok = removeFile(f);
				if( ! ok ) {
					allOk = false;
				}
			}
		}
		return(allOk);
	}

	/**
	 * A failure is logged and returned as false, not thrown.
	 */
	public static boolean removeFile(File f) {
		boolean ok = f.delete();
		if( ! ok ) {
			logger.warning("Unable to delete file " + f.getAbsolutePath());
		}
		return(ok);
	}
}
