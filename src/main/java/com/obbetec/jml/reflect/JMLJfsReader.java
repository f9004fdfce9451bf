/*
 * Imports the classes of a Java archive into a JMLComponent. The constructor builds a class loader
 * over the classpath plus the archive, importJarFile walks the archive's entries through the jfs
 * file system and turns each .class path into a class name, and _importClass reflects each name
 * with the inherited readClass and adds the result to the component. Load failures become listener
 * warnings rather than exceptions.
 */
package com.obbetec.jml.reflect;

import com.obbetec.jfs.JFileEntry;
import com.obbetec.jfs.JFileHelper;
import com.obbetec.jfs.JFileSystem;
import com.obbetec.jml.dom.JMLClass;
import com.obbetec.jml.dom.JMLComponent;
import com.obbetec.jml.dom.JMLLoader;
import com.obbetec.jml.event.JMLProgressListener;

import java.io.File;
import java.util.Iterator;

/**
 * JMLJfsReader -  Used to import Java Archives using
 * the jfs libraries.
 *
 */
public class JMLJfsReader extends JMLReader implements JMLLoader {
    private File[]        classpath;
    private JMLProgressListener listener;
    private File               jarFile;
    private static final boolean PERF = true;

    public JMLJfsReader(File jarFile, File[] classpath, ClassLoader parentClassLoader, JMLProgressListener listener) {
        super(JMLReflect.createClassLoader(JMLReflect.appendCP(classpath, jarFile), parentClassLoader));
        this.jarFile = jarFile;
        this.classpath = classpath;
        if (listener != null) {
            this.listener = listener;
        } else {
            this.listener = JMLReflect.getDefaultProgressListener();
        }
    }

    /**
     * Imports the contents of the Java Archive containing packaged entity definitions
     * to the given JMLComponent. Every class entry of the archive is read; system
     * classes are skipped.
     *
     * @param component The JMLComponent to use.
     * @throws Exception Thrown when/if the target archive cannot be accessed, or read.
     */
    public void importJarFile(JMLComponent component) throws Exception {
        long t1 = System.currentTimeMillis();
        if (listener != null) {
            listener.progress(0, 1, "Scanning Java Archive");
        }
        JFileSystem fs = JFileHelper.openFileSystem(jarFile);
        // size counts every entry, not only classes, and count advances for every entry too, so
        // progress tracks position in the archive: the tenth entry of 40 reports 9 of 40.
        int size = fs.size();
        int count = 0;
        int classCount = 0;
        Iterator iter = fs.getEntries();
        JMLClass theClass = null;
        while (iter.hasNext()) {
            JFileEntry entry = (JFileEntry) iter.next();
            String fileName = entry.getName();
            if (fileName.endsWith(".class")) {
                classCount++;
                // A path such as com/example/Util.class becomes com.example.Util; nested classes
                // keep their $ suffix, as in Util$1.
                String className = fileName.substring(0, fileName.lastIndexOf(".class"));
                className = className.replace('/', '.');
                if (listener != null) {
                    listener.progress(count, size, "Reading " + className);
                }
                // Progress for this entry was already reported with entry counts, so showProgress
                // is false, and system classes are always excluded in an archive import.
                theClass = _importClass(component, className, false, false);
            }
            count++;
        }
        fs.close();
        iter = null;
        jarFile = null;
        fs = null;
        if (listener != null) {
            listener.complete();
        }
        long t2 = System.currentTimeMillis();
        // PERF is a constant true, so the elapsed time and class count are printed on every
        // import.
        if (PERF) System.out.println("Took " + (t2 - t1) + "ms to import JAR file containing " + classCount + " entities.");
    }

    public JMLClass importClass(JMLComponent component, String className, boolean includeSystemClasses) throws Exception {
        // A single-class import reports its own progress line as 100 of 100 and lets the caller
        // choose whether system classes are kept.
        return _importClass(component, className, includeSystemClasses, true);
    }

    protected JMLClass _importClass(JMLComponent component,
                                    String className,
                                    boolean includeSystemClasses,
                                    boolean showProgress) throws Exception {
        JMLClass theClass = null;
        if (listener != null && showProgress) {
            listener.progress(100, 100, "Reading " + className);
        }
        try {
            theClass = readClass(className);
            if (theClass == null) {
                // Turning a null result into ClassNotFoundException sends it to the warning branch
                // below.
                throw new ClassNotFoundException("Unable to load class: " + className);
            } else if (!includeSystemClasses && theClass.isSystemClass()) {
                theClass = null;
            } else {
                component.addClass(theClass);
            }
        } catch (ClassNotFoundException cnfe) {
            String msg = "Unable to load class " + className;
            listener.warning(msg);
        } catch (NoClassDefFoundError ncdf) {
            String msg = "Unable to fully load class " + className + " : " + ncdf;
            listener.warning(msg);
        } catch (Throwable e) {
            if (listener != null) {
                listener.warning("failed to read " + className + " - " + e);
            }
            e.printStackTrace();
        }
        // A failure thrown by readClass leaves theClass null; one thrown after readClass returned
        // leaves the read class here, and it is returned even though it may not have been added.
        return theClass;
    }
}
