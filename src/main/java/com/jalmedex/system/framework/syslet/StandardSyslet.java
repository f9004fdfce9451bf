package com.jalmedex.system.framework.syslet;

/**
 * Marker class used to distinguish standard syslets.
 *
 */
public abstract class StandardSyslet extends BaseSyslet {

}
