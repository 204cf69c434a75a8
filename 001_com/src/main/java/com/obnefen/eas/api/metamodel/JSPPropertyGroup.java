/*
 * Holds the settings for JSP pages that match one URL pattern: page encoding, whether EL and
 * scripting are disabled, the prelude and coda arrays, and a forced input type.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The jsp property group element of the deployment model.
 */
public interface JSPPropertyGroup extends ModelElement {

	public String[] getCodas();

	public String getForcedInputType();

	public String getPageEncoding();

	public String[] getPreludes();

	public String getURLPattern();

	public boolean isELDisabled();

	public boolean isScriptingDisabled();

	public void setCodas(String[] codas);

	public void setELDisabled(boolean elDisabled);

	public void setForcedInputType(String forcedInputType);

	public void setPageEncoding(String pageEncoding);

	public void setPreludes(String[] preludes);

	public void setScriptingDisabled(boolean scriptingDisabled);

	public void setURLPattern(String urlPattern);
}
