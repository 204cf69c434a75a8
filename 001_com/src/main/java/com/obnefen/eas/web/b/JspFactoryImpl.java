package com.obnefen.eas.web.b;

import javax.servlet.Servlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Category;

/**
 * Hands out the page contexts of JSP invocations. Each call gets a new page context, which is
 * initialized for the invocation and released when the page is done.
 */
public class JspFactoryImpl extends JspFactory {

	static final Category log = Category.getInstance(JspFactoryImpl.class);

	static final String SPECIFICATION_VERSION = "2.0";

	public PageContext getPageContext(Servlet servlet, ServletRequest request, ServletResponse response,
			String errorPageURL, boolean needsSession, int bufferSize, boolean autoflush) {
		d pageContext = new d();
		try {
			pageContext.initialize(servlet, request, response, errorPageURL, needsSession, bufferSize, autoflush);
		}
		catch (java.io.IOException e) {
			log.error("Unable to initialize page context", e);
			throw new IllegalStateException("Unable to initialize page context: " + e.getMessage());
		}
		return pageContext;
	}

	public void releasePageContext(PageContext pageContext) {
		if (pageContext != null)
			pageContext.release();
	}

	public JspEngineInfo getEngineInfo() {
		return new JspEngineInfo() {
			public String getSpecificationVersion() {
				return SPECIFICATION_VERSION;
			}
		};
	}
}
