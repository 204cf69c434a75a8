/*
 * Collects an element's text into a String. characters appends each chunk to the stored value, so
 * text split across several calls is joined in order. endElement stores an empty string when no
 * text arrived and nilable is false, then hands over to the base class.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class StringDeserializer extends BaseDeserializer {
   static Class loggerClass;
   private static final Category log;

   public void characters(char[] in, d context) {
      if(log.isDebugEnabled()) {
         log.debug("characters called in StringHandler");
      }

      String valueToAppend = new String(in);
      if(log.isDebugEnabled()) {
         log.debug("Deserialized data: " + valueToAppend);
      }

      Object value = this.getDeserializedValue();
      // Chunks are appended to a stored String; a null value or one of another type is replaced by
      // this chunk.
      if(value != null && value instanceof String) {
         this.setDeserializedValue((String)value + valueToAppend);
      } else {
         this.setDeserializedValue(valueToAppend);
      }

   }

   public void endElement(QName name, d context) {
      // An empty element such as <name/> yields "" rather than null unless nilable is set, and
      // this default is stored before super.endElement runs.
      if(this.getDeserializedValue() == null && !this.nilable) {
         this.setDeserializedValue("");
      }

      super.endElement(name, context);
   }

   static {
      Class cls = loggerClass;
      if(cls == null) {
         try {
            cls = Class.forName("com.obnefen.jaxrpc.a.a.a.a.StringDeserializer");
         } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
         }
         loggerClass = cls;
      }

      log = Category.getInstance(cls);
   }
}
