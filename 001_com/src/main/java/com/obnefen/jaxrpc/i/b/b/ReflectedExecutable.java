/*
 * Common view of a reflected method or constructor, letting ReflectedMethod delegate to either
 * implementation.
 */
package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.i.b.Modifier;

import java.util.List;

public interface ReflectedExecutable {
  public JavaType getReturnType();

  public List getParameters();

  public List getException();

  public Modifier getModifier();

  public boolean isConstructor();

  public boolean isStatic();

  public String getName();
}
