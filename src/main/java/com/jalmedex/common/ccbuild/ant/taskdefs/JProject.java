/*
 * Ant task that reads a project file through JProjectParser, which returns a new Ant Project, and
 * runs that project's default target. Setters collect the base directory, destination directory,
 * IDL settings and flags. execute then resolves the base directory and project file, creates the
 * destination directory if needed, and builds the parser from these values. The system property
 * java.class.path is emptied for the run and put back in a finally block. The reporter is made in
 * the constructor around the given stream and receives the verbose setting only when execute runs.
 */
package com.jalmedex.common.ccbuild.ant.taskdefs;

import com.jalmedex.common.ccbuild.jproject.JProjectParser;
import com.jalmedex.common.ccbuild.jproject.JProjectReporter;

import java.io.File;
import java.io.PrintStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class JProject extends Task
{

    /**
     * Built by each constructor around its PrintStream and passed to the parser to report
     * progress.
     */
    JProjectReporter reporter;
    JProjectParser parser;
    boolean verbose;

    private boolean deprecation;

    private String projFilename;
    private File projFile;
    private String basedir = ".";
    /**
     * Unlike basedir, destdir is used in execute as a plain File, so a relative value is taken
     * from the JVM's working directory rather than the project's.
     */
    private String destdir = ".";
    private String idlGenRoot = ".";
    private String idlGenPackage = "";
    boolean deleteTemp;
   

    public static final String JAVA_CLASS_PATH = "java.class.path";

    

    public JProject()
    {
        this(System.out, false);
    }

    public JProject(PrintStream out)
    {
        this(out, false);
    }

    public JProject(PrintStream out, boolean verbose)
    {
        reporter = new JProjectReporter(out);
        this.verbose = verbose;
    }

    public void setBasedir(String basedir)
    {
        this.basedir = basedir;
    }
    public String getBasedir()
    {
        return this.basedir;
    }
    
    public void setDestdir(String destdir)
    {
        this.destdir = destdir;
    }
    public String getDestdir()
    {
        return this.destdir;
    }
    
    public void setIdlGenRoot(String idlGenRoot)
    {
        this.idlGenRoot = idlGenRoot;
    }
    public String getIdlGenRoot()
    {
        return this.idlGenRoot;
    }

    public void setIdlGenPackage(String idlGenPackage)
    {
        this.idlGenPackage = idlGenPackage;
    }
    public String getIdlGenPackage()
    {
        return this.idlGenPackage;
    }

    /**
     * Resolves the file only when a project is set, using the basedir value current at this call.
     * projFile stays null if the file does not exist there, which leaves execute to resolve it
     * later.
     */
    public void setProjfile(String projFilename)
    {
        this.projFilename = projFilename;
        this.projFile = null;
        if (this.basedir != null && project != null) {
            projFile = project.resolveFile(basedir + File.separator 
                                                + projFilename);
            if (! projFile.exists()) {
                projFile = null;
            }
        }
    }

    public String getProjfile()
    {
        // Returns the absolute path once the file is resolved, otherwise the raw name as given.
        if (projFile != null) {
            return projFile.getAbsolutePath();
        }
        else {
            return projFilename;
        }
    }

    public void setDeltemp(boolean deleteTemp)
    {
        this.deleteTemp = deleteTemp;
    }
    public boolean getDeltemp()
    {
        return this.deleteTemp;
    }

    public void setDeprecation(boolean deprecation)
    {
        this.deprecation = deprecation;
    }

    public boolean getDeprecation()
    {
        return this.deprecation;
    }

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    public boolean getVerbose()
    {
        return this.verbose;
    }

    public void init() throws BuildException
    {
        super.init();
    }
   
    public void execute() throws BuildException
    {
        // At least one form of the project file must be known before anything else is done.
        if (projFilename == null && projFile == null) {
            throw new BuildException("projfile not defined");
        }

        // The previous value is saved so the finally block can put it back after the generated
        // project has run or failed.
        String oldClasspath = System.getProperty(JAVA_CLASS_PATH);
        System.getProperties().put(JAVA_CLASS_PATH, "");
        try {
            File baseDir = null;
            if (project != null) {
                baseDir = project.resolveFile(basedir);
                // A null projFile here means setProjfile found nothing under basedir, so the name
                // is tried against the project's own base directory. For example, with basedir
                // "src" and projfile "app.jpx", the setter tried "<project base>/src/app.jpx" and
                // this line tries "<project base>/app.jpx".
                if (projFile == null) {
                    projFile = project.resolveFile(projFilename);
                }
            }
            if (baseDir == null) {
                baseDir = new File(basedir);
            }
            
            if (! baseDir.exists()) {
                BuildException be = new BuildException("jproject base dir "
                        + baseDir.getAbsolutePath() + " does not exist");
                throw be;
            }
            
            // Reached only without a project; the name is then taken relative to the base
            // directory.
            if (projFilename != null && projFile == null) {
                projFile = new File(baseDir, projFilename);
            }

            if (! projFile.exists()) {
                BuildException be = new BuildException("jproject file "
                        + projFile.getAbsolutePath() + " not found");
                throw be;
            }
           
            File destDir = new File(destdir);
            if (! destDir.exists()) {
                // mkdirs also creates missing parent directories; a false result fails the build.
                boolean result = destDir.mkdirs();
                if (result == false) {
                    String msg = "Creation of directory " + destDir + " failed for an unknown reason";
                    throw new BuildException(msg);
                }
                System.out.println("Created dir: " + destDir.getAbsolutePath());
            }

            reporter.setVerbose(verbose);
            System.out.println("JProject: Building " + projFile.getAbsolutePath());

            Project parentProj = this.getProject();

            // Passes the calling task's project along with every option collected by the setters.
            parser = new JProjectParser(parentProj, projFile, destDir, deleteTemp, deprecation, 
                                                                        idlGenRoot, idlGenPackage);
            Project buildProj = parser.readProject(reporter);

            // Only the generated project's default target is run.
            String targetName = buildProj.getDefaultTarget();   // get default target of generated project
            buildProj.executeTarget(targetName);
        }
        finally {
            System.getProperties().put(JAVA_CLASS_PATH, oldClasspath);
        }
    }

}
