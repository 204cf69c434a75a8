package com.obnefen.eas.e;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * A {@link v} that uses the given taglibs and delegates handler
 * registration and lookup to another {@link v}.
 *
 */
class x extends JspVisitor {


    /**
     * Handler registry shared with another v. Registrations made here are seen by jdv and by
     * everything that shares it.
     */
    JspVisitor jdv;


    x(Document document,
				 JspGenerator parent,
				 String pkg,
				 HashMap taglibs,
				 JspVisitor jdv) {
	super(document, parent, pkg);
        this.taglibs = taglibs;
	this.jdv = jdv;
    }

    
    /**
     * Delegated, so a handler registered through this object is also found through jdv.
     */
    public void registerHandler(String nsuri, Method method) {
	jdv.registerHandler(nsuri, method);
    }
    
    public Method getHandler(String nsuri) {
	return jdv.getHandler(nsuri);
    }
}
