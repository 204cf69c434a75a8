package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.FilterMapping;
import com.obnefen.eas.api.metamodel.JSPComponent;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.WebApplication;

/**
 * Class for verifying descriptor elements that relates to servlets JSPs and filter mapping
 */
public class o extends ModelBuilderLog {
    /**
     * These fields are overwritten by each verify call that sets them, so they describe only the
     * most recent input.
     */
    WebApplication webApp;
    ServletComponent servlet;
    JSPComponent jsp;

    /**
     * Verifies servlet settings by checking for a servlet name.
     * @param servlet
     *            Servlet component to be checked.
     */
    public void verifyServlet(ServletComponent servlet) {
        String servletName;

        this.servlet = servlet;
        servletName = this.servlet.getName();

        // A name of only whitespace counts as missing. The class name, if present, is used only to
        // identify the servlet in the message.
        if (servletName == null || servletName.trim().length() == 0) {
            if (this.servlet.getClassname() == null || this.servlet.getClassname().trim().length() <= 0) {
                // No class name - no name!
                addError(LogKind.MissingServletName, "One servlet does not define servlet name", this.servlet);
            } else {
                // It's bad - but at least we can identify the class
                String classname = this.servlet.getClassname();

                addError(
                        LogKind.MissingServletName,
                        "Servlet with class: \"" + classname + "\""
                                + " must define servlet name", this.servlet);
            }
        }
    }

    /**
     * Verifies a JSP component by checking for a name.
     * @param jsp
     *            JSP component to be checked.
     */
    public void verifyJSP(JSPComponent jsp) {
        String name;

        this.jsp = jsp;
        name = this.jsp.getName();

        // JSPs are reported under the servlet-name error code; the file name only identifies the
        // JSP in the message.
        if (name == null || name.trim().length() == 0) {
            if (this.jsp.getJSPFilename() == null || this.jsp.getJSPFilename().trim().length() <= 0) {
                // No file name - no name!
                addError(LogKind.MissingServletName, "One JSP does not define name", jsp);
            } else {
                // It's bad - but at least we can identify the file
                String jspFilename = this.jsp.getJSPFilename();

                addError(LogKind.MissingServletName, "JSP with file name: \"" + jspFilename + "\""
                        + " must define name", jsp);
            }
        }
    }

    /**
     * Verifies the login config of a web app.
     * @param webApp
     *            Web application to be checked.
     */
    public void verifyLoginConfig(WebApplication webApp) {
        String authMethod;
        String name;

        this.webApp = webApp;
        name = this.webApp.getName();
        authMethod = this.webApp.getAuthMethod();

        // Without an auth-method there is no login config to check.
        if (authMethod == null) {
            return;
        }

        // The comparison is case-sensitive, so only "FORM" triggers the page checks. Both missing
        // pages can be reported in one call.
        if ("FORM".equals(authMethod)) {
            String formLoginPage;
            String formErrorPage;

            formErrorPage = this.webApp.getFormErrorPage();
            formLoginPage = this.webApp.getFormLoginPage();

            if (formErrorPage == null || formErrorPage.trim().length() == 0) {
                addError(
                        LogKind.MissingFormErrorPage,
                        "Web application \"" + name + "\":" + " Must define <form-error-page>", this.webApp);
            }

            if (formLoginPage == null || this.webApp.getFormLoginPage().trim().length() == 0) {
                addError(
                        LogKind.MissingFormLoginPage,
                        "Web application \"" + name + "\":" + " Must define <form-login-page>", this.webApp);
            }
        }
    }

    /**
     * Verifies the url-pattern of a servlet mapping.
     * @param servletMapping
     *            Servlet mapping to be checked
     */
    public void verifyServletMapping(ServletMapping servletMapping) {
        // The pattern is passed unchecked; a null pattern makes verifyUrlPattern fail on
        // toCharArray.
        verifyUrlPattern(servletMapping.getURLPattern(), servletMapping);
    }

    /**
     * Verifies a filter mapping.
     * @see #verifyServletMapping
     */
    public void verifyFilterMapping(FilterMapping filterMapping) {
        // A filter mapping may map by servlet name instead of URL, so a null pattern is skipped
        // here.
        if (filterMapping.getUrlPattern() == null) {
            // Not an URL pattern - it's useless to verify
        } else {
            verifyUrlPattern(filterMapping.getUrlPattern(), filterMapping);
        }
    }

    // Reports line feed and carriage return characters in the pattern
    protected void verifyUrlPattern(String pattern, ModelElement element) {
        char charAt;
        char[] charArray = pattern.toCharArray();

        // One error is reported per offending character, so "a\r\n" gives two errors.
        for (int i = 0; i < charArray.length; i++) {
            charAt = charArray[i];

            if (charAt == '\n' || charAt == '\r') {
                addError("Illegal character in url-pattern: '" + charAt + "'", element);
            }
        }
    }
}
