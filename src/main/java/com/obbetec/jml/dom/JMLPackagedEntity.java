package com.obbetec.jml.dom;

/**
 * JMLPackagedEntity - Represents an entity that can be contained by a Java package.
 * This class is used to provide functionality for representing Java Classes, Interfaces, and
 * Property objects.
 */
public abstract class JMLPackagedEntity extends JMLObject implements Cloneable {
    private String    shortName;
    private String    fullName;
    private String    packageName;


    /**
     * The copy re-derives its short and package names from the full name and fires its own name
     * change event.
     */
    public Object clone() {
        JMLPackagedEntity ret = (JMLPackagedEntity) super.clone();
        ret.setName(this.fullName);
        return ret;
    }

    /**
     * Method getName.
     * @return String
     */
    public String getName() {
        return fullName;
    }

    /**
     * Method getShortName Returns (short) name of the
     * resource.
     * @return String
     */
    public String getShortName() {
        return shortName;
    }

    /**
     * Method setShortName.
     * @param shortName String
     */
    public void setShortName(String shortName) {
        this.shortName = shortName;
        updateFullName();
    }

    /**
     * Method getPackageName.
     * @return String
     */
    public String getPackageName() {
        return (packageName == null) ? "" : packageName;
    }

    /**
     * Method setName.
     * @param name String
     */
    public void setName(String name) {
        // Splits at the last dot: "java.util.Vector" gives package "java.util" and short name
        // "Vector". A dot at index 0 is not a separator, so ".X" stays a short name with no
        // package.
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex > 0) {
            shortName = name.substring(dotIndex + 1);
            packageName = name.substring(0, dotIndex);
        } else {
            shortName = name;
            packageName = "";
        }
        updateFullName();
    }

    /**
     * Method setPackageName.
     * @param packageName String
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
        updateFullName();
    }

    /**
     * Method updateFullName.
     */
    private void updateFullName() {
        // Every name setter ends here. The full name is rebuilt each time and a "name" change
        // event carries the old and new values.
        String oldName = fullName;
        // Sanity Check
        if (packageName == null) {
            packageName = "";
        }
        // With an empty package the full name is just the short name, with no leading dot.
        if (packageName.length() == 0) {
            fullName = shortName;
        } else {
            fullName = new StringBuffer().append(packageName).append(".").append(shortName).toString();
        }
        fireChangeEvent("name", oldName, fullName);
    }

}
