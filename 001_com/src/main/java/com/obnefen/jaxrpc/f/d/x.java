/*
 * Declares soap:headerfault: the message QName and part name that select the header content, plus
 * use, namespace and encoding styles as in soap:body. w extends this interface, so a soap:header
 * carries these same attributes.
 */
package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.b_2;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The soap:headerfault extension element of a soap:header.
 */
public interface x extends b_2 {

	public void setEncodingStyles(List encodingStyles);

	public List getEncodingStylesList();

	public void setMessage(QName message);

	public QName getMessage();

	public void setNamespace(String namespace);

	public String getNamespace();

	public void setPart(String part);

	public String getPart();

	public void setUse(String use);

	public String getUse();
}
