package com.obnefen.eas.api.metamodel.a;

public class ResourceReferenceImpl extends com.obnefen.eas.api.metamodel.a.b implements com.obnefen.eas.api.metamodel.ResourceReference {
	protected java.lang.String authorization;
	protected boolean jDBCResource;
	protected boolean jMSResource;
	protected java.lang.String jndiName;
	protected boolean mailResource;
	protected boolean mailResourceConf;
	protected java.lang.String password;
	protected java.lang.String sharingScope;
	protected java.lang.String type;
	protected boolean uRLResource;
	protected java.lang.String username;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public java.lang.String getAuthorization() {
		return authorization;
	}
	public java.lang.String getJndiName() {
		return jndiName;
	}
	public boolean getMailResourceConf() {
		return mailResourceConf;
	}
	public java.lang.String getPassword() {
		return password;
	}
	public java.lang.String getSharingScope() {
		return sharingScope;
	}
	public java.lang.String getType() {
		return type;
	}
	public java.lang.String getUsername() {
		return username;
	}
	public boolean isJDBCResource() {
		return jDBCResource;
	}
	public boolean isJMSResource() {
		return jMSResource;
	}
	public boolean isMailResource() {
		return mailResource;
	}
	public boolean isURLResource() {
		return uRLResource;
	}
	public void setAuthorization(java.lang.String value) {
		this.authorization = value;
	}
	public void setJndiName(java.lang.String value) {
		this.jndiName = value;
	}
	public void setPassword(java.lang.String value) {
		this.password = value;
	}
	public void setSharingScope(java.lang.String value) {
		this.sharingScope = value;
	}
	public void setType(java.lang.String value) {
		this.type = value;
	}
	public void setUsername(java.lang.String value) {
		this.username = value;
	}
	public java.lang.Object trim() {
		/*TODO*/ return null;
	}
}
