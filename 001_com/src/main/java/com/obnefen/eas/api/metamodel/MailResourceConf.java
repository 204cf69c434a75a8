package com.obnefen.eas.api.metamodel;

public interface MailResourceConf extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getMailFrom();
	public java.lang.String getMailHost();
	public void setMailFrom(java.lang.String name);
	public void setMailHost(java.lang.String name);
}
