package com.obbetec.jml.reflect;

import java.io.File;
import java.net.MalformedURLException;

/**
 * JMLClassLoader - Interface used to provide scannable
 * ClassLoader implementations.
 *
 */
public interface JMLClassLoader {
    /**
     * Method setClasspath.
     * @param classpath File[]
     * @param parent ClassLoader
     * @throws MalformedURLException
     */
    public void setClasspath(File[] classpath, ClassLoader parent) throws MalformedURLException;

    /**
     * Method loadClass.
     * @param className String
     * @return Class
     * @throws ClassNotFoundException
     */
    public Class loadClass(String className) throws ClassNotFoundException;
}
