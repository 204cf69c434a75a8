/*
 * Common base for the typed deserializers here: it passes null for all three arguments of the m
 * constructor and forwards endElement unchanged.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.a.MessageBase;

import javax.xml.namespace.QName;

public abstract class BaseDeserializer extends com.obnefen.jaxrpc.a.a.a.m {
   /**
    * Defaults to false; StringDeserializer reads it at element end to decide whether an empty
    * element stays null.
    */
   protected boolean nilable = false;

   public BaseDeserializer() {
      super((MessageBase)null, (Object)null, (String)null);
   }

   public void endElement(QName name, d context) {
      super.endElement(name, context);
   }
}
