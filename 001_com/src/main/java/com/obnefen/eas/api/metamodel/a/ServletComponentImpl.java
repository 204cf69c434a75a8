/*
 * Servlet form of the web component; accept hands this object to the visitor before visitChildren
 * passes the visitor on to the children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.ServletComponent;

public class ServletComponentImpl extends WebComponentBase implements ServletComponent {

   public ServletComponentImpl() {
      super();
   }

   public void accept(MetaModelVisitor v) {
      v.visit(this);
      visitChildren(v);
   }
}
