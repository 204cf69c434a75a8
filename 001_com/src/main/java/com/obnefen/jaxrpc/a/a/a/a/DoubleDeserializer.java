/*
 * Parses an element's text with the Double(String) constructor, which also accepts forms such as
 * "1.5e3", "NaN" and "Infinity"; rejected text nulls the value and throws RpcRuntimeException.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.a.RpcRuntimeException;

public class DoubleDeserializer extends BaseDeserializer {
   public void characters(char[] in, d context) {
      String value = new String(in);

      try {
         this.setDeserializedValue(new Double(value));
      } catch (NumberFormatException ex) {
         this.setDeserializedValue(null);
         throw new RpcRuntimeException("Could not deserialize value: " + value + ", as a java.lang.Double", ex);
      }
   }
}
