package com.obnefen.eas.api.metamodel;

public interface JSPPropertyGroup extends ModelElement {

	public String[] getCodas();

	public String getForcedInputType();

	public String getPageEncoding();

	public String[] getPreludes();

	public String getURLPattern();

	public boolean isELDisabled();

	public boolean isScriptingDisabled();

	public void setCodas(String[] names);

	public void setELDisabled(boolean flag);

	public void setForcedInputType(String name);

	public void setPageEncoding(String name);

	public void setPreludes(String[] names);

	public void setScriptingDisabled(boolean flag);

	public void setURLPattern(String name);
}
