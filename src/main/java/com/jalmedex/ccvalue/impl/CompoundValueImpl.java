/*
 * Implements a CompoundValue that stores named members in a map and keeps their names in a list in
 * insertion order. Both collections start as shared unmodifiable empties and are replaced by real
 * ones on the first set. Adding a member whose name already exists gathers all values under that
 * name into an array value, while setting replaces the member. Plain objects are wrapped with
 * CCValueFactory.getCCValue on the way in and unwrapped with getValueAs on the way out.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The CompoundValueImpl class is a generic implementation
 * of the CCValue architecture interface CompoundValue, which is
 * a CCValue whose underlying programming language representation
 * is a named field/value pair architecture.
 */
public final class CompoundValueImpl
	extends CCValueImpl
	implements CompoundValue
{
	private static final String MODULE = CompoundValueImpl.class.getName();

	/*
	 * static constants.
	 */
	private static final Map nullMap = Collections.unmodifiableMap( new HashMap() );
	/**
	 * Shared empty instances: every write goes through setMemberRepresentation, which swaps in
	 * real collections first.
	 */
	private static final List nullList = Collections.unmodifiableList( new ArrayList() );

	/*
	 * fields.
	 */
	private Map members = nullMap;
	private List order = nullList;

	/*
	 * feature control. by default, the compound value implementation
	 * will maintain an ArrayList for member names in declaration
	 * order.
	 */
	private static final DebugFlag featureOrderSize = DebugControl.getDebugFlag(
		"feature/ccvalue/compoundOrderSize");
	/**
	 * Initial capacity of the name list. The flag's level is used only when it is explicitly set
	 * and positive, so an explicit level of 40 gives 40, while a level of 40 that is not explicit
	 * gives 15.
	 */
	private static final int DEFAULT_ORDER_SIZE =
		(featureOrderSize.getDebugLevel() > 0 && featureOrderSize.isExplicit())
			?	featureOrderSize.getDebugLevel()
			: 	15;

//=============================================================
//	Construction
//=============================================================

	public CompoundValueImpl()
	{
	}

//=============================================================
//	Implementation
//=============================================================

	public Object getRepresentation()
	{
		return this;
	}

	public Class getRepresentationType()
	{
		// Looked up on the first call and kept in a static field for later calls.
		return compoundValueClassCache==null ? (compoundValueClassCache=classForName("com.jalmedex.ccvalue.CompoundValue")) : compoundValueClassCache;
	}

	public boolean isNull()
	{
		// A compound with no members counts as null.
		return members.size() == 0;
	}

	public int getTypeIndex()
	{
		return 1;
	}

	public void addMemberRepresentation(CCValue value)
		throws CCValueException
	{
		if (value == null) throw new CCValueException(
			"cannot add null representation to CompoundValue");
		String name = value.getName();
		checkName(name);
		Object current = members.get(name);
		if (current != null) {
			CCValue ccvalue = (CCValue)current;
			ArrayValue array;
			// a repeated member name turns the member into an array value
			if (ccvalue.getTypeIndex() != 2) {
				array = CCValueFactory.getArrayValue();
				array.setName(ccvalue.getName());
				array.addRepresentationValue(ccvalue);
				this.setMemberRepresentation(array);
			} else {
				array = (ArrayValue)ccvalue;
			}
			array.addRepresentationValue(value);
		} else {
			this.setMemberRepresentation(value);
		}
	}

	public void addMemberValue(String name, Object value)
		throws CCValueException
	{
		checkName(name);
		CCValue valueToAdd = CCValueFactory.getCCValue(name, value);
		addMemberRepresentation(valueToAdd);
	}

	public synchronized void setMemberRepresentation(CCValue value)
		throws CCValueException
	{
		if (value == null) throw new CCValueException(
			"cannot add null representation to CompoundValue");
		String name = value.getName();
		checkName(name);
		// Removing the name first keeps each name in the list only once, and moves a replaced
		// member to the end: an order of [a,b] becomes [b,a] after setting a.
		if (order.contains(name)) {
			order.remove(name);
		}
		if (members == nullMap) {
			members = new HashMap();
			order = new ArrayList(DEFAULT_ORDER_SIZE);
		}
		members.put(name, value);
		order.add(name);
		representationChanged();
	}

	public void setMemberValue(String name, Object value)
		throws CCValueException
	{
		checkName(name);
		CCValue valueToAdd = CCValueFactory.getCCValue(name, value);
		setMemberRepresentation(valueToAdd);
	}

	public CCValue getMemberRepresentation(String name)
		throws CCValueException
	{
		CCValue representation = (CCValue) members.get(name);
		// A missing member raises the unchecked NoSuchElementException, not CCValueException.
		if (representation == null) throw new NoSuchElementException(
			"no member named "+name);
		return representation;
	}

	public Object getMemberValue(String name)
		throws CCValueException
	{
		// Passes a null target class to getValueAs.
		return getMemberValueAs(name, null);
	}

	public Object getMemberValueAs(String name, Class cls)
		throws CCValueException
	{
		CCValue representation = getMemberRepresentation(name);
		return representation.getValueAs(cls);
	}

	public Iterator memberIterator()
	{
		// Yields member names in insertion order, not values.
		return order.iterator();
	}

	public int getMemberCount()
	{
		return order.size();
	}

	public void free()
	{
		// The shared empties are skipped because clearing an unmodifiable collection throws
		// UnsupportedOperationException.
		if (members != nullMap) {
			members.clear();
			order.clear();
		}
		super.free();
	}

	/**
	 * Check an instance name. An instance name must be non-null
	 * and not empty.
	 */
	static final void checkName(String name)
		throws CCValueException
	{
		if (name == null || "".equals(name)) {
			throw new CCValueException(
				"can't add instance value with no name");
		}
	}

	public String toString()
	{
		String superString = super.toString();
		// Presizes the buffer at roughly 200 characters per member.
		StringBuffer result = new StringBuffer(superString.length()+order.size()*200);
		result.append("CompoundValue[super=").append(superString).append(",members=[");
		String comma = "";
		for (Iterator iter = memberIterator(); iter.hasNext(); ) {
			String name = (String) iter.next();
			result
				.append(comma)
				.append(name)
				.append("='")
				.append(members.get(name))
				.append("'");
			comma = ",";
		}
		return result.append("]]").toString();
	}

	//	class initialization.

	static Class compoundValueClassCache;

	// ----------------------------------------
	// classForName
	// ----------------------------------------
	// Performs the call to Class.forName,
	// turning a missing class into a
	// NoClassDefFoundError.
	// ----------------------------------------
	static Class classForName(String className)
	{
		try {
			// A ClassNotFoundException is rethrown as NoClassDefFoundError, so callers see no
			// checked exception.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
