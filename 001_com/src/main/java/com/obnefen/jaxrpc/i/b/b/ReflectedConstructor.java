/*
 * Exposes a reflected constructor through ReflectedExecutable so that ReflectedMethod can print it
 * like a method. It has no return type, its parameters are named param1, param2 and so on, and its
 * modifiers are read on each call.
 */
package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectedConstructor implements ReflectedExecutable {
  protected Constructor baseConstructor;
  private String body;

  public ReflectedConstructor(Constructor baseConstructor) {
    this.baseConstructor = baseConstructor;
  }

  /**
   * Null means there is no return type; ReflectedMethod does not print it because isConstructor()
   * is true.
   */
  public JavaType getReturnType() {
    return null;
  }

  public List getParameters() {
    Class[] parameters = baseConstructor.getParameterTypes();

    List paramList = new ArrayList();
    for (int i = 0; i < parameters.length; i++) {
      // A primitive becomes a primitive type by name, such as int. Every other class, array
      // classes included, is wrapped directly in ReflectedSuperclass without going through an
      // array type.
      if (parameters[i].isPrimitive()) {
        paramList.add(cFactory.createParameter("param" + (i + 1),
            cFactory.createPrimitiveType(parameters[i].getName(), null, null)));
      } else {
        paramList.add(cFactory.createParameter("param" + (i + 1),
            new ReflectedSuperclass(parameters[i])));
      }
    }

    return paramList;
  }

  public List getException() {
    Class[] exceptions = baseConstructor.getExceptionTypes();

    List exceptionList = new ArrayList();
    for (int i = 0; i < exceptions.length; i++) {
      exceptionList.add(new ReflectedSuperclass(exceptions[i]));
    }

    return exceptionList;
  }

  public com.obnefen.jaxrpc.i.b.Modifier getModifier() {
    return new ReflectedModifier(baseConstructor.getModifiers());
  }

  public boolean isConstructor() {
    return true;
  }

  public boolean isStatic() {
    return Modifier.isStatic(baseConstructor.getModifiers());
  }

  /**
   * Constructor.getName() gives the fully qualified class name, such as com.x.Foo, and that is
   * what firstPart prints as the name.
   */
  public String getName() {
    return baseConstructor.getName();
  }
}
