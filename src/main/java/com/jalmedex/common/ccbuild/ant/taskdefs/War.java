/*
 * Ant Jar task that builds a web archive. When Jar opens the zip stream, it adds the required
 * descriptor as WEB-INF/web.xml, then every file under the classes directory beneath
 * WEB-INF/classes, then each library beneath WEB-INF/lib under its own file name. Libraries build
 * up from setLib, which takes a list separated by commas or spaces, and from addLib, in the order
 * these are called.
 */
package com.jalmedex.common.ccbuild.ant.taskdefs;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.zip.ZipOutputStream;

public class War extends Jar
{
    
    private File ddFile;
    private File classesDir;
    /**
     * Library Files in the order they were added; setLib and addLib both append and nothing clears
     * the list.
     */
    private Vector jarLibs = new Vector();
    
    protected static final String WEB_INF = "WEB-INF";
    protected static final String warDescriptorLoc = WEB_INF + "/web.xml";
    protected static final String warClassDirLoc = WEB_INF + "/classes";
    protected static final String warLibDirLoc = WEB_INF + "/lib";
    
    
    public void setJarfile(String jarFilename)
    {
        super.setJarfile(new File(jarFilename));
        this.archiveType = "war";
    }
    
    public void setWarname(String warName)
    {
        String jarFilename = warName + ".war";
        setJarfile(jarFilename);
    }
    
    public void setDd(String ddFilename)
    {
        ddFile = project.resolveFile(ddFilename);
    }
    
    public void setClassesDir(String classDir)
    {
        classesDir = project.resolveFile(classDir);
    }
    
    public void setLib(String lib)
    {
        // Commas and spaces both split the list; "a.jar, lib/b.jar" gives "a.jar" and "lib/b.jar",
        // each resolved against the project's base directory.
        StringTokenizer tok = new StringTokenizer(lib, ", ");
        while (tok.hasMoreTokens()) {
            String aLib = tok.nextToken().trim();
            if (aLib.length() > 0) {
                jarLibs.addElement(project.resolveFile(aLib));
            }
        }
        
    }

    public void addLib(String lib)
    {
        jarLibs.addElement(project.resolveFile(lib));
    }

    protected void initZipOutputStream(ZipOutputStream zOut)
            throws IOException, BuildException 
    {
        super.initZipOutputStream(zOut);
        
        if (ddFile == null) {
            throw new BuildException("No WAR deployment descriptor file specified");
        }
        else if (! ddFile.exists()) {
            throw new BuildException("Cannot find WAR deployment descriptor file: " + ddFile.getAbsolutePath());
        }
            
        zipFile(ddFile, zOut, warDescriptorLoc);
        
        // When no classes directory was set, this adds nothing.
        addWebClasses(zOut, this.classesDir);
        
        // Copies the Vector into an array for addWebLibs, keeping the order of addition.
        File[] libs = new File[jarLibs.size()];
        for (int i = 0; i < libs.length; i++) {
            libs[i] = (File)jarLibs.elementAt(i);
        }
        addWebLibs(zOut, libs);
        
    }

    protected void addWebClasses(ZipOutputStream zOut, File classesDirRoot)
            throws IOException 
    {
        if (classesDirRoot == null) {
            return;
        }
        // A scanner given no include patterns matches every file under the root.
        DirectoryScanner ds = new DirectoryScanner();
        ds.setBasedir(classesDirRoot);
        ds.scan();
        // Each scanned path is stored under the prefix, so "com/x/A.class" becomes
        // "WEB-INF/classes/com/x/A.class".
        addFiles(ds, zOut, warClassDirLoc + "/", "");
    }

    protected void addWebLibs(ZipOutputStream zOut, File[] jarLibs)
            throws IOException 
    {
        if (jarLibs == null) {
            return;
        }
        for (int i = 0; i < jarLibs.length; i++) {
            addLibrary(zOut, jarLibs[i]);
        }
    }
    
    protected void addLibrary(ZipOutputStream zOut, File libFile) throws IOException
    {
        // Only the file name is kept, so "lib/ext/util.jar" is stored as "WEB-INF/lib/util.jar".
        zipFile(libFile, zOut, warLibDirLoc + "/" + libFile.getName());
    }
    
}
