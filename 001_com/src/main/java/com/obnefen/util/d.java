package com.obnefen.util;

import java.lang.reflect.Method;

/** Method selectors: a method's name with its parameter type names, as in "create(int,java.lang.String)". */
public class d {

  /** Returns the selector of m, naming each parameter type by Class.getName(). */
  public static String createMethodSelector(Method m) {
    Class[] types = m.getParameterTypes();
    String[] names = new String[types.length];
    for (int i = 0; i < types.length; i++) {
      names[i] = types[i].getName();
    }
    return createMethodSelector(m.getName(), names);
  }

  /** Returns "name(type1,type2)"; null parameter names count as none. */
  public static String createMethodSelector(String name, String[] parameterTypes) {
    StringBuffer selector = new StringBuffer(name);
    selector.append('(');
    if (parameterTypes != null) {
      for (int i = 0; i < parameterTypes.length; i++) {
        if (i > 0) selector.append(',');
        selector.append(parameterTypes[i]);
      }
    }
    selector.append(')');
    return selector.toString();
  }

  /**
   * The name of the class as written in Java source: a nested class with '.' instead of '$', an
   * array as its component type followed by "[]".
   */
  public static String className(Class c) {
    if (c.isArray()) {
      return className(c.getComponentType()) + "[]";
    }
    return c.getName().replace('$', '.');
  }
}
