/*
 * Ant Jar task that builds an EJB jar. The archive name comes from setJarfile or setEjbname. When
 * Jar opens the zip stream, the task adds the deployment descriptor, which must be given, as
 * META-INF/ejb-jar.xml. If a CMP descriptor is also given, it is added at the location for the
 * server type. setServer accepts only "orcas", ignoring case, and that is also the default.
 */
package com.jalmedex.common.ccbuild.ant.taskdefs;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.zip.ZipOutputStream;

public class EjbJar extends Jar
{

    public static final String SERVER_ORCAS = "orcas"; 
    public static final String SERVER_WEBLOGIC = "weblogic"; 
    
    /**
     * Decides where the CMP descriptor is stored; only SERVER_ORCAS is ever assigned.
     */
    private String serverType = SERVER_ORCAS;
    private File ddFile;
    private File cmpFile;
    
    protected static final String META_INF = "META-INF";
    protected static final String ejbJarDescriptorLoc = META_INF + "/ejb-jar.xml";
    protected static final String orcasCmpDescriptorLoc = META_INF + "/ejb-sql.xml";
    

    public void setJarfile(String jarFilename)
    {
        super.setJarfile(new File(jarFilename));
        // Sets the inherited archiveType to "ejb-jar"; setEjbname also passes through here.
        this.archiveType = "ejb-jar";
    }
    
    public void setEjbname(String ejbName)
    {
        // For example, ejbname "Account" gives "Account.jar", used as a plain File and not
        // resolved against the project.
        String jarFilename = ejbName + ".jar";
        setJarfile(jarFilename);
    }
    
    public void setDd(String ddFilename)
    {
        // Resolved against the project's base directory, so the task must already have its
        // project.
        ddFile = project.resolveFile(ddFilename);
    }
    
    public void setCmp(String cmpFilename)
    {
        cmpFile = project.resolveFile(cmpFilename);
    }
    
    public void setServer(String server)
    {
        // Null, or any value other than "orcas" in any case, fails the build.
        if (server == null) {
            throw new BuildException("Null value for EJB server type");
        }
        else if (server.equalsIgnoreCase(SERVER_ORCAS)) {
            serverType = SERVER_ORCAS;
        }
        else {
            throw new BuildException("Unrecognised EJB server type: " + server);
        }
    }
    
    /**
     * Jar calls this when the archive stream is opened. The parent's setup runs first, then both
     * descriptors are checked before either is added.
     */
    protected void initZipOutputStream(ZipOutputStream zOut)
            throws IOException, BuildException 
    {
        super.initZipOutputStream(zOut);
        if (ddFile == null) {
            throw new BuildException("No EJB deployment descriptor file specified");
        }
        else if (! ddFile.exists()) {
            throw new BuildException("Cannot find EJB deployment descriptor file: " + ddFile.getAbsolutePath());
        }
        // The CMP descriptor is optional and is only checked when it was set.
        if (cmpFile != null && ! cmpFile.exists()) {
            throw new BuildException("Cannot find CMP deployment descriptor file: " + cmpFile.getAbsolutePath());
        }
            
        zipFile(ddFile, zOut, ejbJarDescriptorLoc);
        
        if (cmpFile != null) {
            String cmpLoc = null;
            // A reference comparison holds here because serverType only ever holds the
            // SERVER_ORCAS constant itself.
            if (serverType == SERVER_ORCAS) {
                cmpLoc = orcasCmpDescriptorLoc;
            }
            zipFile(cmpFile, zOut, cmpLoc);
        }
    }
    
    
    
}
