package com.obbetec.config;

import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.awt.Color;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * Typed getters built on the two abstract string lookups. A value that fails to convert is logged
 * and treated as missing.
 */
public abstract class BaseConfigHandler implements ConfigValue {

    private static final Logger logger = LogControl.getLogger("ConfigReader");

    // The separator used for directory-style paths in config keys and resource paths
    public final static String pathSep = "/";

    // Resource directory prefix for icon files and the config key tag for image entries
    private final static String imageDirPrefix = pathSep + "images" + pathSep;
    private final static String imageTag = "images";

	/**
	 * Shared by all handlers and keyed by resource path. Only loaded icons are stored, so a
	 * missing resource is looked up again on each call.
	 */
	private static final Hashtable iconCache = new Hashtable();

    /**
     * Parses eight-digit year, month, day values. One instance is shared by every handler.
     */
    protected final static SimpleDateFormat yyyyMMdd_df = new SimpleDateFormat("yyyyMMdd");

    public abstract String getString(String keyName, boolean quiet);

    /**
     * Quiet lookup, since the caller supplies a fallback.
     */
    public String getString(String keyName, String defaultValue) {
        String str = getString(keyName, true);
        return (str != null ? str : defaultValue);
    }

    public String getString(String keyName) {
        return getString(keyName, false);
    }

    public abstract String[] getStringList(String keyName,boolean quiet);

    public String[] getStringList(String keyName) {
        return getStringList(keyName, false);
    }

	public int getInteger(String keyName, int defaultValue) {
        Integer keyValue = getInteger(keyName, true);
        return (keyValue != null ? keyValue.intValue() : defaultValue);
	}

	public Integer getInteger(String keyName) {
        return getInteger(keyName, false);
	}

	/**
	 * Getter for an Integer value
	 *
	 * @param keyName the name of the key to get
	 * @param quiet flag determining whether it should be quiet if property is not found
	 *
	 * @return the requested integer value, null if not found
	 */
	public Integer getInteger(String keyName,boolean quiet) {
        Integer keyValue = null;
        // A value that is not a decimal int, such as "12a" or "0x10", is logged and gives null.
        // getInteger(key, default) then returns the default.
        String keyValueStr = getString(keyName, quiet);
		if (keyValueStr != null) {
			try {
				keyValue = Integer.valueOf(keyValueStr);
			} catch (NumberFormatException nfe) {
				logger.error("Bad number in config data: [" + keyValueStr + "]" + " - " + nfe);
			}
		}

		return keyValue;
	}

    public boolean getBoolean(String keyName, boolean defaultValue) {
        Boolean keyValue = getBoolean(keyName);
        return (keyValue != null ? keyValue.booleanValue() : defaultValue);
    }

    /**
     * Always quiet. Boolean.valueOf gives true only for "true" in any case. Any other present
     * value, "yes" included, gives false rather than null, so the default overload uses its
     * default only when the key is missing.
     */
    public Boolean getBoolean(String keyName) {
        boolean quiet = true;
        Boolean keyValue = null;
        String keyValueStr = getString(keyName, quiet);
		if (keyValueStr != null) {
			try {
				keyValue = Boolean.valueOf(keyValueStr);
			} catch (NumberFormatException nfe) {
				logger.error("Bad number in config data: [" + keyValueStr + "]" + " - " + nfe);
			}
		}

		return keyValue;
    }

	public Date getDate(String keyName, Date defaultValue) {
        Date keyValue = getDate(keyName, true);
        return (keyValue != null ? keyValue : defaultValue);
	}

	public Date getDate(String keyName) {
        Date keyValue = getDate(keyName, false);
        return keyValue;
	}

	public Date getDate(String keyName, boolean quiet) {
        Date keyValue = null;
        String keyValueStr = getString(keyName, quiet);
		if (keyValueStr != null) {
			try {
				// A value that does not parse is logged and gives null.
				synchronized (yyyyMMdd_df) {
					keyValue = yyyyMMdd_df.parse(keyValueStr);
				}
			} catch (Throwable th) {
				logger.error("Bad date in config data: [" + keyValueStr + "]" + " - " + th);
			}
		}

		return keyValue;
	}

	public Color getColor(String keyName, Color defaultValue) {
        Color color = getColor(keyName, true);
        return (color != null ? color : defaultValue);
	}

	public Color getColor(String keyName) {
        return getColor(keyName, false);
	}

	/**
	 * Getter for a color value. This assumes that the RGB valued has
	 * been packed into a 32-bit int and saved as a normal int value.
	 *
	 * @param keyName the name of the key to get
	 * @param quiet flag determining whether it should be quiet if property is not found
	 *
	 * @return a newly created color object for the given value, null if not found
	 */
	public Color getColor(String keyName,boolean quiet) {
        Color keyValue = null;
        Integer keyValueInt = getInteger(keyName, quiet);
		if (keyValueInt != null) {
			try {
                // Red comes from bits 16-23, green from 8-15 and blue from 0-7, and the top byte
                // is ignored, so the color is opaque: 16711680 (0xFF0000) gives red. The value
                // must be decimal, since getInteger parses it.
                keyValue = new Color(keyValueInt.intValue());
			} catch (Throwable th) {
				logger.error("Bad color in config data: [" + keyValueInt + "]" + " - " + th);
			}
		}

		return keyValue;
	}

    public ImageIcon getIcon(String name) {
        return getIcon(name, false);
    }

    /**
     * Reads key "images/<name>" and loads the file it names from the "/images/" resource
     * directory. Name "open" with value "open.gif" loads "/images/open.gif".
     */
    public ImageIcon getIcon(String name, boolean quiet) {
		ImageIcon icon = null;

        String imageKey = imageTag + pathSep + name;
        String imageFileName = getString(imageKey, quiet);

        if(imageFileName!=null) {
			imageFileName = imageDirPrefix + imageFileName;
			icon = loadIcon(imageFileName, quiet);
        }

        return icon;
    }

    public static ImageIcon loadIcon(String iconName) {
        return loadIcon(iconName, false);
    }

	public static ImageIcon loadIcon(String iconName, boolean quiet) {
        ImageIcon icon = null;

		// Check for an icon already having been loaded
		if (iconCache.containsKey(iconName))
			icon=(ImageIcon)iconCache.get(iconName);
		else {
            // The leading slash makes getResource resolve from the classpath root rather than from
            // Config's package.
            URL iconURL = Config.class.getResource(iconName);
            if (iconURL == null) {
                // Logged whatever quiet is, and nothing is cached.
                logger.warning("Unable to find icon: " + iconName);
            }
            else {
				icon=new ImageIcon(iconURL);
				if(icon==null && ! quiet)
					logger.warning("Unable to load icon: " + iconName);
                else
                    iconCache.put(iconName,icon);
			}
		}
        return icon;
    }
}
