/*
 * Holds an array value whose elements are CCValues, built in two phases. While it is open,
 * elements go by position into a growable list, or straight into a fixed array once setSize has
 * run. The first read through getSize, getRepresentation, isNull, getValueAs, toString or
 * serialization calls checkRepresentation, which turns the list into the final array, sets offset
 * to -1 and makes the value read-only. free clears both stores and resets offset and size so a
 * cache can hand the instance out again.
 */
package com.jalmedex.ccvalue.impl;

import com.jalmedex.caching.Cacheable;
import com.jalmedex.ccvalue.ArrayValue;
import com.jalmedex.ccvalue.CCValue;
import com.jalmedex.ccvalue.CCValueException;
import com.jalmedex.ccvalue.CCValueFactory;
import com.jalmedex.debug.DebugControl;
import com.jalmedex.debug.DebugFlag;
import com.jalmedex.logger.LogControl;
import com.jalmedex.logger.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public final class ArrayValueImpl
	extends	CCValueImpl
	implements	ArrayValue {

	private static final String	MODULE = "common.ccvalue.impl.ArrayValueImpl";
	private static final DebugFlag	DEBUG = DebugControl.getDebugFlag(MODULE);
	private static final Logger	logger = LogControl.getLogger(MODULE);

	/**
	 * temporary storage of representation values
	 */
	private transient List tempRepresentation;

	/**
	 * Final element array, which stays null until setSize allocates it or checkRepresentation
	 * builds it from the list.
	 */
	private transient CCValue[] representation;
	/**
	 * Next append position for addRepresentationValue(CCValue); it moves past the highest position
	 * written and becomes -1 once the array is fixed.
	 */
	private int offset = 0;

	/**
	 * size of array, or -1 if size is not yet set
	 */
	private int size = -1;

	/**
	 * Free-form description of the component type,
	 * e.g. to provide namespace URIs for element components
	 */
	private String pseudoComponentType;

	/**
	 * Default constructor, required for caching, leaves data members in an uninitialized state
	 * other than those which are initialized by their declaration.
	 */
	public ArrayValueImpl() { }

	ArrayValueImpl( String name ) {
		super( name );
	}

	public Object getRepresentation() {
		checkRepresentation();
		return representation;
	}

	public Class getRepresentationType() {
		checkRepresentation();
		return representation == null ? null : representation.getClass();
	}

	public boolean isNull() {
		checkRepresentation();
		return representation == null;
	}

	public int getTypeIndex() {
		return 2;
	}

	public void setSize( int size ) throws CCValueException {
		checkModifiable();

		// The size can be set only once, so a second call throws even with the same size.
		if ( this.size != -1 ) throw new CCValueException(
			"cannot change size of array once fixed"
		);

		this.size = size;
		representation = new CCValue[size];
		// Elements added before the size was known are copied into the new array; if there are
		// more of them than the size, for example five elements and setSize(3), the array and size
		// go back to unset and the call fails.
		if ( tempRepresentation != null ) {
			final int tempSize = tempRepresentation.size();
			if ( tempSize > size ) {
				representation = null;
				this.size = -1;
				throw new CCValueException(
					"error setting size smaller than current size"
				);
			}

			final CCValue[] array = representation;
			for ( int i = 0; i < tempSize; i++ ) {
				array[i] = (CCValue) tempRepresentation.get( i );
			}
		}
	}

	public int getSize() {
		checkRepresentation();
		return size;
	}

	public void setOffset( int offset ) throws CCValueException {
		checkModifiable();

		// -1 means checkRepresentation has fixed the array; the offset can also only move forward,
		// so with offset 4 a call of setOffset(2) throws.
		if ( this.offset == -1 ) throw new CCValueException(
			"cannot set array offset once array is fixed"
		);

		if ( offset < this.offset ) throw new CCValueException(
			"cannot set array offset less than current offset"
		);

		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void addRepresentationValue( CCValue value ) throws CCValueException {
		// Appends at the current offset, which then advances, so three appends from offset 0 fill
		// positions 0, 1 and 2.
		if ( offset == -1 ) throw new CCValueException(
			"cannot add array element after array is fixed"
		);

		addRepresentationValue( offset, value );
	}

	public void addRepresentationValue( int position, CCValue value ) throws CCValueException {
		checkModifiable();
		if ( position < 0 ) {
			throw new CCValueException( "array position must be >= 0, not" + position );
		}

		// Bounds are checked only once a size is set; before that, any non-negative position is
		// accepted.
		if ( size != -1 && position >= size ) {
			throw new CCValueException(
				"array position " + position +
				" out of bounds for array size " + size
			);
		}

		if ( representation != null ) {
			// array already set up as final
			Array.set( representation, position, value );
		}
		else {
			if ( tempRepresentation == null ) {
				// The first list capacity is the size if it is set, otherwise 32, or the offset
				// plus 32 when the offset is past 32, so offset 40 gives 72.
				final int newSize = size == -1 ? offset > 32 ? offset + 32 : 32 : size;
				tempRepresentation = new ArrayList( newSize );
			}

			// Gaps are filled with nulls so that the list index equals the position; writing
			// position 5 into a two-element list adds nulls at 2, 3 and 4.
			final int arraySize = tempRepresentation.size();
			if ( position >= arraySize ) {
				// size must grow (possibly) to allow this position
				for ( int i = arraySize; i < position; i++ ) {
					tempRepresentation.add( null );
				}
				tempRepresentation.add( value );
			}
			else {
				// setting within existing limits
				tempRepresentation.set( position, value );
			}
		}
		// Writing below the offset leaves it alone, so a later append still lands after the
		// highest position used.
		if ( position >= offset ) {
			offset = position + 1;
		}
	}

	public CCValue getRepresentationValue( int position )
		throws	CCValueException,
				ArrayIndexOutOfBoundsException {

		checkRepresentation();
		return representation[position];
	}

	public void addValue( Object instance ) throws CCValueException {
		checkModifiable();
		CCValue ccvalue = CCValueFactory.getCCValue( instance );
		addRepresentationValue( ccvalue );
	}

	public void addValue( int position, Object instance ) throws CCValueException {
		CCValue ccvalue = CCValueFactory.getCCValue( instance );
		addRepresentationValue( position, ccvalue );
	}

	public Object getValue( int position )
		throws	CCValueException,
				ArrayIndexOutOfBoundsException {

		return getValueAs( position, null );
	}

	public Object getValueAs( int position, Class javaType )
		throws	CCValueException,
				ArrayIndexOutOfBoundsException {

		checkRepresentation();
		return representation[position] == null ? null : representation[position].getValueAs( javaType );
	}

	public void setPseudoComponentType( String type ) throws CCValueException {
		this.pseudoComponentType = type;
	}

	public String getPseudoComponentType() {
		return pseudoComponentType;
	}

	/*
	 * Set array size to current limit once representation is accessed
	 */
	protected void checkRepresentation() {
		// The freeze runs once. With neither list nor size, the array stays null and size becomes
		// 0, so isNull returns true; with a list and no size, the size becomes the list length.
		if ( representation == null ) {
			if ( tempRepresentation == null ) {
				if ( size >= 0 ) {
					representation = new CCValue[size];
				}
				else size = 0;
			}
			else {
				if ( size == -1 ) size = tempRepresentation.size();
				final CCValue[] array = new CCValue[size];
				representation = (CCValue[]) tempRepresentation.toArray( array );
			}

			// Offset -1 marks the array as fixed for setOffset and
			// addRepresentationValue(CCValue), and the list is dropped because the array now holds
			// the elements.
			offset = -1;
			tempRepresentation = null;
		}

		// once the representation has been accessed the value can no longer be modified
		setReadOnly();
	}

	private void writeObject( ObjectOutputStream out ) throws IOException {
		// Serializing freezes the value first, then writes the array, the size and the pseudo
		// component type; readObject must read these three items in the same order.
		checkRepresentation();

		out.writeObject( representation );
		out.writeInt( size );
		out.writeObject( pseudoComponentType );

		if ( DEBUG.getDebugLevel() > 9 ) {
			logger.debug(
				"writeObject: representationSize=" +
				( representation == null ? -1 : representation.length ) +
				", size=" + size
			);
		}
	}

	private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
		representation = (CCValue[]) in.readObject();
		size = in.readInt();
		pseudoComponentType = (String) in.readObject();

		if ( DEBUG.getDebugLevel() > 9 ) {
			logger.debug(
				"readObject: representationSize=" +
				( representation == null ? -1 : representation.length ) +
				", size=" + size
			);
		}
	}

	public void free() {
		// Cacheable elements are freed and unlinked, walking from the last index down; offset 0
		// and size -1 then return the instance to its open state before the base class clears its
		// own fields.
		if ( representation != null ) {
			// The CCValue[] class is looked up once and kept in the static field.
			if ( ccValueArrayClass == null ) ccValueArrayClass = classForName( "[Lcom.jalmedex.ccvalue.CCValue;" );
			if ( ccValueArrayClass.isAssignableFrom( representation.getClass() ) ) {
				final CCValue[] array = (CCValue[]) representation;
				int i = array.length;
				while ( --i >= 0 ) {
					if ( array[i] instanceof Cacheable ) {
						((Cacheable) array[i]).free();
						array[i] = null;
					}
				}
			}
			representation = null;
		}

		if ( tempRepresentation != null ) {
			tempRepresentation.clear();
			tempRepresentation = null;
		}
		offset = 0;
		size = -1;

		super.free();
	}

	public String toString() {
		// Printing also freezes the value and makes it read-only.
		checkRepresentation();

		final String superString = super.toString();
		// The buffer capacity guesses 200 characters per element, so three elements add 600 to the
		// base string length.
		final StringBuffer result = new StringBuffer( superString.length() + size * 200 );
		result.append( "ArrayValue[super=" + superString )
			.append( ",items=[" );

		String comma = "";
		for ( int i = 0; i < size; i++ ) {
			result.append( comma )
				.append( representation[i] == null ? null : representation[i].toString() );
			comma = ",";
		}

		return result.append( "]]" ).toString();
	}

	static Class ccValueArrayClass;
	/**
	 * A missing class is rethrown as NoClassDefFoundError, an unchecked error, so callers need no
	 * checked exception handling.
	 */
	static Class classForName( String name ) {
		try {
			return Class.forName( name );
		}
		catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
