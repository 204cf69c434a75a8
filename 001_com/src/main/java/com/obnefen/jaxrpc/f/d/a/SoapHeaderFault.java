package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.a_2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The soap:headerfault element: the message part that carries a header fault.
 */
public class SoapHeaderFault extends a_2 implements com.obnefen.jaxrpc.f.d.x {

	protected List encodingStyles = new ArrayList();

	protected QName message;

	protected String namespace;

	protected String part;

	protected String use;

	public SoapHeaderFault() {
	}

	/**
	 * A null list, as wsdl4j gives when the attribute is absent, leaves no encoding styles.
	 */
	public void setEncodingStyles(List encodingStyles) {
		this.encodingStyles = new ArrayList();
		if (encodingStyles != null)
			this.encodingStyles.addAll(encodingStyles);
	}

	public List getEncodingStylesList() {
		return encodingStyles;
	}

	public void setMessage(QName message) {
		this.message = message;
	}

	public QName getMessage() {
		return message;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getPart() {
		return part;
	}

	public void setUse(String use) {
		this.use = use;
	}

	public String getUse() {
		return use;
	}
}
