package com.obnefen.eas.api.metamodel.a;

public class WebResourceCollectionImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.WebResourceCollection {
	protected java.lang.String[] httpMethods;
	protected java.util.ArrayList httpMethodsList = new java.util.ArrayList();
	protected java.lang.String[] urlPatterns;
	protected java.util.ArrayList urlPatternsList = new java.util.ArrayList();

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.String[] getHttpMethods() {
		return (java.lang.String[]) httpMethodsList.toArray(new java.lang.String[httpMethodsList.size()]);
	}
	public java.lang.String[] getUrlPatterns() {
		return (java.lang.String[]) urlPatternsList.toArray(new java.lang.String[urlPatternsList.size()]);
	}
	public void setHttpMethods(java.lang.String[] value) {
		this.httpMethods = value;
	}
	public void setUrlPatterns(java.lang.String[] value) {
		this.urlPatterns = value;
	}
}
