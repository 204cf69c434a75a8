/*
 * Wraps an element's text as a Boolean through the Boolean(String) constructor, which gives true
 * for "true" in any letter case and false for any other text, empty text included.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.a.RpcRuntimeException;

public class BooleanDeserializer extends BaseDeserializer {
   public void characters(char[] in, d context) {
      String value = new String(in);

      try {
         this.setDeserializedValue(new Boolean(value));
      } catch (NumberFormatException ex) {
         this.setDeserializedValue(null);
         throw new RpcRuntimeException("Could not deserialize value: " + value + ", as a java.lang.Boolean", ex);
      }
   }
}
