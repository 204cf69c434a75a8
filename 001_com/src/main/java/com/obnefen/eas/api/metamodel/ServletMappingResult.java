package com.obnefen.eas.api.metamodel;

public class ServletMappingResult {
	public ServletMappingResult(com.obnefen.eas.api.metamodel.WebComponent webComponent, java.lang.Object value, java.lang.Object value2, java.lang.Object value3, java.lang.Object value4, java.lang.String name) {
	}
	public java.lang.String getLocalURI() {
		return null;
	}
	public void getPath() {
		
	}
	public java.lang.Object getPathInfo() {
		return null;
	}
	public java.lang.Object getQueryString() {
		return null;
	}
	public java.lang.Object getServletPath() {
		return null;
	}
	public com.obnefen.eas.api.metamodel.JSPPropertyGroup getValue() {
		return null;
	}
}
