package com.obbetec.jml.dom;

/**
 * A property field is always private and never static, final, transient or volatile. The getters
 * return fixed values and the setters store nothing.
 */
public class JMLPropertyField extends JMLField {
	/**
	 * readOnly, bound and constrained are the only stored state, and all start false.
	 */
	private boolean 	readOnly;
	private boolean 	bound;
	private boolean 	constrained;

	/**
	 * Method isReadOnly.
	 * @return boolean
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Method setReadOnly.
	 * @param isReadOnly boolean
	 */
	public void setReadOnly(boolean isReadOnly) {
		this.readOnly = isReadOnly;
	}

	/**
	 * Method isBound.
	 * @return boolean
	 */
	public boolean isBound() {
		return bound;
	}

	/**
	 * Method setBound.
	 * @param isBound boolean
	 */
	public void setBound(boolean isBound) {
		this.bound = isBound;
	}

	/**
	 * Method isConstrained.
	 * @return boolean
	 */
	public boolean isConstrained() {
		return constrained;
	}

	/**
	 * Method setConstrained.
	 * @param isConstrained boolean
	 */
	public void setConstrained(boolean isConstrained) {
		this.constrained = isConstrained;
	}
	
	/**
	 * Method isConstant.
	 * @return boolean
	 */
	public boolean isConstant() {
		return false;
	}

	/**
	 * Method isPublic.
	 * @return boolean
	 */
	public boolean isPublic() {
		return false;
	}

	/**
	 * Method isPrivate.
	 * @return boolean
	 */
	public boolean isPrivate() {
		return true;
	}

	/**
	 * Method isProtected.
	 * @return boolean
	 */
	public boolean isProtected() {
		return false;
	}

	/**
	 * Method setPublic.
	 * @param isPublic boolean
	 */
	public void setPublic(boolean isPublic) {
		// Accepts only the value the getter already reports. Asking for public throws
		// IllegalArgumentException. The static, final, transient, volatile and protected setters
		// follow the same rule.
		if (isPublic) {
			throw new IllegalArgumentException("Property Fields cannot be public!");
		}
	}

	/**
	 * Method setProtected.
	 * @param isProtected boolean
	 */
	public void setProtected(boolean isProtected) {
		if (isProtected) {
			throw new IllegalArgumentException("Constant Fields cannot be protected!");
		}
	}

	/**
	 * Method setPrivate.
	 * @param isPrivate boolean
	 */
	public void setPrivate(boolean isPrivate) {
		// The sense is reversed here: false is the rejected value, because the field must stay
		// private.
		if (!isPrivate) {
			throw new IllegalArgumentException("Property Fields must be private!");
		}
	}
	
	/**
	 * Method isFinal.
	 * @return boolean
	 */
	public boolean isFinal() {
		return false;
	}

	/**
	 * Method isStatic.
	 * @return boolean
	 */
	public boolean isStatic() {
		return false;
	}

	/**
	 * Method isTransient.
	 * @return boolean
	 */
	public boolean isTransient() {
		return false;
	}

	/**
	 * Method isVolatile.
	 * @return boolean
	 */
	public boolean isVolatile() {
		return false;
	}


	/**
	 * Method setFinal.
	 * @param isFinal boolean
	 */
	public void setFinal(boolean isFinal) {
		if (isFinal) {
			throw new IllegalArgumentException("Constant Fields cannot be final!");
		}
	}

	/**
	 * Method setStatic.
	 * @param isStatic boolean
	 */
	public void setStatic(boolean isStatic) {
		if (isStatic) {
			throw new IllegalArgumentException("Constant Fields cannot be static!");
		}
	}

	/**
	 * Method setTransient.
	 * @param isTransient boolean
	 */
	public void setTransient(boolean isTransient) {
		if (isTransient) {
			throw new IllegalArgumentException("Constant Fields cannot be transient!");
		}
	}

	/**
	 * Method setVolatile.
	 * @param isVolatile boolean
	 */
	public void setVolatile(boolean isVolatile) {
		if (isVolatile) {
			throw new IllegalArgumentException("Constant Fields cannot be volatile!");
		}
	}
	
	/**
	 * Method toString.
	 * @return String
	 */
	public String toString() {
		return new StringBuffer()
				.append("constantField:name=")
				.append(getName())
				.toString();
	}
}
