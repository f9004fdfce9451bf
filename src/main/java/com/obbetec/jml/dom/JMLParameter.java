package com.obbetec.jml.dom;

/**
 * JMLParameter - Represents a method or constructor parameter
 * pair, storing the parameter name, and its associated type.
 *
 */
public class JMLParameter extends JMLObject {
    /**
     * A parameter stays non-final unless setFinal(true) is called.
     */
    private boolean     isFinal   = false;
    private String      name;
    private JMLClassRef type;

    public JMLParameter() {
    }

    public JMLParameter(JMLClassRef type, String name) {
        this.setType(type);
        this.setName(name);
    }

    public JMLParameter(Class type, String name) {
        this.setType(type);
        this.setName(name);
    }

    public JMLParameter(String type, String name) {
        this.setType(type);
        this.setName(name);
    }

    /**
     * The type reference is cloned rather than shared with the copy.
     */
    public Object clone() {
        JMLParameter ret = new JMLParameter();
        ret.setFinal(this.isFinal);
        ret.setName(this.name);
        ret.setType(this.type == null ? null : (JMLClassRef) this.type.clone());
        return ret;
    }

    /**
     * Method setName.
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Method setType.
     * @param type Class
     */
    public void setType(Class type) {
        // The Class and String forms are converted through createClassRef. Only the JMLClassRef
        // overload stores the field.
        this.setType(JMLClassRef.createClassRef(type));
    }

    /**
     * Method setType.
     * @param type String
     */
    public void setType(String type) {
        this.setType(JMLClassRef.createClassRef(type));
    }

    /**
     * Method setType.
     * @param type JMLClassRef
     */
    public void setType(JMLClassRef type) {
        this.type = type;
    }

    /**
     * Method getName.
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Method getType.
     * @return JMLClassRef
     */
    public JMLClassRef getType() {
        return type;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }
}
