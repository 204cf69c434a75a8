/*
 * Parses an element's text with the java.net.URI constructor; a URISyntaxException, raised for
 * text containing a space for example, clears the value and is wrapped in RpcRuntimeException.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.a.RpcRuntimeException;

import java.net.URI;
import java.net.URISyntaxException;

public class UriDeserializer extends BaseDeserializer {
   public void characters(char[] in, d context) {
      String value = new String(in);

      try {
         this.setDeserializedValue(new URI(value));
      } catch (URISyntaxException ex) {
         this.setDeserializedValue(null);
         throw new RpcRuntimeException("Could not deserialize value: " + value + ", as a java.net.URI", ex);
      }
   }
}
