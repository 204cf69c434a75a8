/*
 * Encodes boolean arrays on a CORBA stream as a length written with write_long followed by one
 * boolean per element, and also copies and prints them. readValue puts each decoded array into the
 * supplied context under the given id. copyObject puts each copy into idh keyed by the source
 * array.
 */
package com.obnefen.rmi.impl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Map;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class BooleanArrayType
  extends e
{
  private static final int INITIAL_CAPACITY = 1024;

  BooleanArrayType(Class arrayClass, Class componentClass, TypeRepository repository)
  {
    super(arrayClass, componentClass, repository);
  }
  
  public Serializable readValue(InputStream in, Map context, Integer id)
  {
    int len = in.read_long();
    

    // Starts with at most 1024 slots so a large declared length allocates nothing up front. The
    // buffer doubles only as elements arrive: with len 3000 it goes 1024, then 2048, then 3000.
    boolean[] x = new boolean[Math.min(len, INITIAL_CAPACITY)];
    for (int i = 0; i < len; i++) {
      if (i == x.length) {
        boolean[] grown = new boolean[(int)Math.min((long)len, 2L * x.length)];
        System.arraycopy(x, 0, grown, 0, i);
        x = grown;
      }
      x[i] = in.read_boolean();
    }
    // The array is registered only after every element has been read, so the context never holds a
    // partly filled array.
    context.put(id, x);
    return x;
  }
  
  public void writeValue(OutputStream out, Serializable _x)
  {
    boolean[] x = (boolean[])_x;
    

    out.write_long(x.length);
    for (int i = 0; i < x.length; i++) {
      out.write_boolean(x[i]);
    }
  }
  
  Object copyObject(Object obj, i idh)
  {
    boolean[] old = (boolean[])obj;
    // An empty array is handed back unchanged and is not recorded in idh.
    if (old.length == 0) {
      return old;
    }
    Object nova = ((boolean[])old).clone();
    
    idh.put(obj, nova);
    return nova;
  }
  
  void printFields(PrintWriter out, Map idh, Object obj)
  {
    boolean[] x = (boolean[])obj;
    getTypeRepository().getDescriptor(this.elementType);
    


    out.print("length=" + x.length + "; ");
    for (int i = 0; i < x.length; i++) {
      if (i != 0) out.print(", ");
      out.print(x[i]);
    }
  }
}
