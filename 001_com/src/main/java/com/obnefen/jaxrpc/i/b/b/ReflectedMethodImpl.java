/*
 * Exposes a reflected java.lang.reflect.Method through ReflectedExecutable. It converts the return
 * and parameter classes into JavaType values and names the parameters param1, param2 and so on.
 */
package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ReflectedMethodImpl implements ReflectedExecutable {
  protected Method baseMethod;
  private String body;

  public ReflectedMethodImpl(Method baseMethod) {
    this.baseMethod = baseMethod;
  }

  public JavaType getReturnType() {
    return calculateType(baseMethod.getReturnType());
  }

  /**
   * Works the same way as ReflectedField: one array level is removed and put back around the
   * element type. A double[] return becomes an array type of primitive double, and void, being
   * primitive, becomes a primitive type named void.
   */
  protected JavaType calculateType(Class _class) {
    Class fType = _class;
    if (_class.isArray()) {
      fType = _class.getComponentType();
    }

    JavaType retType = null;
    if (fType.isPrimitive()) {
      retType = cFactory.createPrimitiveType(fType.getName(), null, null);
    } else {
      retType = new ReflectedSuperclass(fType);
    }

    if (_class.isArray()) {
      return cFactory.createArrayType(retType, null);
    }

    return retType;
  }

  public List getParameters() {
    Class[] parameters = baseMethod.getParameterTypes();

    List list = new ArrayList();
    for (int i = 0; i < parameters.length; i++) {
      JavaType type = calculateType(parameters[i]);
      // Names come from position only, so the second argument is param2; the real parameter names
      // are not read.
      list.add(cFactory.createParameter("param" + (i + 1), type));
    }

    return list;
  }

  public List getException() {
    Class[] exceptions = baseMethod.getExceptionTypes();

    List exceptionList = new ArrayList();
    for (int i = 0; i < exceptions.length; i++) {
      exceptionList.add(new ReflectedSuperclass(exceptions[i]));
    }

    return exceptionList;
  }

  public com.obnefen.jaxrpc.i.b.Modifier getModifier() {
    return new ReflectedModifier(baseMethod.getModifiers());
  }

  /**
   * This is what makes ReflectedMethod print the return type in the signature.
   */
  public boolean isConstructor() {
    return false;
  }

  public boolean isStatic() {
    return Modifier.isStatic(baseMethod.getModifiers());
  }

  public String getName() {
    return baseMethod.getName();
  }
}
