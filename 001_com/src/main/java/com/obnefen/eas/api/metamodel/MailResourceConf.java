package com.obnefen.eas.api.metamodel;

/**
 * The mail resource conf element of the deployment model.
 */
public interface MailResourceConf extends ModelElement {

	public String getMailFrom();

	public String getMailHost();

	public void setMailFrom(String mailFrom);

	public void setMailHost(String mailHost);
}
