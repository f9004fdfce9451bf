package com.jalmedex.ccvalue;

/**
 * Reads helper configurations into a <code>CCValueHelperRegistry</code>.
 **/
public interface CCValueConfigLoader {

    public void setRegistry (CCValueHelperRegistry registry);

    /**
     * Load the configurations at the given locations (resource names, file names,
     * or "@property" names whose values are such names).
     **/
    public void loadMappings (String[] mappings);
}
