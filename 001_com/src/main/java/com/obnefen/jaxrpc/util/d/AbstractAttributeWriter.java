/*
 * Turns a QName attribute write into the string-based three-argument writeAttribute, which this
 * abstract class leaves to subclasses.
 */
package com.obnefen.jaxrpc.util.d;

import javax.xml.namespace.QName;

public abstract class AbstractAttributeWriter
  implements b
{
  public void writeAttribute(QName name, String value)
  {
    writeAttribute(name.getLocalPart(), name.getNamespaceURI(), value);
  }
}
