/*
 * Base64-decodes an element's character content into a byte array through Base64Utils and stores
 * it as the deserialized value, logging the raw text at debug level.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.util.Base64Utils;

import org.apache.log4j.Category;

public class Base64BinaryDeserializer extends BaseDeserializer {
   static Class loggerClass;
   private static final Category log;

   public void characters(char[] in, d context) {
      String val = new String(in);
      if(log.isDebugEnabled()) {
         log.debug("Base64Binary data from stream: " + val);
      }

      // Each call replaces the stored value with the decoding of this chunk alone; nothing is
      // accumulated across calls.
      this.setDeserializedValue(Base64Utils.base64ToByteArray(val));
   }

   static {
      Class cls = loggerClass;
      if(cls == null) {
         try {
            // The logger's class is looked up by name, and a failed lookup becomes
            // NoClassDefFoundError, so class initialization fails.
            cls = Class.forName("com.obnefen.jaxrpc.a.a.a.a.Base64BinaryDeserializer");
         } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
         }
         loggerClass = cls;
      }

      log = Category.getInstance(cls);
   }
}
