/*
 * Maps Java void to CORBA tk_void; it reads and writes no bytes.
 */
package com.obnefen.rmi.impl;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class VoidType
  extends D
{
  VoidType(TypeRepository repository)
  {
    super(Void.TYPE, repository, "void", TCKind.tk_void);
  }
  
  public Object read(InputStream in)
  {
    // No bytes are consumed, so a void value always decodes to null.
    return null;
  }
  
  public void write(OutputStream out, Object obj) {}
}
