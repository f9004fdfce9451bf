package com.obbetec.jml.reflect.java2;

import com.obbetec.jml.reflect.JMLClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The default implementation of an com.obbetec.jml.reflect.java2.JMLClassLoaderImpl. 
 * <p>
 * The class loader is responsible for loading classes and getting information
 * about classes. This class loader uses the URLClassLoader to load classes
 * from a classpath starting from the file system. 
 * <p>
 * @see com.obbetec.jml.reflect.JMLClassLoader
 */
public class JMLClassLoaderImpl implements JMLClassLoader {
    /**
     * Null until setClasspath is called; loadClass and equals depend on it.
     */
    private URLClassLoader loader;
    
    /* public void setClasspath(File[] classpath) throws MalformedURLException;
     *
     * Creates a URLClassLoader array from the array Files specified as the parameter.
     * If any of the elements in the array is a directory, then a '/' must terminate
     * the path.
     *  
     * @param classpath is an array of File objects
     * 	 that represent the classpath.
     * @throws MalformedURLExcpetion
     *		 thrown if an element cannot be turned into a URL
     * @return void
     * @see File
     * @see URL
     */
    public void setClasspath(File[] classpath) throws MalformedURLException {
    	setClasspath(classpath, null);
    }
    
    /* public void setClasspath(File[] classpath, ClassLoader optionalClassLoader)
    						throws MalformedURLException;
     *
     * Creates a URLClassLoader array from the array Files specified as the parameter.
     * If any of the elements in the array is a directory, then a '/' must terminate
     * the path.
     *  
     * @param classpath is an array of File objects
     * 	 that represent the classpath.
     * @param optionalClassLoader is an optional
     * 	ClassLoader to be used as an (optional) parent classloader. This maybe used
     *	the load classes inheriting from this classloader.
     * @throws MalformedURLExcpetion
     *		 thrown if an element cannot be turned into a URL
     * @return void
     * @see File
     * @see URL
     */
    public void setClasspath(File[] classpath, ClassLoader optionalClassLoader)
    							throws MalformedURLException {
        URL[] urls;
        int i;
        
        urls = new URL[classpath.length];
        
        for (i=0; i<classpath.length; i++) {
            // URLClassLoader treats a URL ending in '/' as a directory and any other URL as a JAR
            // file, so directories get the trailing slash.
            if (classpath[i].isDirectory()) {
                urls[i] = new URL("file:///" + classpath[i].getAbsolutePath() + "/");
            }
            else {
                urls[i] = new URL("file:///" + classpath[i].getAbsolutePath());
            }
        }
        // Without an explicit parent, lookups delegate to the system class loader before searching
        // these URLs.
        if (optionalClassLoader == null)
        	optionalClassLoader = ClassLoader.getSystemClassLoader();
        
        loader = new URLClassLoader(urls, optionalClassLoader);

    }
    
    /* public Class loadClass(String className);
     *
     * @param className is the fully-qualified String
     * 	 representation of the Class to be loaded.
     * @throws ClassNotFoundException
     * @return Class The Class to be loaded is in the classpath of
     * the URLClassLoader.
     * @see Class
     * @see ClassNotFoundException
     */
    public Class loadClass(String className) throws ClassNotFoundException {
        // Before setClasspath is called, every lookup fails with ClassNotFoundException.
        if (loader != null) {
            return loader.loadClass(className);
        }
        throw new ClassNotFoundException("JMLClassLoader: No loader for class " + className);
    }
    
    /* public boolean equals(Object obj);
     *
     * A ClassLoader is compared with the underlying URLClassLoader.
     *
     * @param obj is the object to compare with
     * @return boolean true if obj is equal to the underlying URLClassLoader
     * or to this object.
     * @see Object
     */
    public boolean equals(Object obj) {
        // Against a ClassLoader, equality is decided by the wrapped URLClassLoader; against
        // anything else it is identity.
        if (obj instanceof ClassLoader) {
            return loader != null && loader.equals(obj);
        } else {
            return super.equals(obj);            
        }
    }
}
