/*
 * Subclass of ResponseWrapper that overrides no methods, so every call goes to the next response
 * exactly as in the base class. It only adds its own log category and a constructor.
 */
package com.obnefen.eas.web.container;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class ForwardResponseWrapper extends ResponseWrapper
{
	static final Category log;

	static Class class$(String class_n)
	{
		try
		{
			return Class.forName(class_n);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	static
	{
		// Names the logger after this class by loading it through class$.
		log = Category.getInstance(class$("com.obnefen.eas.web.container.ForwardResponseWrapper").getName());
	}

	/**
	 * Passes all five objects to ResponseWrapper unchanged.
	 */
	protected ForwardResponseWrapper(EasWebApplication webApplication, ServletRequest servletRequestParam, HttpServletRequest httpServletRequestParam, ServletResponse servletResponseParam, HttpServletResponse httpServletResponseParam)
	{
		super(webApplication, servletRequestParam, httpServletRequestParam, servletResponseParam, httpServletResponseParam);
	}
}
