package com.obnefen.eas.api.metamodel;

public interface Tag extends Namespace {

	public String getBodyContent();

	public Class getTEIClass();

	public TagAttribute[] getTagAttributes();

	public Class getTagClass();

	public String getTagFilePath();

	public TagVariable[] getTagVariables();

	public boolean isDynamicAttributesEnabled();

	public boolean isTagFile();

	public void setBodyContent(String name);

	public void setDynamicAttributesEnabled(boolean flag);

	public void setTEIClass(Class aClass);

	public void setTagClass(Class aClass);

	public void setTagFile(boolean flag);

	public void setTagFilePath(String name);
}
