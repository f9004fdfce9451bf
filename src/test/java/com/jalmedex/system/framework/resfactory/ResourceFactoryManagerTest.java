/*
 * Registers a factory class under a resource type and finds it again by type and by the prefix
 * that the factory itself reports. Names are matched exactly, and a class that is no
 * ResourceFactory is refused.
 */
package com.jalmedex.system.framework.resfactory;

import static org.junit.Assert.*;

import org.junit.Test;

public class ResourceFactoryManagerTest {

    public static class QueueFactory implements ResourceFactory {
        public Object getSystemResource(String resourceName) { return "queue:" + resourceName; }
        public String getResourceType() { return "T3QUEUE"; }
        public String getResourceNamePrefix() { return "t3queue"; }
    }

    @Test
    public void findsFactoryByTypeAndPrefix() {
        // The manager creates the factory from the class.
        ResourceFactoryManager.addResourceFactory("T3QUEUE", QueueFactory.class);
        ResourceFactory byType = ResourceFactoryManager.getResourceFactoryForType("T3QUEUE");
        assertTrue(byType instanceof QueueFactory);
        // The lookup by prefix gives the same instance as the lookup by type.
        assertSame(byType, ResourceFactoryManager.getResourceFactoryForPrefix("t3queue"));
        assertEquals("queue:in", byType.getSystemResource("in"));
        // Type names are not trimmed, so blanks around them find nothing.
        assertNull(ResourceFactoryManager.getResourceFactoryForType(" T3QUEUE "));
        assertNull(ResourceFactoryManager.getResourceFactoryForPrefix(""));
        try {
            // Refused with IllegalArgumentException, and nothing is registered under T3BAD.
            ResourceFactoryManager.addResourceFactory("T3BAD", String.class);
            fail("a class that is no ResourceFactory was accepted");
        } catch (IllegalArgumentException expected) {
        }
        assertNull(ResourceFactoryManager.getResourceFactoryForType("T3BAD"));
    }
}
