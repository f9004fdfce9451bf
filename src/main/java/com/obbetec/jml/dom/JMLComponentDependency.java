package com.obbetec.jml.dom;

/**
 * A dependency of a JMLComponent, as kept in its dependency list. A JMLObject so that it is
 * serialized with the component that holds it.
 */
public class JMLComponentDependency extends JMLObject
{
}
