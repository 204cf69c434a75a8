/*
 * Declares a custom tag as a namespace that exposes its attributes and variables as arrays. A tag
 * class, a TEI class, a tag-file flag and a tag-file path can all be set, together with the body
 * content and whether dynamic attributes are enabled.
 */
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

	public void setBodyContent(String value);

	public void setDynamicAttributesEnabled(boolean value);

	public void setTEIClass(Class value);

	public void setTagClass(Class value);

	public void setTagFile(boolean value);

	public void setTagFilePath(String value);
}
