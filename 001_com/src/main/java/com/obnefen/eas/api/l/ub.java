package com.obnefen.eas.api.l;

/**
 * The level is a plain String such as WARN, so any spelling compiles, and it pairs with exactly
 * one log category.
 */
public interface ub extends b {

	/**
	 * Return the log category set as indication.
	 * 
	 * @return String with log category
	 */
	public String getLogCategory();
	
	
	/**
	 * Return the log level set as indication. 
	 *  
	 * @return String with log level; FATAL, ERROR, WARN, INFO, DEBUG
	 */
	public String getLogLevel();
	
	
	/**
	 * Set the indication to a new log category.</br>
	 * Example, com.obnefen.eas.clientcontainer.
	 * 
	 * @param category
	 */
	public void setLogCategory(String category);
	
	
	/**
	 * Set the indication if a log level enabled for this category.</br>
	 * The level can be; FATAL, ERROR, WARN, INFO, DEBUG
	 * 
	 * @param level
	 */
	public void setLogLevel(String level);
}
