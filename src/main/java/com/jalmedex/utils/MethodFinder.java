package com.jalmedex.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds public methods of a class by name and number of parameters.
 */
public class MethodFinder
{
  private final Class targetClass;
  private final String namePrefix;

  /**
   * @param targetClass the class whose public methods are searched
   * @param namePrefix  a prefix put before every name looked up, or null for none
   */
  public MethodFinder(Class targetClass, String namePrefix)
  {
    this.targetClass = targetClass;
    this.namePrefix = namePrefix;
  }

  /**
   * Find a public method with the given name and parameter count.
   * @param methodName the name of the method
   * @param numParams  the number of parameters it takes
   * @param index      which of several matching overloads to return (0 for the first)
   * @return the match, or null if there is none
   */
  public MethodCallInfo findMethod(String methodName, int numParams, int index)
  {
    String name = (namePrefix == null ? methodName : namePrefix + methodName);
    List matches = new ArrayList();
    Method[] methods = targetClass.getMethods();
    for (int i = 0; i < methods.length; i++) {
      Method m = methods[i];
      if (m.getName().equals(name) && m.getParameterTypes().length == numParams
          && !m.isBridge()) {
        matches.add(m);
      }
    }
    // getMethods() has no fixed order: sort so that the index is stable between runs
    matches.sort((a, b) -> ((Method)a).toString().compareTo(((Method)b).toString()));
    if (index < 0 || index >= matches.size())
      return null;
    return new MethodCallInfo((Method)matches.get(index));
  }

  /**
   * A method found by the finder, ready to be called.
   */
  public static class MethodCallInfo
  {
    private final Method method;

    MethodCallInfo(Method method)
    {
      this.method = method;
    }

    public Method getMethod()
    {
      return method;
    }
  }
}
