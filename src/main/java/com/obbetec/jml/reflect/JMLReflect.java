package com.obbetec.jml.reflect;

import com.obbetec.jml.dom.JMLClass;
import com.obbetec.jml.dom.JMLComponent;
import com.obbetec.jml.event.JMLDefaultProgressListener;
import com.obbetec.jml.event.JMLProgressListener;

import java.io.File;
import java.util.Vector;

import sun.tools.javac.Main;

/**
* The JMLReflect class is a factory for performing many of the reflection wrapper methods of JML.
*/
public class JMLReflect 
{
    /** public static final String used to identify Java release 1.0.x */
    public static final String JAVA_1_0 = "1.0"; 
    /** public static final String used to identify Java release 1.1.x */
    public static final String JAVA_1_1 = "1.1";
    /** public static final String used to identify Java release 1.2.x */
    public static final String JAVA_1_2 = "1.2";
    /** public static final String used to identify Java release 1.3.x */
    public static final String JAVA_1_3 = "1.3";
    
    /**
     * When true, every method that defaults a null listener is left with none, so each progress
     * call must check for null.
     */
    private final static boolean useNullProgressListener = false;
    /**
     * Only ever holds one of the JAVA_ constants, which lets createClassLoader compare it by
     * reference.
     */
    private static String javaVersion = null; 
    
    /* Cache the java version in initialization */
    static {
        // Probing at class load means javaVersion is set before createClassLoader reads it.
        getJavaVersion();
    }
    
    /* protected static JMLProgressListener getDefaultProgressListener();
     *
     * A DefaultProgressListener wrapper that can be disabled (by returning null)
     */
    protected static JMLProgressListener getDefaultProgressListener() {
        return (useNullProgressListener ? null : JMLDefaultProgressListener.getRef());
    }
    
    /* public static void importJavaFiles(JMLComponent component...) throws Exception;
     *
     * @param component an JMLComponent to into which the Java classes are to be imported 
     * @param javaFiles an array of Java source code files that are to be imported.
     * @param classpath an array of File objects that contain the path
     * 	of referenced classes that exist in Java class files.
     * @param optionalClassloader is an optional
     * 	ClassLoader to be used as an (optional) parent classloader. This maybe used
     *	the load classes inheriting from this classloader.
     * @param ProgressListener listener is an optional
     *	ProgressListener callback mechanism used notify the caller
     *	of progress being made. 
     * @return          void
     * @see             JMLProgressListener
     * @see             File 
     * @see             JMLClassLoader 
     */
    public static void importJavaFiles(JMLComponent component, File[] javaFiles, File[] classpath, 
    									ClassLoader optionalClassLoader, 
        								JMLProgressListener listener) throws Exception {
        String arg[], strClasspath;
        Main compiler;
        int i, offset;
        
        // A null listener is replaced by the default, which can itself be null, hence the checks
        // that follow.
        if (listener == null) listener = getDefaultProgressListener();
    
        if (listener != null) listener.progress(0, 1, 
        				"Creating temporary directory");
        
        // The path is relative, so the directory is created under the current working directory.
        // Any existing copy is removed first so class files from an earlier run are not scanned
        // again.
        File classDir = new File("~jml-temp-dir");
        if (classDir.exists()) delete(classDir);
        if(!classDir.exists()) { 
            classDir.mkdirs(); 
        }
        
        // The output directory leads the classpath and the given entries follow it, joined with
        // the platform's path separator.
        strClasspath = classDir.getAbsolutePath();
        
        for (i=0; i<classpath.length; i++) {
            strClasspath += (File.pathSeparator + classpath[i].getAbsolutePath());
        }
        
        // Five fixed options precede the source paths: -nowarn, -d with its directory, and
        // -classpath with its path. For example, three source files give an array of 8.
        offset = 5; 
        arg = new String[offset+javaFiles.length];
        arg[0] = "-nowarn";
        arg[1] = "-d"; arg[2] = classDir.getAbsolutePath();
        arg[3] = "-classpath"; arg[4] = strClasspath; 
    
        for (i=0; i<javaFiles.length; i++) {
            arg[offset+i] = javaFiles[i].getAbsolutePath();
        }
        
        if (listener != null) listener.progress(0, 1, "Parsing java source code");
        
        // Compiler messages go to System.err under the program name "javac".
        compiler = new Main(System.err, "javac");
        
        // The temporary directory is deleted only after a successful compile and import. On
        // failure or exception it stays until the next call removes it.
        if (compiler.compile(arg)) {
            importClassFiles(component, classDir, classpath, 
    									optionalClassLoader, listener);
        	delete(classDir);
        }
        else 
        	throw new Exception("compilation failed");
    }
    
    /* public static void importClassFiles(JMLComponent component...) throws Exception;
     *
     * @param component an JMLComponent to into which the Java classes are to be imported 
     * @param rootDir is the root directory to be scanned for classfiles.
     * @param classpath an array of File objects that contain the path
     *	 of referenced classes that may exist in Java class files.
     * @param optionalClassloader is an optional
     * 	ClassLoader to be used as an (optional) parent classloader. This maybe used
     *	the load classes inheriting from this classloader.
     * @param ProgressListener listener is an optional
     *	ProgressListener callback mechanism used notify the caller
     *	of progress being made. 
     * @throws Exception
     *		 thrown by an invalid classfile specification
     * @return          void
     * @see             JMLProgressListener
     * @see             File 
     * @see             JMLClassLoader 
     */ 
    public static void importClassFiles(JMLComponent component, File rootDir, File[] classpath, 
    									ClassLoader optionalClassLoader,
        								JMLProgressListener listener) throws Exception {
        Vector classNameVector; 
        File[] cp;
        JMLClassLoader loader;
        JMLReader reader;
        String className;
        int l, i;
        
        if (listener == null) listener = getDefaultProgressListener();
        classNameVector = new Vector();
        // Collects the fully qualified name of every .class file below rootDir. rootDir itself
        // maps to the empty package name.
        scan(rootDir, "", classNameVector, listener);
        // rootDir is placed ahead of the given classpath entries.
        cp = appendCP(classpath, rootDir);
        // Can be null when the loader implementation cannot be instantiated.
        loader = createClassLoader(cp, optionalClassLoader);
        reader = new JMLReader(loader);
        l = classNameVector.size();
        
        for (i=0; i<l; i++) {
            className = (String) classNameVector.elementAt(i);
            if (listener != null) listener.progress(i, l, "Reading " + className);
            // A class that fails to read is reported and skipped; catching Throwable also covers
            // linkage errors.
            try {
                component.addClass(reader.readClass(className));
            } 
            catch (Throwable t) {
                listener.warning("failed to read " + className + " - " + t);
            }
        }
        
        // complete is sent once after all classes, including when some of them failed.
        if (listener != null) listener.complete();        
        classNameVector.clear();
    }
    
    /* private static void scan(File root, String packageName, Vector classList,...);
     *
     * @param root is the root directory to be scanned for classfiles.
     * @param packageName is the package name corresponding to root.
     * @param classList is the vector into which the class fully-qualified classnames
     *	are to be added.
     * @param ProgressListener listener is an optional
     *	ProgressListener callback mechanism used notify the caller
     *	of progress being made. 
     * @return          void
     * @see             File
     * @see             JMLProgressListener
     */ 
    private static void scan(File root, String packageName, Vector classList, 
    								JMLProgressListener listener) {
        File file;
        StringBuffer nextPackage;
        String list[], className, fileName;
        int i;
        
        if (listener == null) listener = getDefaultProgressListener();
        
        if (listener != null) listener.progress(0, 1, "Scanning " + root.getAbsolutePath());
            
        // list() returns null when root is not a readable directory, and that case is treated as
        // empty.
        list = root.list();
        if (list == null) list = new String[0];
        
        for (i=0; i<list.length; i++) {
            file = new File(root, list[i]);
            fileName = file.getName();
    
            if (file.isDirectory()) {
                // A subdirectory extends the package name: "" and "com" give "com", then "com" and
                // "util" give "com.util".
                nextPackage = new StringBuffer(packageName);
                if (nextPackage.length()>0) nextPackage.append(".");
                nextPackage.append(fileName);
                scan(file, nextPackage.toString(), classList, listener);
            }
            else if (fileName.toLowerCase().endsWith(".class")) {
                className = fileName;
                // The name is cut at the last dot, so "Foo.class" in package "a.b" becomes
                // "a.b.Foo".
                className = className.substring(0, className.lastIndexOf(".")); 
                className = getQualifiedName(packageName, className);
                classList.addElement(className);
            }    
            list[i] = null;
        }
        list = null;
    }
    
    /* public static JMLClass loadClass(Class theClass);
     *
     * @param theClass is the JDK Class to be loaded.
     * @return          JMLClass is a JML representation of the JDK Class.
     * @see             Class
     * @see             JMLClass
     */ 
    public static JMLClass loadClass(Class theClass) {
        JMLReader reader;
        JMLClass result;
        
        // No class loader is given, since the Class is already loaded. Interfaces and classes go
        // through different reader methods.
        reader = new JMLReader(null);
        
        if (theClass.isInterface()) result = reader.loadInterface(theClass);
        else result = reader.loadClass(theClass);
        
        return result; 
    }
    
    /* private static String getQualifiedName(String packageName, String className);
     *
     * @param packageName is the String representation of the package.
     * @param className is the String representation of the class.
     * @return          String the fully-qualified classname.
     */ 
    private static String getQualifiedName(String packageName, String className) {
        StringBuffer ret;
        
        // An empty package yields the bare class name, with no leading dot.
        ret = new StringBuffer(packageName);
        if (ret.length()>0) ret.append(".");
        ret.append(className);
        return ret.toString();   
    }
    
    /* public static void delete(File dir);
     *
     * @param dir is the File representation of the directory to be deleted.
     * @return          void
     */
    public static void delete(File dir) {
        File file;
        String list[];
        int i;
        
        // Contents are removed first because a directory must be empty before it can be deleted.
        // Failed deletes are not reported.
        if (dir.exists()) {
            list = dir.list();
            
            for (i=0; i<list.length; i++) {
                file = new File(dir, list[i]);
                if (file.isDirectory()) delete(file);
                else file.delete();  
            }
            dir.delete(); 
        }
    }
    
    /* public static void importJarFile(JMLComponent component...) throws Exception;
     *
     * @param component an JMLComponent to into which the Java classes are to be imported 
     * @param jarFile is the File representation of the JarFile to be imported
     * @param classpath an array of File objects that contain the path
     *	 of referenced classes that may exist in Java class files.
     * @param optionalClassloader is an optional
     * 	ClassLoader to be used as an (optional) parent classloader. This maybe used
     *	the load classes inheriting from this classloader.
     * @param ProgressListener listener is an optional
     *	ProgressListener callback mechanism used notify the caller
     *	of progress being made. 
     * @throws Exception
     *		 thrown by an invalid Jar file specification
     * @return          void
     * @see             JMLProgressListener
     * @see             File 
     * @see             JMLClassLoader 
     */
    public static void importJarFile(JMLComponent component, File jarFile,
    		File[] classpath, ClassLoader optionalClassLoader, 
    		JMLProgressListener listener) throws Exception {        
    	
        if (listener == null) 
        	listener = getDefaultProgressListener();
        
        JMLJfsReader reader =
    			new JMLJfsReader(jarFile, classpath, optionalClassLoader, listener);
        
        // Reads the jar now, unlike dynamicLoadJarFile, which only hands the reader to the
        // component.
        reader.importJarFile(component); 
    }
    
    /* public static void dynamicLoadJarFile(JMLComponent component...) throws Exception;
     *
     * @param component an JMLComponent to into which the Java classes are to be loaded 
     * @param jarFile is the File representation of the JarFile to be imported
     * @param classpath an array of File objects that contain the path
     *	 of referenced classes that may exist in Java class files.
     * @param ProgressListener listener is an optional
     *	ProgressListener callback mechanism used notify the caller
     *	of progress being made. 
     * @throws Exception
     *		 thrown by an invalid Jar file specification
     * @return          void
     * @see             JMLProgressListener
     * @see             File 
     * @see             JMLClassLoader 
     */
    public static void dynamicLoadJarFile(JMLComponent component, File jarFile,
    		File[] classpath, JMLProgressListener listener) throws Exception {
    	
        // Delegates with no parent class loader.
        dynamicLoadJarFile(component, jarFile, classpath, null, listener);
    }
    
    /* public static void dynamicLoadJarFile(JMLComponent component...) throws Exception;
     *
     * @param component an JMLComponent to into which the Java classes are to be loaded 
     * @param jarFile is the File representation of the JarFile to be imported
     * @param classpath an array of File objects that contain the path
     *	 of referenced classes that may exist in Java class files.
     * @param optionalClassloader is an optional
     * 	ClassLoader to be used as an (optional) parent classloader. This maybe used
     *	the load classes inheriting from this classloader.
     * @param ProgressListener listener is an optional
     *	ProgressListener callback mechanism used notify the caller
     *	of progress being made. 
     * @throws Exception
     *		 thrown by an invalid Jar file specification
     * @return          void
     * @see             JMLProgressListener
     * @see             File 
     * @see             JMLClassLoader 
     */
    public static void dynamicLoadJarFile(JMLComponent component, File jarFile, 
    				File[] classpath, ClassLoader optionalClassLoader, 
    				JMLProgressListener listener) throws Exception {
    	
        if (listener == null) listener = getDefaultProgressListener();
    
        JMLJfsReader reader =
    			new JMLJfsReader(jarFile, classpath, optionalClassLoader, listener);
        
        // Nothing is read here; the reader is registered on the component.
        component.setDynamicLoader(reader); 
    }
    
    /* public static File[] appendCP(File[] classpath, File newURL);
     *
     * @param classpath an array of File objects that contain the path
     *	 of referenced classes that may exist in Java class files.
     * @param newURL is the File object to be added to the classpath.
     * @return          File[] list the new classpath.
     */
    public static File[] appendCP(File[] classpath, File newURL) {
        File[] ret;
        int i;
    
        // newURL becomes element 0, followed by the original entries in order, so [a, b] plus r
        // gives [r, a, b].
        ret = new File[classpath.length+1];
        ret[0] = newURL;
        for (i=0; i<classpath.length; i++) {
            ret[1+i] = classpath[i];
        }
        
        return ret;
    }
    
    /* public static JMLClassLoader createClassLoader(File[] classpath, ClassLoader parent);
     *
     * Picks the JMLClassLoader implementation for the running Java version
     * (see JAVA_1_1 and JAVA_1_2); Java 1.0.x is not supported.
     * 
     * @param classpath an array of File objects that contain the path
     *	 of referenced classes that may exist in Java class files.
     * @param parent is an optional
     * 	ClassLoader to be used as an (optional) parent classloader. This maybe used
     *	the load classes inheriting from this classloader.
     * @return          JMLClassLoader
     * @see             JMLClassLoader
     * @see             ClassLoader
     */
    public static JMLClassLoader createClassLoader(File[] classpath, ClassLoader parent) {
        String loaderClassName = "";
        JMLClassLoader loader;
    
        // Reference comparison holds because javaVersion is only assigned the constants. Version
        // 1.2 and every later version select the java2 implementation.
        if (javaVersion == JAVA_1_0) {
            throw new IllegalArgumentException("Java version 1.0 not supported");
        }
        else if (javaVersion == JAVA_1_1) {
            loaderClassName = "com.obbetec.jml.reflect.java1.JMLClassLoaderImpl";
        }
        else {
            loaderClassName = "com.obbetec.jml.reflect.java2.JMLClassLoaderImpl";
        }
        
        loader = null;
        
        try {
            // Loading by name means the implementation for the other release is never linked on
            // this runtime. Any failure is printed and null is returned.
            loader = (JMLClassLoader) Class.forName(loaderClassName).newInstance();
            loader.setClasspath(classpath, parent);
        } 
        catch (Exception e) {
            e.printStackTrace();
        } 
        return loader;
    }
    
    /* public static String getJavaVersion();
     *
     * @return      String corresponding to its respective public static final class
     *              identifying the version of the running Java runtime.
     */
    public static String getJavaVersion() {
        if (javaVersion == null) {
            try {
                // Each probe names a class added in a later release. An assignment runs only if
                // the preceding forName succeeded, so the first missing class leaves the last
                // version reached.
                javaVersion = JAVA_1_0;
                Class.forName("java.lang.Void"); javaVersion = JAVA_1_1;
                Class.forName("java.lang.ThreadLocal"); javaVersion = JAVA_1_2;
                Class.forName("java.lang.StrictMath"); javaVersion = JAVA_1_3;
            }
            catch (ClassNotFoundException cnfe) {}
        }
        return javaVersion;
    }

}
