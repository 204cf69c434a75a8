package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.Tag;
import com.obnefen.eas.api.metamodel.TagAttribute;
import com.obnefen.eas.api.metamodel.TagVariable;
import com.obnefen.eas.api.metamodel.TypePredicate;

/**
 * Default implementation of Tag.
 */
public class TagImpl extends b implements Tag {
	protected String bodyContent;
	protected boolean dynamicAttributesEnabled;
	protected Class tEIClass;
	protected Class tagClass;
	protected boolean tagFile;
	protected String tagFilePath;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public Class getTEIClass() {
		return tEIClass;
	}

	public TagAttribute[] getTagAttributes() {
		return (TagAttribute[]) selectModelElements(new TypePredicate(TagAttribute.class), new TagAttribute[0]);
	}

	public Class getTagClass() {
		return tagClass;
	}

	public String getTagFilePath() {
		return tagFilePath;
	}

	public TagVariable[] getTagVariables() {
		return (TagVariable[]) selectModelElements(new TypePredicate(TagVariable.class), new TagVariable[0]);
	}

	public boolean isDynamicAttributesEnabled() {
		return dynamicAttributesEnabled;
	}

	public boolean isTagFile() {
		return tagFile;
	}

	public void setBodyContent(String value) {
		this.bodyContent = value;
	}

	public void setDynamicAttributesEnabled(boolean value) {
		this.dynamicAttributesEnabled = value;
	}

	public void setTEIClass(Class value) {
		this.tEIClass = value;
	}

	public void setTagClass(Class value) {
		this.tagClass = value;
	}

	public void setTagFile(boolean value) {
		this.tagFile = value;
	}

	public void setTagFilePath(String value) {
		this.tagFilePath = value;
	}
}
