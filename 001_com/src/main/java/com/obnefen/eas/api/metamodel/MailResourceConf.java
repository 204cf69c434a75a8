package com.obnefen.eas.api.metamodel;

public interface MailResourceConf extends ModelElement {

	public String getMailFrom();

	public String getMailHost();

	public void setMailFrom(String name);

	public void setMailHost(String name);
}
