/*
 * Keeps XML namespace declarations in two maps, one keyed by prefix and one by URI, and also adds
 * each declaration as a child model element. Each lookup checks this object's own map first. On a
 * miss it asks the owner, but only when the owner is itself an XMLNamespaceAwareNamespace, so
 * resolution walks up the owner chain and returns null once that chain ends.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.api.metamodel.XMLNamespace;
import com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace;

import java.util.HashMap;
import java.util.Map;

/**
 * 1) Store namespaces declarations in repository. 2) When searched for qualified
 * names, first try own symtab, then parent's.
 */

public abstract class NamespaceAwareBase extends b implements XMLNamespaceAwareNamespace {
   Map prefixLookupMap = new HashMap();
   Map uriLookupMap    = new HashMap();

   public NamespaceAwareBase() {
      super();
   }

   /**
    * Registers a namespace declaration under its prefix and its URI.
    */
   public void addNamespaceDeclaration(XMLNamespace decl) {
      // A later declaration with a prefix or URI that is already present replaces the earlier
      // entry in that map.
      prefixLookupMap.put(decl.getPrefix(), decl);
      uriLookupMap.put(decl.getURI(), decl);
      addModelElement(decl);
   }

   public String findNamespaceURIFromPrefix(String prefix) {
      if (prefixLookupMap.containsKey(prefix))
         return ((XMLNamespace)prefixLookupMap.get(prefix)).getURI();
      Namespace owner = getOwner();
      if (owner instanceof XMLNamespaceAwareNamespace)
         return ((XMLNamespaceAwareNamespace)owner).findNamespaceURIFromPrefix(prefix);
      return null;
   }

   public String findPrefixFromNamespaceURI(String uri) {
      if (uriLookupMap.containsKey(uri))
         return ((XMLNamespace)uriLookupMap.get(uri)).getPrefix();
      Namespace owner = getOwner();
      if (owner instanceof XMLNamespaceAwareNamespace)
         return ((XMLNamespaceAwareNamespace)owner).findPrefixFromNamespaceURI(uri);
      return null;
   }
}
