package com.obnefen.eas.api.metamodel;

/**
 * The tag element of the deployment model.
 */
public interface Tag extends Namespace {

	public String getBodyContent();

	public Class getTEIClass();

	public TagAttribute[] getTagAttributes();

	public Class getTagClass();

	public String getTagFilePath();

	public TagVariable[] getTagVariables();

	public boolean isDynamicAttributesEnabled();

	public boolean isTagFile();

	public void setBodyContent(String bodyContent);

	public void setDynamicAttributesEnabled(boolean dynamicAttributesEnabled);

	public void setTEIClass(Class tEIClass);

	public void setTagClass(Class tagClass);

	public void setTagFile(boolean tagFile);

	public void setTagFilePath(String tagFilePath);
}
