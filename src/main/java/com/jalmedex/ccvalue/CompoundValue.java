package com.jalmedex.ccvalue;

import java.util.Iterator;

/**
 * The <code>CompoundValue</code> interface
 * represents the <b>XML Value</b> for an element that corresponds to a <b>complex type</b>.
 * A complex type in general is expected to have more than just one child, either named
 * (in a C-<i>struct</i>-like manner) strings or indexed (as an array or someshing).
 *
 **/
public interface CompoundValue extends CCValue {
    
    /**
     * Add a value for a member of the schema complex type.
     * If the member value already exists,
     * it is simply replaced.
     **/
    public void addMemberValue (String memberName, Object value)
	throws CCValueException;

    /**
     * Set (or reset) a value for a member of the schema complex type.
     * Use this whenever possible--even when adding a member for the first time.
     **/
    public void setMemberValue (String memberName, Object value)
	throws CCValueException;

    /**
     * Add a value representation for a member element of the schema complex type.
     * This can be used if the member's representation is known
     * <i>a priori</i>.
     * If the member value already exists,
     * it is simply replaced.
     * If one is adding values and relies on the value representation
     * <i>after</i> the add has been called, then this can be a problem!
     **/
    public void addMemberRepresentation (CCValue mymemberValue)
	throws CCValueException;

    /**
     * Set (or re-set) a value representation for a member element of the schema complex type.
     * Use this whenever possible, <b>even when adding the value for the first time</b>.
     **/
    public void setMemberRepresentation (CCValue representation)
	throws CCValueException;

    /**
     * Get the <code>CCValue</code> representing that for the named (or indexed) member,
     * or <code>null</code> if the member is not part of the schema.
     **/
    public CCValue getMemberRepresentation (String memberName)
	throws CCValueException;

    /**
     * Get the <code>java.lang.Object</code> representing the member.
     **/
    public Object getMemberValue (String memberName)
	throws CCValueException;

    /**
     * Get the value of the named member as an instance of the given property type.
     **/
    public Object getMemberValueAs (String memberName, Class propertyType)
	throws CCValueException;

    /**
     * Returns an <code>Iterator</code> for finding all of the schema complex type's members.
     * Any members not represented in the resultant <code>Iterator</code>
     * are, in effect, <i>nil</i>.
     **/
    public Iterator memberIterator ();

    /**
     * Returns the number of members in the value.
     **/
    public int getMemberCount();

}
