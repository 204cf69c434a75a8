/*
 * Encodes short arrays as a write_long length followed by each element as a CORBA short, and also
 * copies and prints them. readValue registers the finished array in the context under id.
 * copyObject clones non-empty arrays and maps each source array to its clone in idh.
 */
package com.obnefen.rmi.impl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Map;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class ShortArrayType
  extends e
{
  private static final int INITIAL_CAPACITY = 1024;

  ShortArrayType(Class arrayClass, Class componentClass, TypeRepository repository)
  {
    super(arrayClass, componentClass, repository);
  }
  
  public Serializable readValue(InputStream in, Map context, Integer id)
  {
    int len = in.read_long();
    

    // Allocation is capped at 1024 elements and grows by doubling only as data is read. For
    // example, len 2100 goes 1024, 2048, 2100.
    short[] x = new short[Math.min(len, INITIAL_CAPACITY)];
    for (int i = 0; i < len; i++) {
      if (i == x.length) {
        short[] grown = new short[(int)Math.min((long)len, 2L * x.length)];
        System.arraycopy(x, 0, grown, 0, i);
        x = grown;
      }
      x[i] = in.read_short();
    }
    // The context entry is made after the loop, once the array is complete.
    context.put(id, x);
    return x;
  }
  
  public void writeValue(OutputStream out, Serializable _x)
  {
    short[] x = (short[])_x;
    

    out.write_long(x.length);
    for (int i = 0; i < x.length; i++) {
      out.write_short(x[i]);
    }
  }
  
  Object copyObject(Object obj, i idh)
  {
    short[] old = (short[])obj;
    // An empty array returns itself and leaves idh untouched.
    if (old.length == 0) {
      return old;
    }
    Object nova = ((short[])old).clone();
    
    idh.put(obj, nova);
    return nova;
  }
  
  void printFields(PrintWriter out, Map idh, Object obj)
  {
    short[] x = (short[])obj;
    getTypeRepository().getDescriptor(this.elementType);
    


    out.print("length=" + x.length + "; ");
    for (int i = 0; i < x.length; i++) {
      if (i != 0) out.print(", ");
      out.print(x[i]);
    }
  }
}
