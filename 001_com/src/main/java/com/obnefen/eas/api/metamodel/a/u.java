package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.WebServiceInfo;

/**
 * What web services and web service references share: the WSDL file, the
 * JAX-RPC mapping and the display information.
 */
public abstract class u extends NamespaceAwareBase implements WebServiceInfo {

	protected String wsdlFile;
	protected String jaxrpcMappingFile;
	protected JavaWSDLMapping javaWSDLMapping;
	protected String displayName;
	protected String smallIcon;
	protected String largeIcon;

	public String getWSDLFile() {
		return wsdlFile;
	}

	public void setWSDLFile(String wsdlFile) {
		this.wsdlFile = wsdlFile;
	}

	public String getJAXRPCMappingFile() {
		return jaxrpcMappingFile;
	}

	public void setJAXRPCMappingFile(String jaxrpcMappingFile) {
		this.jaxrpcMappingFile = jaxrpcMappingFile;
	}

	public JavaWSDLMapping getJavaWSDLMapping() {
		return javaWSDLMapping;
	}

	public void setJavaWSDLMapping(JavaWSDLMapping javaWSDLMapping) {
		this.javaWSDLMapping = javaWSDLMapping;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSmallIcon() {
		return smallIcon;
	}

	public void setSmallIcon(String smallIcon) {
		this.smallIcon = smallIcon;
	}

	public String getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(String largeIcon) {
		this.largeIcon = largeIcon;
	}

	/**
	 * Replaces every "${name}" from index <CODE>from</CODE> on by the system
	 * property of that name. A reference to an unset property, or one without
	 * its closing brace, is left as it is.
	 */
	protected String resolveSystemProperty(String value, int from) {
		int start = value.indexOf("${", from);
		if (start == -1)
			return value;
		int end = value.indexOf('}', start + 2);
		if (end == -1)
			return value;
		String property = System.getProperty(value.substring(start + 2, end));
		if (property == null)
			return resolveSystemProperty(value, end + 1);
		String resolved = value.substring(0, start) + property + value.substring(end + 1);
		return resolveSystemProperty(resolved, start + property.length());
	}
}
