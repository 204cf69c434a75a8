package com.obnefen.eas.servlet;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Base class of the tag handlers generated from tag files. The tag runs in a ContextWrapper
 * around the invoking page's context, so it gets a page scope of its own.
 */
public class TagFileBase extends SimpleTagSupport
{
	public void setJspContext(JspContext pc)
	{
		super.setJspContext(new ContextWrapper(pc));
	}
}
