/*
 * Represents an absent value as a fixed, unchangeable empty value: every query answers with null,
 * zero or an empty iterator, and every mutator refuses to change it. Setters that take a value
 * accept only null and then do nothing, while the member, size, offset and positional mutators
 * throw CCValueException whatever they are given. Lookups fail by kind: named member lookups throw
 * CCValueException carrying the requested name, and positional lookups throw
 * ArrayIndexOutOfBoundsException with the requested index. The only shared state is one static
 * iterator reused by every instance.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.NullValue;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class NullValueImpl extends CCValueImpl implements NullValue {


    public boolean isNull() {
        return true;
    }
    
    public Class getRepresentationType() {
        return null;
    }
    
    public Object getRepresentation() {
        return null;
    }
    
    public int getTypeIndex() {
        return 3;
    }
    
    /**
     * Passing null is accepted as a no-op, so code that clears values can treat this object like
     * any other; any non-null value is rejected with the checked CCValueException.
     */
    public void setRepresentedValue(Object argValue) throws CCValueException {
        if (argValue != null)
            throw new CCValueException("cannot modify Null object");
    }

    /**
     * Same null-only rule as setRepresentedValue, but a rejection surfaces as the unchecked
     * IllegalArgumentException, so callers catching only CCValueException will not see it.
     */
    public void setRepresentation(Object representation) {
        if (representation != null)
            throw new IllegalArgumentException("cannot modify Null object");
    }

    public void addMemberRepresentation(CCValue value) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }
    
    public void addMemberValue(String name, Object value) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }
    
    public void setMemberRepresentation(CCValue value) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }
    
    public void setMemberValue(String name, Object value) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }
    
    /**
     * The name goes into the message as given, so a null name yields the message "no such member
     * 'null'".
     */
    public CCValue getMemberRepresentation(String name) throws CCValueException {
        throw new CCValueException("no such member '"+name+"'");
    }
    
    public Object getMemberValue(String name) throws CCValueException {
        throw new CCValueException("no such member '"+name+"'");
    }
    
    
    public Object getMemberValueAs(String name, Class cls) throws CCValueException {
        throw new CCValueException("no such member '"+name+"'");
    }
    
    
    public Iterator memberIterator() {
        return emptyIterator;
    }
    
    public int getMemberCount() {
        return 0;
    }
    public void setSize(int size) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }
    
    public int getSize() {
        return 0;
    }

    public void setOffset(int offset) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }

    public int getOffset() {
        return 0;
    }

    public void addRepresentationValue(CCValue value) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }

    public void addRepresentationValue(int position, CCValue value) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }
    
    /**
     * No position is valid, including 0, which matches getSize reporting 0; the requested index is
     * passed into the exception unchanged.
     */
    public CCValue getRepresentationValue(int position) throws CCValueException, ArrayIndexOutOfBoundsException {
        throw new ArrayIndexOutOfBoundsException(position);
    }
    
    
    public void addValue(Object instance) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }

     public void addValue(int position, Object instance) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }

    public Object getValue(int position) throws CCValueException, ArrayIndexOutOfBoundsException {
        throw new ArrayIndexOutOfBoundsException(position);
    }


    public Object getValueAs(int position, Class cls) throws CCValueException, ArrayIndexOutOfBoundsException {
        throw new ArrayIndexOutOfBoundsException(position);
    }

    public void setPseudoComponentType(String type) throws CCValueException {
        throw new CCValueException("cannot modify Null object");
    }
    
    public String getPseudoComponentType() {
        return null;
    }


    /**
     * Holds no state, so one instance serves all Null objects; hasNext is always false, so a
     * caller that checks it never reaches next.
     */
    static private java.util.Iterator emptyIterator = new java.util.Iterator() {
            public boolean hasNext() { return false; }
            public Object next() { throw new NoSuchElementException(); }
            public void    remove() { throw new UnsupportedOperationException(); }
        };
}
