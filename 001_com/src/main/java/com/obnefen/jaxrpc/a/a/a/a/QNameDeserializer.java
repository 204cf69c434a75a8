/*
 * Builds a QName from element text of the form prefix:local and resolves the prefix to a namespace
 * URI through the context's findNamespaceUri. Text that does not split into exactly two parts
 * becomes a QName whose local part is the whole text. A prefix with no namespace binding clears
 * the stored value and throws RpcRuntimeException.
 */
package com.obnefen.jaxrpc.a.a.a.a;

import com.obnefen.jaxrpc.a.a.d;
import com.obnefen.jaxrpc.a.RpcRuntimeException;

import javax.xml.namespace.QName;

import org.apache.log4j.Category;

public class QNameDeserializer extends BaseDeserializer {
   static Class loggerClass;
   private static final Category log;

   public void characters(char[] in, d context) {
      String val = new String(in);
      if(log.isDebugEnabled()) {
         log.debug("QName data from stream: " + val);
      }

      // "xsd:int" splits into ["xsd", "int"]; "int" and "a:b:c" give one and three parts, and
      // "abc:" gives one because split drops trailing empty strings.
      String[] str = val.split(":");
      if(str.length != 2) {
         this.setDeserializedValue(new QName(val));
      } else {
         String namespace = context.findNamespaceUri(str[0]);
         if(namespace == null) {
            // The value is cleared before throwing, so no earlier value survives a failed lookup.
            this.setDeserializedValue(null);
            throw new RpcRuntimeException("Could not find the namespaceURI from the prefix: " + str[0] + " of the QName value: " + val);
         }

         this.setDeserializedValue(new QName(namespace, str[1], str[0]));
      }

   }

   static {
      Class cls = loggerClass;
      if(cls == null) {
         try {
            cls = Class.forName("com.obnefen.jaxrpc.a.a.a.a.QNameDeserializer");
         } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
         }
         loggerClass = cls;
      }

      log = Category.getInstance(cls);
   }
}
