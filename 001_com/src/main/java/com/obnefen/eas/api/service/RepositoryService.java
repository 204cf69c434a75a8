package com.obnefen.eas.api.service;

public interface RepositoryService {
	public java.lang.Object getClientHome(java.lang.String name, java.lang.String name2);
	public java.lang.Object getClientInfo();
	public java.lang.Object getClientInfo(java.lang.String name, java.lang.String[] names);
	public java.lang.Object getClientInfo(java.lang.String[] names);
	public java.lang.Object getClientInfoWithHashCodes();
	public void getClientInfoWithHashCodes(java.lang.String name, java.lang.String[] names);
	public java.lang.Object getClientInfoWithHashCodes(java.lang.String[] names);
	public java.lang.Object getDeployedArchives(java.lang.String name);
	public java.lang.String[] getNewArchives(java.lang.String name);
	public java.lang.String[] getRemovedArchives(java.lang.String name);
}
