/*
 * Declares mail settings over b: name, description, JNDI name, and the mail sender, user and host,
 * each a readable and writable String.
 */
package com.obnefen.eas.api.l;

public interface Y extends b {

	public abstract String getName();

	public abstract void setName(String name);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract String getJndiName();

	public abstract void setJndiName(String jndiName);

	public abstract String getMailFrom();

	public abstract void setMailFrom(String mailFrom);

	public abstract String getMailUser();

	public abstract void setMailUser(String mailUser);

	public abstract String getMailHost();

	public abstract void setMailHost(String mailHost);
}
