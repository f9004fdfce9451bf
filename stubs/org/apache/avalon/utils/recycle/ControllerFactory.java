// Stand-in for org.apache.avalon.utils.recycle.ControllerFactory (Apache Avalon utils, not served
// by any registry), with only the member ApacheObjectPool calls.
package org.apache.avalon.utils.recycle;

/**
 * Makes a pool controller from its class name.
 */
public class ControllerFactory {

    private ControllerFactory() {
    }

    /**
     * @param className name of a class implementing Controller, with a public no-argument constructor
     * @throws IllegalArgumentException if the class cannot be loaded, made or is no Controller
     */
    public static Controller create(String className) {
        try {
            return (Controller) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        catch (Exception e) {
            throw new IllegalArgumentException("cannot create pool controller " + className + ": " + e);
        }
    }
}
