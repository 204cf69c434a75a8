/*
 * Declares string get/set pairs for a subject, a body and receivers, where receivers travels as
 * one String rather than an array.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface o extends b {

	public void setSubject(String subject);
	
	
	public String getSubject();

	
	public void setBody(String body);

	
	public String getBody();

	
	public void setReceivers(String receivers);

	
	public String getReceivers();

}
