/*
 * Passes an element's character content to c_2.decode and stores whatever it returns as the
 * deserialized value, logging the raw text at debug level first.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.util.c_2;

import org.apache.log4j.Category;

public class HexBinaryDeserializer extends BaseDeserializer {
   static Class loggerClass;
   private static final Category log;

   public void characters(char[] in, d context) {
      String val = new String(in);
      if(log.isDebugEnabled()) {
         log.debug("HexBinary data from stream: " + val);
      }

      // Each call replaces the stored value with the result for this chunk alone, so text
      // delivered in several calls is not joined.
      this.setDeserializedValue(c_2.decode(val));
   }

   static {
      Class cls = loggerClass;
      if(cls == null) {
         try {
            // The logger's class is looked up by name, and a failed lookup becomes
            // NoClassDefFoundError, so class initialization fails.
            cls = Class.forName("com.obnefen.jaxrpc.a.a.a.a.HexBinaryDeserializer");
         } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
         }
         loggerClass = cls;
      }

      log = Category.getInstance(cls);
   }
}
