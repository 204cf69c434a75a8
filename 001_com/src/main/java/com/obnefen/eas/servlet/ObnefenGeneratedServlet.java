package com.obnefen.eas.servlet;

/**
 * Implemented by the servlets the JSP compiler generates from pages.
 */
public interface ObnefenGeneratedServlet
{
	/**
	 * Returns the files included statically into the page, so that a change in any of them can
	 * cause the page to be compiled again.
	 */
	public String[] getStaticIncludedFiles();
}
