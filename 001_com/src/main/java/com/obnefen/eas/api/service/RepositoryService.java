package com.obnefen.eas.api.service;

public interface RepositoryService {

	public Object getClientHome(String name, String name2);

	public Object getClientInfo();

	public Object getClientInfo(String name, String[] names);

	public Object getClientInfo(String[] names);

	public Object getClientInfoWithHashCodes();

	public void getClientInfoWithHashCodes(String name, String[] names);

	public Object getClientInfoWithHashCodes(String[] names);

	public Object getDeployedArchives(String name);

	public String[] getNewArchives(String name);

	public String[] getRemovedArchives(String name);
}
