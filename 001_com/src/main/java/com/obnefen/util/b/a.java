package com.obnefen.util.b;

import java.lang.reflect.Method;

/**
 * A method of a class for which a generated stub class supplies the implementation. It keeps
 * the method's name and signature, so the generator can declare the overriding method.
 */
public class a {

  private final Method method;

  public a(Method method) {
    this.method = method;
  }

  public Method getMethod() {
    return method;
  }

  public String getName() {
    return method.getName();
  }

  public Class getReturnType() {
    return method.getReturnType();
  }

  public Class[] getParameterTypes() {
    return method.getParameterTypes();
  }

  public Class[] getExceptionTypes() {
    return method.getExceptionTypes();
  }

  public String toString() {
    return method.toString();
  }
}
