package com.jalmedex.common.ccbuild.jproject;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.types.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a .jproject file (the format CreateProject writes) into an Ant project whose default
 * target runs the stages: IDL compile, compile, and copy of the other and META-INF files.
 * <pre>
 * &lt;project name="core"&gt;
 *   &lt;classpath&gt; &lt;file name="${logger.jar}" /&gt; &lt;/classpath&gt;
 *   &lt;section root="src"&gt;
 *     &lt;file name="com/x/A.java" /&gt;            (type java, rmi: compiled)
 *     &lt;file name="com/x/A.idl" type="idl" /&gt;   (run through ${idl.class})
 *     &lt;file name="conf/a.xml" type="other" /&gt;  (copied to destdir)
 *     &lt;file name="ejb-jar.xml" type="meta-inf" /&gt; (copied to destdir/META-INF)
 *   &lt;/section&gt;
 * &lt;/project&gt;
 * </pre>
 * Section roots and classpath files are taken relative to the directory of the .jproject file,
 * which is the base directory of the generated project.
 */
public class JProjectParser
{
  public static final String DEFAULT_TARGET = "jproject" ;
  public static final String TYPE_RMI = "rmi" ;
  public static final String TYPE_META_INF = "meta-inf" ;

  private Project parentProj ;
  private File projFile ;
  private File destDir ;
  /** JProject's deltemp flag; kept only, as no stage here leaves temporary files. */
  private boolean deleteTemp ;
  private boolean deprecation ;
  private String idlGenRoot ;
  private String idlGenPackage ;
  private Path classpath ;

  public JProjectParser ( Project parentProj, File projFile, File destDir, boolean deleteTemp,
                          boolean deprecation, String idlGenRoot, String idlGenPackage )
  {
    this.parentProj = parentProj ;
    this.projFile = projFile ;
    this.destDir = destDir ;
    this.deleteTemp = deleteTemp ;
    this.deprecation = deprecation ;
    this.idlGenRoot = idlGenRoot ;
    this.idlGenPackage = idlGenPackage ;
  }

  /**
   * The compile classpath: the files of the &lt;classpath&gt; element, then destdir, so classes
   * that are up to date need not be compiled again. Set by readProject.
   */
  public Path getClasspath ()
  {
    return classpath ;
  }

  /**
   * Parse the project file and build the Ant project that carries out its stages
   * @param reporter Listener that reports the progress of the generated project
   */
  public Project readProject ( JProjectReporter reporter ) throws BuildException
  {
    Document doc ;
    try
    {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse ( projFile ) ;
    }
    catch ( Exception e )
    {
      throw new BuildException ( "Unable to read jproject file " + projFile + ": " + e, e ) ;
    }
    Element root = doc.getDocumentElement () ;
    if ( ! "project".equals ( root.getTagName() ) )
    {
      throw new BuildException ( "jproject file " + projFile + " has no <project> element" ) ;
    }

    Project proj = new Project () ;
    proj.addBuildListener ( reporter ) ;
    proj.init () ;
    proj.setBaseDir ( projFile.getAbsoluteFile().getParentFile() ) ;
    proj.setName ( root.getAttribute ( "name" ) ) ;
    // The properties of the calling build (idl.class, idl.classpath, jar locations...) carry over
    if ( parentProj != null )
    {
      Hashtable props = parentProj.getProperties () ;
      for ( Enumeration e = props.keys () ; e.hasMoreElements() ; )
      {
        String key = (String) e.nextElement () ;
        if ( proj.getProperty ( key ) == null )
        {
          proj.setProperty ( key, (String) props.get ( key ) ) ;
        }
      }
    }

    classpath = new Path ( proj ) ;
    NodeList cpList = root.getElementsByTagName ( "classpath" ) ;
    for ( int i = 0 ; i < cpList.getLength() ; i++ )
    {
      NodeList files = ((Element) cpList.item ( i )).getElementsByTagName ( "file" ) ;
      for ( int j = 0 ; j < files.getLength() ; j++ )
      {
        String name = proj.replaceProperties ( ((Element) files.item ( j )).getAttribute ( "name" ) ) ;
        classpath.createPathElement().setLocation ( proj.resolveFile ( name ) ) ;
      }
    }
    classpath.createPathElement().setLocation ( destDir ) ;

    IdlCompileStage idlStage = new IdlCompileStage ( proj, this ) ;
    idlStage.setDestdir ( destDir.getAbsolutePath() ) ;
    idlStage.setIdlGenRoot ( idlGenRoot ) ;
    idlStage.setIdlGenPackage ( idlGenPackage ) ;
    CompileStage compileStage = new CompileStage ( proj, this ) ;
    compileStage.setDestdir ( destDir.getAbsolutePath() ) ;
    compileStage.setDeprecation ( deprecation ) ;
    CopyFilesStage copyStage = new CopyFilesStage ( proj ) ;
    copyStage.setDestdir ( destDir.getAbsolutePath() ) ;

    NodeList sections = root.getElementsByTagName ( "section" ) ;
    for ( int i = 0 ; i < sections.getLength() ; i++ )
    {
      Element section = (Element) sections.item ( i ) ;
      String sectionRoot = proj.replaceProperties ( section.getAttribute ( "root" ) ) ;
      NodeList files = section.getElementsByTagName ( "file" ) ;
      for ( int j = 0 ; j < files.getLength() ; j++ )
      {
        Element file = (Element) files.item ( j ) ;
        FileEntry entry = new FileEntry ( sectionRoot, file.getAttribute ( "name" ) ) ;
        String type = file.getAttribute ( "type" ) ;
        if ( type.length() == 0 )
        {
          type = FileEntry.getFileType ( entry.getFilename() ) ;
        }
        proj.log ( "File " + entry + " type=" + type, Project.MSG_VERBOSE ) ;
        if ( FileEntry.TYPE_JAVA.equalsIgnoreCase ( type ) || TYPE_RMI.equalsIgnoreCase ( type ) )
        {
          compileStage.addFile ( entry ) ;
        }
        else if ( FileEntry.TYPE_IDL.equalsIgnoreCase ( type ) )
        {
          idlStage.addFilename ( entry.getFullFilename() ) ;
        }
        else if ( FileEntry.TYPE_OTHER.equalsIgnoreCase ( type ) )
        {
          copyStage.addFile ( entry ) ;
        }
        else if ( TYPE_META_INF.equalsIgnoreCase ( type ) )
        {
          copyStage.addMetaInfFile ( entry ) ;
        }
        else
        {
          throw new BuildException ( "Unknown type \"" + type + "\" of file " + entry
                                   + " in " + projFile ) ;
        }
      }
    }

    Target all = new Target () ;
    all.setName ( DEFAULT_TARGET ) ;
    all.setProject ( proj ) ;
    Target [] stages = { idlStage, compileStage, copyStage } ;
    for ( int i = 0 ; i < stages.length ; i++ )
    {
      proj.addTarget ( stages[i] ) ;
      all.addDependency ( stages[i].getName() ) ;
    }
    proj.addTarget ( all ) ;
    proj.setDefaultTarget ( DEFAULT_TARGET ) ;
    return proj ;
  }
}
