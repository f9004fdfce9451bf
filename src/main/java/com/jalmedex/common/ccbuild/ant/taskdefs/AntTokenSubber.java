/*
 * Ant task that replaces tokens in a list of files. execute checks that the three attributes given
 * through the setters are set, loads the tokens file as Properties, and reads the file list into
 * full paths under subRootDir. It then logs its parameters and hands the tokens and paths to a
 * TokenSubber. The task registers itself as that substituter's message handler, so the
 * substituter's messages reach Ant's log through logMessage. A main method runs the task outside
 * Ant with a fresh Project.
 */
package com.jalmedex.common.ccbuild.ant.taskdefs;

import com.jalmedex.common.ccbuild.util.TokenSubWrapper;
import com.jalmedex.common.ccbuild.util.TokenSubber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/***
 *  Ant wrapper for token substitution task.
 */
 
public class AntTokenSubber extends Task implements TokenSubWrapper
{
    /**
     * Path of a java.util.Properties file whose keys are the tokens and whose values are their
     * replacements.
     */
    private String tokensFile;
    /**
     * Path of a plain text file naming one target file per line, relative to subRootDir.
     */
    private String filelistFile;
    /**
     * Directory put, with the platform separator, in front of every name read from the file list.
     */
    private String subRootDir;

    public AntTokenSubber() 
    {
        super();
    }

    public void execute () throws BuildException
    {
        // All three attributes are checked before any file is opened, so a missing one fails the
        // build at once with its name in the message.
        if (null == tokensFile) {
            throw new BuildException("tokensFile not specified");
        }
        if (null == filelistFile) {
            throw new BuildException("filelistFile not specified");
        }
        if (null == subRootDir) {
            throw new BuildException("subRootDir not specified");
        }
        
        // Load up the key->value map of tokens to substitute.
        
        Properties tokenProps = new Properties();
        
        // Declared outside the try so the finally block can close the stream; it stays null if
        // opening the file failed, and then nothing is closed.
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(new File(this.tokensFile));
            tokenProps.load(fin);
        }
        catch (FileNotFoundException fnfe) {
            throw new BuildException(tokensFile + " was not found.", fnfe);
        }
        catch (IOException ioe) {
            throw new BuildException("IOException on access to " + tokensFile, ioe);
        }
        finally {
            if (fin != null) {
                try { fin.close(); }
                catch (IOException ioe) {
                    throw new BuildException("Error closing file " + tokensFile + " : " + ioe);
                }
            }
        }
        
        // Convert properties loaded above into standard Map for token subber.
        
        Map tokenMap = new HashMap();
        tokenMap.putAll(tokenProps);
        
        // Now read the file list of files to apply token substitution to.
        
        List fileList = new ArrayList(100);
        
        FileReader fr = null;
        try {
            fr = new FileReader(this.filelistFile);
            BufferedReader br = new BufferedReader(fr);
            String s = null;
            while ((s = br.readLine()) != null) {
                // Each line is trimmed and blank lines are dropped; for example, with subRootDir
                // "root" the line "  conf/app.xml " becomes "root/conf/app.xml" on a system whose
                // separator is "/".
                String memberfilename = s.trim();
                if (memberfilename.length() > 0) {
                    // Paths are kept in file-list order, and a name listed twice is added twice.
                    fileList.add(this.subRootDir + File.separator + memberfilename);
                }
            }
        }
        catch (FileNotFoundException fnfe) {
            throw new BuildException(filelistFile + " was not found.", fnfe);
        }
        catch (IOException ioe) {
            throw new BuildException("IOException on access to " + filelistFile, ioe);
        }
        finally {
            if (fr != null) {
                try { fr.close(); }
                catch (IOException ioe) {
                    throw new BuildException("Error closing file " + filelistFile + " : " + ioe);
                }
            }
        }
        
        logMessage("Starting Token Substitution task using params:", Project.MSG_INFO);
        logMessage("  root directory is: " + subRootDir, Project.MSG_INFO);
        logMessage("  tokens file: " + tokensFile, Project.MSG_INFO);
        logMessage("  filelist file: " + filelistFile, Project.MSG_INFO);
        
        TokenSubber myTokenSubber = new TokenSubber();
        // Registering this task as handler routes the substituter's messages back through
        // logMessage into Ant's log.
        myTokenSubber.setMessageHandler(this);
        // Receives the loaded Properties and the list of full paths built above.
        myTokenSubber.doSubstitution(tokenProps, fileList);
        
        logMessage("Finished Token Substitution task.", Project.MSG_INFO);
    }    

    public void setTokensFile(String filename)
    {
        this.tokensFile = filename;
    }
    
    public void setFilelistFile(String filename)
    {
        this.filelistFile = filename;
    }
    
    public void setSubRootDir(String subRootDir)
    {
        this.subRootDir = subRootDir;
    }
    
    /**
     * TokenSubWrapper callback; forwards the message to Task.log at the given Project.MSG_* level.
     */
    public void logMessage(String message, int logLevel)
    {
        log(message, logLevel);
    }
    
    /**
     * Standalone run that prints start and end times in milliseconds around execute. It gives the
     * task a new Project first, which the task's logging uses.
     */
    public static void main(String[] args)
    {
        System.out.println("Start " + System.currentTimeMillis());
        AntTokenSubber antTokenSub1 = new AntTokenSubber();
        antTokenSub1.setProject(new Project());
        antTokenSub1.setSubRootDir("c:/test/releaseconfig");
        antTokenSub1.setTokensFile("c:/develop/test/tokens.properties");
        antTokenSub1.setFilelistFile("c:/develop/test/filelist.txt");
        antTokenSub1.execute();
        System.out.println("End   " + System.currentTimeMillis());
    }
}
