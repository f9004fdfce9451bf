/*
 * Holds one named setting whose value starts as its default and records whether a caller has
 * replaced it; toString and getLongDesc render name, default, current value and optional
 * description for display.
 */
package com.jalmedex.system.framework.syslet;

public class SysletParameter {
	String name;
	Object defaultValue;
	Object value;
	String description;
	/**
	 * Stays true until setValue is called, even if the new value equals the default.
	 */
	boolean isDefault = true;

	public SysletParameter(String name, Object defaultValue) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.value = defaultValue;
	}
	public String getName() {
		return name;
	}
	public String getDesc() {
		return description;
	}
	public Object getDefaultValue() {
		return defaultValue;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object newValue) {
		this.value = newValue;
		this.isDefault = false;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public String getLongDesc() {
		if(description != null) {
			return( toString() + " desc=" + description );
		} else {
			return( toString() );
		}
	}
	public String toString() {
		return(	"name=" + name
				+ " default=" + defaultValue
				+ " value=" + value
				);
	}

}
