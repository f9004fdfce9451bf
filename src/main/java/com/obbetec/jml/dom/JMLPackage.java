package com.obbetec.jml.dom;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents a collection of JMLPackagedEntity objects and other subordinate Java package definitions.
 */
public class JMLPackage extends JMLPackagedEntity {
    /**
     * Subpackages, keyed by short name and ordered by full name. A second package with the same
     * short name is ignored.
     */
    private PECollection packageList  = new PECollection();
    /**
     * Holds only classes directly in this package. Subpackage classes live in the subpackages' own
     * collections.
     */
    private PECollection entityList   = new PECollection();

    /**
     * Attempts to add the given package as a subset of this package.
     * Note that attempts to add a package whose short name is already represented are ignored.
     *
     * @param pkg The subordinate package.
     */
    protected void addPackage(JMLPackage pkg) {
        packageList.put(pkg);
    }

    /**
     * Gets the package with the corresponding name.
     *
     * @param packageName The name of the package to get.
     */
    public JMLPackage getPackage(String packageName) {
        return (JMLPackage) packageList.get(packageName);
    }

    /**
     * Gets an array of all packages directly contained by this package.
     */
    public JMLPackage[] getPackageList() {
        JMLPackagedEntity[] x = packageList.toArray();
        JMLPackage[] ret = new JMLPackage[x.length];
        for (int i = 0; i < x.length; i++) {
            ret[i] = (JMLPackage) x[i];
        }
        return ret;
    }

    /**
     * Adds the given JMLClass object as maintained within this package.
     *
     * @param entity The entity to add.
     */
    protected void addClass(JMLClass entity) {
        entityList.put(entity);
    }

    /**
     * Gets an array of JMLClass objects located within this package instance.
     *
     * @param recursive Return a list of all classes, recursively searching all subordinate packages.
     */
    public JMLClass[] getClassList(boolean recursive) {
        if (!recursive) {
            return getClassList();
        } else {
            // Pre-order walk: this package's classes come first, then each subpackage subtree in
            // full-name order. The first pass sums the lengths so the result array is allocated
            // once.
            Vector temp = new Vector();
            recurse(this, temp);
            int size = 0;
            for(int i = 0; i < temp.size(); i++) {
                JMLClass[] classes = (JMLClass[]) temp.elementAt(i);
                size += classes.length;
            }
            JMLClass[] ret = new JMLClass[size];
            int offset = 0;
            for(int i = 0; i < temp.size(); i++) {
                JMLClass[] classes = (JMLClass[]) temp.elementAt(i);
                System.arraycopy(classes, 0, ret, offset, classes.length);
                offset += classes.length;
            }
            return ret;
        }
    }

    /**
     * Adds one array per package, so an empty package adds an empty array and nothing to the
     * total.
     */
    private void recurse(JMLPackage root, Vector temp) {
        temp.addElement(root.getClassList());
        JMLPackage[] subPackages = root.getPackageList();
        for(int i = 0; i < subPackages.length; i++) {
            recurse(subPackages[i], temp);
        }
    }

    /**
     * Gets an array of JMLClass objects located directly within this package instance.
     */
    public JMLClass[] getClassList() {
        JMLPackagedEntity[] x = entityList.toArray();
        JMLClass[] ret = new JMLClass[x.length];
        for (int i = 0; i < x.length; i++) {
            ret[i] = (JMLClass) x[i];
        }
        return ret;
    }

    protected void removeClass(String entityName) {
        entityList.remove(entityName);
    }

    /**
     * This class is used to store a collection of packaged entity classes within a package.
     * The collection is searchable by short name, and kept sorted by full name.
     */
    static class PECollection implements Serializable {
        /**
         * The hash and the list must hold the same entities. put and remove update both.
         */
        private Hashtable hash  = new Hashtable();
        private Vector    list  = new Vector();

        protected PECollection() {
        }

        /**
         * Entities are keyed by the short name they have when inserted. Renaming one later leaves
         * it under its old key and at its old position.
         */
        public void put(JMLPackagedEntity obj) {
            if (!hash.containsKey(obj.getShortName())) {
                hash.put(obj.getShortName(), obj);
                int index = -1;
                // Inserts before the first entry whose full name sorts after obj. Setting index
                // ends the loop, so the grown list is not scanned again. Inserting "a.C" into
                // [a.B, b.A] gives [a.B, a.C, b.A].
                for (int i = 0; i < this.list.size() && index < 0; i++) {
                    JMLPackagedEntity e = (JMLPackagedEntity) this.list.elementAt(i);
                    int compare = obj.getName().compareTo(e.getName());
                    if (compare < 0) {
                        index = i;
                        this.list.insertElementAt(obj, i);
                    }
                }
                // No larger full name was found, which includes an empty list, so obj goes last.
                if (index < 0) {
                    this.list.addElement(obj);
                }
            }
        }

        public JMLPackagedEntity get(String name) {
            return (JMLPackagedEntity) hash.get(name);
        }

        public JMLPackagedEntity[] toArray() {
            JMLPackagedEntity[] ret = new JMLPackagedEntity[list.size()];
            list.copyInto(ret);
            return ret;
        }

        /**
         * An unknown name finds null in the hash. Neither structure changes.
         */
        public void remove(String name) {
            list.removeElement(hash.get(name));
            hash.remove(name);
        }

        public int size() {
            return hash.size();
        }
    }
}
