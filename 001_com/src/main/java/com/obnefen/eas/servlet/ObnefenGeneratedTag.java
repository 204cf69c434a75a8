package com.obnefen.eas.servlet;

/**
 * Implemented by the tag handlers the JSP compiler generates from tag files.
 */
public interface ObnefenGeneratedTag
{
	/**
	 * Returns the files included statically into the tag file.
	 */
	public String[] getStaticIncludedFiles();
}
