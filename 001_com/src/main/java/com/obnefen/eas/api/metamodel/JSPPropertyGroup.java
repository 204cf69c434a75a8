package com.obnefen.eas.api.metamodel;

public interface JSPPropertyGroup extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String[] getCodas();
	public java.lang.String getForcedInputType();
	public java.lang.String getPageEncoding();
	public java.lang.String[] getPreludes();
	public java.lang.String getURLPattern();
	public boolean isELDisabled();
	public boolean isScriptingDisabled();
	public void setCodas(java.lang.String[] names);
	public void setELDisabled(boolean flag);
	public void setPageEncoding(java.lang.String name);
	public void setPreludes(java.lang.String[] names);
	public void setScriptingDisabled(boolean flag);
	public void setURLPattern(java.lang.String name);
}
