/*
 * Parses an element's text as a 32-bit Integer; text outside -2147483648 to 2147483647 or not in
 * decimal form clears the value and throws RpcRuntimeException.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.a.RpcRuntimeException;

public class IntegerDeserializer extends BaseDeserializer {
   public void characters(char[] in, d context) {
      String value = new String(in);

      try {
         this.setDeserializedValue(new Integer(value));
      } catch (NumberFormatException ex) {
         this.setDeserializedValue(null);
         throw new RpcRuntimeException("Could not deserialize value: " + value + ", as a java.lang.Integer", ex);
      }
   }
}
