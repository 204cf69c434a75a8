/*
 * Describes a resource reference: type, JNDI name, sharing scope, authorization and credentials,
 * all as strings. Mail configuration is selected from the children by type. The four is...Resource
 * tests classify the reference from the type string alone.
 */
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
	/**
	 * Kept exactly as set, like every other string here.
	 */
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
		// Not a field: it depends on a MailResourceConf child having been added.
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

	/**
	 * Compares exactly and case-sensitively against short names: "DataSource" counts,
	 * "javax.sql.DataSource" does not. A null type makes all four tests false.
	 */
	public boolean isJDBCResource() {
		return "DataSource".equals(type);
	}

	public boolean isJMSResource() {
		// Unlike the others, this matches any name under javax.jms., for example
		// "javax.jms.Queue".
		return type != null && type.startsWith("javax.jms.");
	}

	public boolean isMailResource() {
		return "Session".equals(type);
	}

	public boolean isURLResource() {
		return "URL".equals(type);
	}

	public void setAuthorization(String authorization) {
		this.authorization = authorization;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSharingScope(String sharingScope) {
		this.sharingScope = sharingScope;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
