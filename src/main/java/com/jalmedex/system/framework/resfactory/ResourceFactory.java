package com.jalmedex.system.framework.resfactory;

////////////////////////////////////////////////////////////////////////////////
/**
 * Interface for factories that generate EAI resources.
 */
public interface ResourceFactory
{
     /**
     * Get the system resource for the given resource name.
     * The return value should be something to be placed in a system exposed
     * namespace as a java object, or <code>null</code> if it should not
     * be stored in the system-exposed namespace.
     *
     * @param resourceName The resource instance name
     * @return An object to be exposed as a java resource on the system
     */
    public Object getSystemResource (
        String resourceName );

    /**
     * Get the resource type handled by this factory
     * @return resource type for which factory creates resources - e.g. "CORBA"
     */
    public String getResourceType ();

    /**
     * Return the name of the context into which resources this factory handles can be placed
     * @return context into which resources this factory handles can be placed. e.g. "corba"
     */
    public String getResourceNamePrefix ();
}


////////////////////////////////////////////////////////////////////////////////
