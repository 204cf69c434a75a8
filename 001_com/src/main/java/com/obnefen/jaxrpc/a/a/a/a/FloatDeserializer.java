/*
 * Parses an element's text with the Float(String) constructor; magnitudes beyond float range
 * become Infinity rather than failing, and unparsable text nulls the value and throws
 * RpcRuntimeException.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.a.RpcRuntimeException;

public class FloatDeserializer extends BaseDeserializer {
   public void characters(char[] in, d context) {
      String value = new String(in);

      try {
         this.setDeserializedValue(new Float(value));
      } catch (NumberFormatException ex) {
         this.setDeserializedValue(null);
         throw new RpcRuntimeException("Could not deserialize value: " + value + ", as a java.lang.Float", ex);
      }
   }
}
