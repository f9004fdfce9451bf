package com.jalmedex.ccvalue;

/**
 * Maps ids (e.g. <code>#ccid0</code>) to the values registered under them,
 * for references within one tree.
 **/
public interface CCValueResolver {

    public void setProvider (CCValueProvider provider);

    /**
     * Register a value under an id.
     **/
    public void registerId (String id, CCValue value);

    /**
     * Returns the value registered under the id; with <code>createReference</code>
     * a reference to that id is returned instead, to be resolved later.
     **/
    public CCValue resolveId (String id, boolean createReference);

    /**
     * Returns the value that the given value stands for.
     **/
    public CCValue resolveCCValue (CCValue value);
}
