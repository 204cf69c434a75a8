package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MailResourceConf;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.TypePredicate;

import java.net.URL;

import javax.mail.Session;
import javax.sql.DataSource;

/**
 * Default implementation of ResourceReference.
 */
public class ResourceReferenceImpl extends b implements ResourceReference {
	protected String authorization;
	protected String jndiName;
	protected String password;
	protected String sharingScope;
	protected String type;
	protected String username;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public String getAuthorization() {
		return authorization;
	}

	public String getJndiName() {
		return jndiName;
	}

	public MailResourceConf getMailResourceConf() {
		return (MailResourceConf) selectModelElement(new TypePredicate(MailResourceConf.class));
	}

	public String getPassword() {
		return password;
	}

	public String getSharingScope() {
		return sharingScope;
	}

	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	public boolean isJDBCResource() {
		return "DataSource".equals(type);
	}

	public boolean isJMSResource() {
		return type != null && type.startsWith("javax.jms.");
	}

	public boolean isMailResource() {
		return "Session".equals(type);
	}

	public boolean isURLResource() {
		return "URL".equals(type);
	}

	public void setAuthorization(String value) {
		this.authorization = value;
	}

	public void setJndiName(String value) {
		this.jndiName = value;
	}

	public void setPassword(String value) {
		this.password = value;
	}

	public void setSharingScope(String value) {
		this.sharingScope = value;
	}

	public void setType(String value) {
		this.type = value;
	}

	public void setUsername(String value) {
		this.username = value;
	}
}
