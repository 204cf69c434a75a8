package com.obnefen.eas.api.l;

import java.io.File;

/**
 * @exclude
 */
public interface p extends b {

	/**
	 * Allow Exit on last window.
	 * 
	 * @return true or false
	 */
	public boolean isAllowexit();
	
	
	/**
	 * Return full qualified classname to main()
	 * 
	 * @return Fully qualified classname
	 */
	public String getClassName(); 
	
	
	/**
	 * Return the short name of the deployed client.
	 * 
	 * @return Short name of the client bundle
	 */
	public String getClientBundle();
	
	
	/**
	 * Exit on last running application client.
	 * 
	 * @return true or false
	 */
	public boolean isExit();

	
	/**
	 * Set allow Exit on last window.
	 * 
	 * @param allow
	 */
	public void setAllowexit(boolean allow);
	
	
	/**
	 * Set classname to main() to execute on 'launch' of client.
	 *  
	 * @param className Classname to main() in client
	 */
	public void setClassName(String className);
	
	
	/**
	 * Set bundle for client
	 * 
	 * @param clientBundle Short bundle name
	 */
	public void setClientBundle(String clientBundle);
	
	
	/**
	 * Set exit on last window.
	 * 
	 * @param exit
	 */
	public void setExit(boolean exit);
	
	
	/**
	 * Return a {@link String[]} array with client arguments.<br>
	 * These arguments are set in the 'main(String[] args)' method of the client.
	 * 
	 * @return 
	 */
	public String[] getClientArgs();
	
	
	/**
	 * Set client arguments; the arguments are given as separate method 
	 * call:<code> setClientArgs(new String[]{arg1, arg2}); </code>
	 * 
	 * @param clientArgs {@link String[]}
	 */
	public void setClientArgs(String[] clientArgs);
	
	
	/**
	 * Set File to use as splash-image.
	 * 
	 * @param file {@link File}
	 */
	public void setSplash(File file);
	
	
	/**
	 * Return optional file for splash-image
	 * 
	 * @return {@link File}
	 */
	public File getSplash();
	
	
	/**
	 * Set a folder for where to inflate the client bundle
	 * 
	 * @param inflateDir
	 */
	public void setInflateDir(File inflateDir);


	/**
	 * Return optional folder for the client bundle
	 * 
	 * @return {@link File}
	 */
	public File getInflateDir();
}
