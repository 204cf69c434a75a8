package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.c_2;
import com.obnefen.jaxrpc.i.b.m;

import java.util.List;

/**
 * Common view over a reflected method or constructor that ReflectedMethod delegates to.
 */
public interface ReflectedExecutable {
  public c_2 getReturnType();

  public List getParameters();

  public List getException();

  public m getModifier();

  public boolean isConstructor();

  public boolean isStatic();

  public String getName();
}
