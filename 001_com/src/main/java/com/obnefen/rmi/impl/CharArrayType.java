/*
 * Encodes char arrays as a write_long length followed by wide characters, and also copies and
 * prints them. readValue fills its buffer in bulk chunks and registers the result in the context
 * under id. copyObject clones non-empty arrays and records each clone in idh.
 */
package com.obnefen.rmi.impl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Map;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class CharArrayType
  extends e
{
  private static final int INITIAL_CAPACITY = 1024;

  CharArrayType(Class arrayClass, Class componentClass, TypeRepository repository)
  {
    super(arrayClass, componentClass, repository);
  }
  
  public Serializable readValue(InputStream in, Map context, Integer id)
  {
    int len = in.read_long();
    

    char[] x = new char[Math.min(len, INITIAL_CAPACITY)];
    // Unlike the other array types, this one reads in chunks: each pass fills the whole free part
    // of the buffer with a single read_wchar_array call.
    int read = 0;
    while (read < len) {
      if (read == x.length) {
        char[] grown = new char[(int)Math.min((long)len, 2L * x.length)];
        System.arraycopy(x, 0, grown, 0, read);
        x = grown;
      }
      // For len 3000 the calls read 1024 chars at 0, 1024 at 1024 after growing to 2048, and then
      // 952 at 2048 after growing to 3000.
      int n = x.length - read;
      in.read_wchar_array(x, read, n);
      read += n;
    }
    context.put(id, x);
    return x;
  }
  
  public void writeValue(OutputStream out, Serializable _x)
  {
    char[] x = (char[])_x;
    

    out.write_long(x.length);
    out.write_wchar_array(x, 0, x.length);
  }
  
  Object copyObject(Object obj, i idh)
  {
    char[] old = (char[])obj;
    // Empty input is returned as is, with nothing added to idh.
    if (old.length == 0) {
      return old;
    }
    Object nova = ((char[])old).clone();
    
    idh.put(obj, nova);
    return nova;
  }
  
  void printFields(PrintWriter out, Map idh, Object obj)
  {
    char[] x = (char[])obj;
    getTypeRepository().getDescriptor(this.elementType);
    


    out.print("length=" + x.length + "; ");
    for (int i = 0; i < x.length; i++) {
      if (i != 0) out.print(", ");
      out.print(x[i]);
    }
  }
}
