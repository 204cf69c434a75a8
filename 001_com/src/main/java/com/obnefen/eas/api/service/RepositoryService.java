package com.obnefen.eas.api.service;

import com.obnefen.util.dir.DirHandle;

/**
 * The application repository of the server: the archives deployed to each
 * system container and the application clients they offer.
 */
public interface RepositoryService {

	/**
	 * The roots of the archives deployed to the system container.
	 */
	public DirHandle[] getDeployedArchives(String containerName);

	/**
	 * Archives deployed to the container since it last asked.
	 */
	public String[] getNewArchives(String containerName);

	/**
	 * Archives removed from the container since it last asked.
	 */
	public String[] getRemovedArchives(String containerName);

	/**
	 * The directory holding the application client files of the archive.
	 */
	public String getClientHome(String containerName, String archiveName);

	/**
	 * One row per application client of every system: system, application and client names.
	 */
	public String[][] getClientInfo();

	public String[][] getClientInfo(String[] systemNames);

	public String[][] getClientInfo(String systemName, String[] appNames);

	/**
	 * As getClientInfo, each row followed by the hash codes of the client's files.
	 */
	public String[][] getClientInfoWithHashCodes();

	public String[][] getClientInfoWithHashCodes(String[] systemNames);

	public String[][] getClientInfoWithHashCodes(String systemName, String[] appNames);
}
