package com.obnefen.eas.api.metamodel;

public interface Tag extends com.obnefen.eas.api.metamodel.Namespace {
	public java.lang.String getBodyContent();
	public java.lang.Class getTEIClass();
	public com.obnefen.eas.api.metamodel.TagAttribute[] getTagAttributes();
	public java.lang.Class getTagClass();
	public java.lang.String getTagFilePath();
	public com.obnefen.eas.api.metamodel.TagVariable[] getTagVariables();
	public boolean isDynamicAttributesEnabled();
	public boolean isTagFile();
	public void setBodyContent(java.lang.String name);
	public void setDynamicAttributesEnabled(boolean flag);
	public void setTEIClass(java.lang.Class aClass);
	public void setTagClass(java.lang.Class aClass);
	public void setTagFile(boolean flag);
	public void setTagFilePath(java.lang.String name);
}
