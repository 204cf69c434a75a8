package com.obnefen.eas.servlet;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.tagext.JspFragment;

/**
 * Base of the fragments the JSP compiler generates for tag bodies and fragment attributes. The
 * generated doInvoke writes the fragment's output to the writer it is given.
 */
public abstract class JspFragmentBase extends JspFragment
{
	protected final JspContext jspContext;

	public JspFragmentBase(JspContext jspContext)
	{
		this.jspContext = jspContext;
	}

	public JspContext getJspContext()
	{
		return jspContext;
	}

	/**
	 * Writes the fragment to the given writer, or to the context's current output when it is
	 * null.
	 */
	public void invoke(Writer writer) throws JspException, IOException
	{
		JspWriter out;
		if (writer != null)
			out = jspContext.pushBody(writer);
		else
			out = jspContext.getOut();
		try {
			doInvoke(out);
		}
		catch (ELException e) {
			throw new JspException(e.getMessage(), e);
		}
		finally {
			if (writer != null)
				jspContext.popBody();
		}
	}

	public abstract void doInvoke(JspWriter out) throws JspException, IOException, ELException;
}
