package com.obnefen.eas.api.comm;

/**
 * Implemented by b classes capable of serving WWW requests.
 */
public interface WebRequest extends b
{
 // First the request itself:
 String getMethod();
 String getURI();
 void setProtocol(String s);
 String getProtocol();
 // Then the headers:
 com.obnefen.util.b_2[] getHeaderLines();
 // And then the body:
 javax.servlet.ServletInputStream getServletInputStream();
 // Web application and exception information:
 void setWebApplication(com.obnefen.eas.api.metamodel.WebConApplication webApplication);
 com.obnefen.eas.api.metamodel.WebConApplication getWebApplication();
 /**
  * Lets request handling record user and system failures on the request itself.
  */
 void setUserException(Throwable t);
 Throwable getUserException();
 void setSystemException(Throwable t);
 Throwable getSystemException();
 // Information about the server:
 String getServerName();
 int getServerPort();
 String getDefaultHost();

 /**
  * Servlet views of this same request and its response.
  */
 javax.servlet.http.HttpServletRequest getRequest();
 javax.servlet.http.HttpServletResponse getResponse();

 /**
  * The underlying connection socket of the request.
  */
 java.net.Socket getSocket();

 /**
  * Role and principal checks apply to the caller of this request.
  */
 boolean isUserInRole(String roleName);
 java.security.Principal getUserPrincipal();

 com.obnefen.eas.api.metamodel.WebComponent getWebComponent();
 String getScheme();
}
