/*
 * Maps the Java primitive short to CORBA tk_short, boxing the value into a Short on read and
 * unboxing it on write.
 */
package com.obnefen.rmi.impl;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

class ShortType
  extends D
{
  ShortType(TypeRepository repository)
  {
    super(Short.TYPE, repository, "short", TCKind.tk_short);
  }
  
  public Object read(InputStream in)
  {
    short x = in.read_short();
    return new Short(x);
  }
  
  public void write(OutputStream out, Object obj)
  {
    // The object must be a Short; any other type throws ClassCastException here.
    short x = ((Short)obj).shortValue();
    out.write_short(x);
  }
}
