package com.obnefen.eas.api.metamodel;

/**
 * A JSPComponent is a WebComponent generated from JSPs.
 * @see WebComponent
 */
public interface JSPComponent extends WebComponent {
  /**
   * Sets the filename of the JSP associated with this component. The filename
   * is specified relative to the docbase and starts with '/' Example: /foo.jsp
   */
  public void setJSPFilename(String filename);

  /**
   * Returns the filename of the JSP associated with this component. The
   * filename is specified relative to the docbase and starts with '/' Example:
   * /foo.jsp
   */
  public String getJSPFilename();


  /**
   * 
   * Mangles the given jsp filename into a class name and returns it.
   */
  public String mangleClassName(String jspFile);

}
