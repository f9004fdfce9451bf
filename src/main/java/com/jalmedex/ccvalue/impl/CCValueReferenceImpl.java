package com.jalmedex.ccvalue.impl;

import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueAttributeList;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.ccvalue.CCValueProvider;
import com.jalmedex.ccvalue.CCValueReference;
import com.jalmedex.ccvalue.CCValueResolver;
import com.jalmedex.ccvalue.CompoundValue;
import com.jalmedex.ccvalue.SimpleValue;
import com.jalmedex.ccvalue.UnresolvedCCValueException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CCValueReferenceImpl extends CCValueImpl
	implements CCValueReference
{
	/**
	 * Kept in step with the target: setResolver pushes it down to the value, and getResolver
	 * borrows and caches the value's resolver when this field is null.
	 */
	private transient CCValueResolver resolver;
	private String id;
	/**
	 * Null until resolveValue or setReferencedValue supplies a target; free sets it back to null.
	 */
	private CCValue value;

	public void setResolver(CCValueResolver resolver)
	{
		this.resolver = resolver;
		if (value != null) {
			value.setResolver(resolver);
		}
	}

	public CCValueResolver getResolver()
	{
		if (resolver == null && value != null) {
			resolver = value.getResolver();
		}
		return resolver;
	}

	public void setReferenceId(String id)
	{
		this.id = id;
	}

	public String getReferenceId()
	{
		return id;
	}

	/**
	 * Local state is copied onto the target only where the target has none, and the local copies
	 * are then cleared so later getters delegate. For example, a local pseudo type "date" with a
	 * target pseudo type of null gives the target "date"; if the target already has "time", it
	 * keeps "time" and "date" is dropped.
	 */
	public void setReferencedValue(CCValue value)
	{
		this.value = value;
		if (value != null) {
			if (value.getName() == null) {
				value.setName(getName());
			}
			if (value.getJavaTypeName() == null) {
				String myValue = super.getJavaTypeName();
				if (myValue != null) {
					value.setJavaTypeName(getJavaTypeName());
				}
			}
			// Cleared whether or not it was copied, so only the target's type name remains
			// visible.
			super.setJavaTypeName(null);
			if (value.getPseudoTypeName() == null) {
				String myValue = super.getPseudoTypeName();
				if (myValue != null) {
					value.setPseudoTypeName(myValue);
				}
			}
			super.setPseudoTypeName(null);
			// If the transfer throws, the exception is dropped and the clearing below is skipped,
			// which leaves the local original value in place.
			try {
				if (value.getOriginalValue() == null) {
					Object myValue = super.getOriginalValue();
					if (myValue != null) {
						value.setRepresentedValue(myValue);
					}
				}
				super.setRepresentedValue(null);
			} catch (CCValueException ccve) {
			}
			// The target gets this reference's resolver only when it has none of its own; a null
			// resolver here passes null on.
			if (value.getResolver() == null) {
				value.setResolver(resolver);
			}
		}
	}

	/**
	 * Resolves strictly, so an id the resolver cannot find raises UnresolvedCCValueException
	 * instead of returning null.
	 */
	public CCValue getReferencedValue()
	{
		resolveValue();
		return value;
	}

	/**
	 * Returns only this reference's own attributes and does not trigger resolution.
	 */
	public CCValueAttributeList getLocalAttributes()
	{
		return super.getAttributeList();
	}

	public boolean isReference()
	{
		return true;
	}

	public boolean isNull()
	{
		resolveValue();
		return value.isNull();
	}

	public Class getRepresentationType()
	{
		resolveValue();
		return value.getRepresentationType();
	}

	public Object getRepresentation()
	{
		resolveValue();
		return value.getRepresentation();
	}

	public int getTypeIndex()
	{
		resolveValue(false);
		// Lenient: when nothing resolves, this reports 4 rather than throwing.
		int result = (value == null) ? 4 : value.getTypeIndex();
		return result;
	}

	public Object getValue()
		throws CCValueException
	{
		resolveValue();
		return value.getValue();
	}

	public Object getValueAs(Class targetType)
		throws CCValueException
	{
		resolveValue();
		return value.getValueAs(targetType);
	}

	/**
	 * Returns a live view in which local attributes (major) override the target's (minor). For
	 * example, with local color=red and target color=blue,size=2, getAttribute("color") gives red,
	 * getAttribute("size") gives 2, and size() gives 2.
	 */
	public CCValueAttributeList getAttributeList()
	{
		resolveValue();
		final CCValueAttributeList attribs = super.getAttributeList();
		final CCValueAttributeList base = (value == null) ? null : value.getAttributeList();
		return new CCValueAttributeList() {
			CCValueAttributeList major = attribs;
			CCValueAttributeList minor = base;
			// The name set is built once, on first use; after that, only names added through
			// setAttribute are added to it.
			Set merged;
			// Writes go only to the local list, which is created on demand; the target's
			// attributes are never changed.
			public void setAttribute(String attribName, String attribValue)
			{
				if (major == null) {
					major = CCValueFactory.getAttributeList();
				}
				major.setAttribute(attribName, attribValue);
				createMerged();
				merged.add(attribName);
			}
			public String getAttribute(String attribName)
			{
				String result = (major == null) ? null : major.getAttribute(attribName);
				if (result == null) {
					result = (minor == null) ? null : minor.getAttribute(attribName);
				}
				return result;
			}
			public int size()
			{
				createMerged();
				return merged.size();
			}
			public Iterator nameIterator()
			{
				createMerged();
				return merged.iterator();
			}
			private void createMerged()
			{
				if (merged == null) {
					merged = new HashSet();
					addNameList(minor);
					addNameList(major);
				}
			}
			private void addNameList(CCValueAttributeList aAttribs)
			{
				if (aAttribs == null) return;
				Iterator iter = aAttribs.nameIterator();
				while (iter.hasNext()) {
					merged.add(iter.next());
				}
			}
			// Ignored on purpose; getProvider reports the enclosing reference's provider.
			public void setProvider(CCValueProvider provider)
			{
				/* cannot set the provider of a composite */
			}
			public CCValueProvider getProvider()
			{
				return CCValueReferenceImpl.this.getProvider();
			}
		};
	}

	/**
	 * Checks local attributes first, then tries lenient resolution; it returns null rather than
	 * throwing when the target is missing.
	 */
	public String getAttribute(String name)
	{
		String result = super.getAttribute(name);
		if (result == null) {
			resolveValue(false);
			if (value != null) {
				result = value.getAttribute(name);
			}
		}
		return result;
	}

	/**
	 * Before resolution the value is stored locally; setReferencedValue later moves it onto the
	 * target if the target has no original value.
	 */
	public void setRepresentedValue(Object argValue)
		throws CCValueException
	{
		resolveValue(false);
		if (value == null) {
			super.setRepresentedValue(argValue);
		} else {
			value.setRepresentedValue(argValue);
		}
	}

	public Object getOriginalValue()
	{
		resolveValue(false);
		Object result;
		if (value == null) {
			result = super.getOriginalValue();
		} else {
			result = value.getOriginalValue();
		}
		return result;
	}

	public void representationChanged()
	{
		// Both the reference and a resolved target are notified.
		super.representationChanged();
		resolveValue(false);
		if (value != null) {
			value.representationChanged();
		}
	}

	public void setRepresentation(Object representation)
	{
		// Requires type index 0 and casts the target to SimpleValue.
		checkType(0);
		((SimpleValue)value).setRepresentation(representation);
	}

	public void setPseudoTypeName(String type)
	{
		resolveValue(false);
		if (value == null) {
			super.setPseudoTypeName(type);
		} else {
			value.setPseudoTypeName(type);
		}
	}

	public String getPseudoTypeName()
	{
		resolveValue(false);
		String result;
		if (value == null) {
			result = super.getPseudoTypeName();
		} else {
			result = value.getPseudoTypeName();
		}
		return result;
	}

	public void addMemberRepresentation(CCValue value)
		throws CCValueException
	{
		// Each compound operation calls checkType(1), which resolves strictly and requires the
		// target to be compound before the cast.
		checkType(1);
		((CompoundValue)this.value).addMemberRepresentation(value);
	}

	public void addMemberValue(String name, Object value)
		throws CCValueException
	{
		checkType(1);
		((CompoundValue)this.value).addMemberValue(name, value);
	}

	public void setMemberRepresentation(CCValue value)
		throws CCValueException
	{
		checkType(1);
		((CompoundValue)this.value).setMemberRepresentation(value);
	}

	public void setMemberValue(String name, Object value)
		throws CCValueException
	{
		checkType(1);
		((CompoundValue)this.value).setMemberValue(name, value);
	}

	public CCValue getMemberRepresentation(String name)
		throws CCValueException
	{
		checkType(1);
		return ((CompoundValue)value).getMemberRepresentation(name);
	}

	public Object getMemberValue(String name)
		throws CCValueException
	{
		checkType(1);
		return ((CompoundValue)value).getMemberValue(name);
	}

	public Object getMemberValueAs(String name, Class cls)
		throws CCValueException
	{
		checkType(1);
		return ((CompoundValue)value).getMemberValueAs(name, cls);
	}

	public Iterator memberIterator()
	{
		checkType(1);
		return ((CompoundValue)value).memberIterator();
	}

	public int getMemberCount()
	{
		checkType(1);
		return ((CompoundValue)value).getMemberCount();
	}

	public void setSize(int size)
		throws CCValueException
	{
		// Each array operation calls checkType(2) in the same way before casting the target to
		// ArrayValue.
		checkType(2);
		((ArrayValue)value).setSize(size);
	}

	public int getSize()
	{
		checkType(2);
		return ((ArrayValue)value).getSize();
	}

	public void setOffset(int offset)
		throws CCValueException
	{
		checkType(2);
		((ArrayValue)value).setOffset(offset);
	}

	public int getOffset()
	{
		checkType(2);
		return ((ArrayValue)value).getOffset();
	}

	public void addRepresentationValue(CCValue value)
		throws CCValueException
	{
		checkType(2);
		((ArrayValue)this.value).addRepresentationValue(value);
	}

	public void addRepresentationValue(int position, CCValue value)
		throws CCValueException
	{
		checkType(2);
		((ArrayValue)this.value).addRepresentationValue(position, value);
	}

	public CCValue getRepresentationValue(int position)
		throws CCValueException,
			ArrayIndexOutOfBoundsException
	{
		checkType(2);
		return ((ArrayValue)value).getRepresentationValue(position);
	}

	public void addValue(Object instance)
		throws CCValueException
	{
		checkType(2);
		((ArrayValue)value).addValue(instance);
	}

	public void addValue(int position, Object instance)
		throws CCValueException
	{
		checkType(2);
		((ArrayValue)value).addValue(position, instance);
	}

	public Object getValue(int position)
		throws CCValueException,
			ArrayIndexOutOfBoundsException
	{
		checkType(2);
		return ((ArrayValue)value).getValue(position);
	}

	public Object getValueAs(int position, Class cls)
		throws CCValueException,
			ArrayIndexOutOfBoundsException
	{
		checkType(2);
		return ((ArrayValue)value).getValueAs(position, cls);
	}

	public void setPseudoComponentType(String type)
		throws CCValueException
	{
		checkType(2);
		((ArrayValue)value).setPseudoComponentType(type);
	}

	public String getPseudoComponentType()
	{
		checkType(2);
		return ((ArrayValue)value).getPseudoComponentType();
	}

	public void free()
	{
		// Clears the target, resolver and id before the superclass releases its own state.
		this.value = null;
		this.resolver = null;
		this.id = null;
		super.free();
	}

	protected void resolveValue()
	{
		resolveValue(true);
	}

	/**
	 * A lookup is attempted only while value is null, and each call retries until one succeeds.
	 * The result goes through setReferencedValue so local state is merged into it. With no
	 * resolver and throwException false, the reference simply stays unresolved.
	 */
	protected void resolveValue(boolean throwException)
	{
		if (this.value == null) {
			if (resolver != null) {
				this.setReferencedValue(resolver.resolveId(id, false));
			}
			if (value == null && throwException) {
				throw new UnresolvedCCValueException(
					"failed to resolve reference for id '"+id+"'");
			}
		}
	}

	/**
	 * Resolves strictly first. A type mismatch is also reported as UnresolvedCCValueException,
	 * carrying the id.
	 */
	protected void checkType(int type)
	{
		resolveValue();
		int valueType = value.getTypeIndex();
		// a resolved value with type index 3 is accepted for any requested type
		if (type != valueType && valueType != 3) {
			throw new UnresolvedCCValueException(
				"reference '"+id+"' resolved to wrong type");
		}
	}

	public String toString()
	{
		// Calls getReferencedValue, so printing an unresolvable reference throws.
		return "CCValueReference[reference="+getReferencedValue()+"]";
	}
}
