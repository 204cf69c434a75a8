/*
 * Parses an element's character content as a BigDecimal and stores it; text that BigDecimal
 * rejects clears the stored value to null and raises RpcRuntimeException wrapping the
 * NumberFormatException.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.a.RpcRuntimeException;

import java.math.BigDecimal;

public class BigDecimalDeserializer extends BaseDeserializer {
   public void characters(char[] in, d context) {
      String value = new String(in);

      try {
         this.setDeserializedValue(new BigDecimal(value));
      } catch (NumberFormatException ex) {
         this.setDeserializedValue(null);
         throw new RpcRuntimeException("Could not deserialize value: " + value + ", as a java.math.BigDecimal", ex);
      }
   }
}
