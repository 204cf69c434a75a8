/*
 * Declares soap:body: its use and namespace, and its encoding styles, which can be set as a whole
 * list or appended one at a time.
 */
package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.b_2;

import java.util.List;

/**
 * The soap:body extension element.
 */
public interface j extends b_2 {

	public void setUse(String use);

	public String getUse();

	public void setEncodingStyles(List encodingStyles);

	public List getEncodingStylesList();

	public void addEncodingStyle(String encodingStyle);

	public void setNamespace(String namespace);

	public String getNamespace();
}
