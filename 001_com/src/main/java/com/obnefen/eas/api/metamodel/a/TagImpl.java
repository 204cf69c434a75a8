/*
 * Extends the namespace base b, so a tag owns child model elements as well as its own plain
 * fields. getTagAttributes and getTagVariables select among those children through
 * selectModelElements with a TypePredicate. Each passes an empty array of the wanted interface
 * type, so the result really is a TagAttribute[] or TagVariable[] and the cast holds. accept
 * visits the tag first and then each child in the order it was added.
 */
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
	protected Class teiClass;
	protected Class tagClass;
	protected boolean tagFile;
	protected String tagFilePath;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		// visitChildren iterates over a copy of the child list, so a visitor may add or remove
		// elements of this tag while it is being visited.
		visitChildren(visitor);
	}

	public String getBodyContent() {
		return bodyContent;
	}

	public Class getTEIClass() {
		return teiClass;
	}

	public TagAttribute[] getTagAttributes() {
		// Builds a fresh array on each call and keeps the order in which the children were added.
		// If no child matches, the result is an empty array rather than null.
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

	public void setBodyContent(String bodyContent) {
		this.bodyContent = bodyContent;
	}

	public void setDynamicAttributesEnabled(boolean dynamicAttributesEnabled) {
		this.dynamicAttributesEnabled = dynamicAttributesEnabled;
	}

	public void setTEIClass(Class teiClass) {
		this.teiClass = teiClass;
	}

	public void setTagClass(Class tagClass) {
		this.tagClass = tagClass;
	}

	public void setTagFile(boolean tagFile) {
		this.tagFile = tagFile;
	}

	public void setTagFilePath(String tagFilePath) {
		this.tagFilePath = tagFilePath;
	}
}
