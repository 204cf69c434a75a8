package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The message element. Parts keep the order they were added in, which is the order of the
 * message.
 */
public class Message extends d_2 implements com.obnefen.jaxrpc.f.d.n {

	protected QName qname;

	protected List parts = new ArrayList();

	public Message() {
	}

	public void setQName(QName qname) {
		this.qname = qname;
	}

	public QName getQName() {
		return qname;
	}

	public void addPart(com.obnefen.jaxrpc.f.d.o part) {
		parts.add(part);
		addModelElement(part);
	}

	public com.obnefen.jaxrpc.f.d.o[] getParts() {
		com.obnefen.jaxrpc.f.d.o[] constants = new com.obnefen.jaxrpc.f.d.o[parts.size()];
		parts.toArray(constants);
		return constants;
	}

	public List getPartCollection() {
		return Collections.unmodifiableList(parts);
	}

	/**
	 * Returns the first part with that name, or null.
	 */
	public com.obnefen.jaxrpc.f.d.o findPart(String name) {
		for (Iterator i = parts.iterator(); i.hasNext();) {
			com.obnefen.jaxrpc.f.d.o part = (com.obnefen.jaxrpc.f.d.o) i.next();
			if (name != null && name.equals(part.getName()))
				return part;
		}
		return null;
	}
}
