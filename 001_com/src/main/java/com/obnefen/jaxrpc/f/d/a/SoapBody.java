/*
 * Holds the use, namespace and encoding styles of a soap:body, with encoding styles kept in the
 * order they were given.
 */
package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The soap:body element.
 */
public class SoapBody extends a_2 implements com.obnefen.jaxrpc.f.d.j {

	protected String use;

	protected List encodingStyles = new ArrayList();

	protected String namespace;

	public SoapBody() {
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getUse() {
		return use;
	}

	/**
	 * A null list, as wsdl4j gives when the attribute is absent, leaves no encoding styles.
	 */
	public void setEncodingStyles(List encodingStyles) {
		// A new list is built, so later changes to the caller's list do not reach this body.
		this.encodingStyles = new ArrayList();
		if (encodingStyles != null)
			this.encodingStyles.addAll(encodingStyles);
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it show in this body.
	 */
	public List getEncodingStylesList() {
		return encodingStyles;
	}

	public void addEncodingStyle(String encodingStyle) {
		encodingStyles.add(encodingStyle);
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}
}
