package com.obnefen.eas.api.metamodel.a;

public class TagImpl extends com.obnefen.eas.api.metamodel.a.b implements com.obnefen.eas.api.metamodel.Tag {
	protected java.lang.String bodyContent;
	protected boolean dynamicAttributesEnabled;
	protected java.lang.Class tEIClass;
	protected java.lang.Class tagClass;
	protected boolean tagFile;
	protected java.lang.String tagFilePath;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public java.lang.String getBodyContent() {
		return bodyContent;
	}
	public java.lang.Class getTEIClass() {
		return tEIClass;
	}
	public com.obnefen.eas.api.metamodel.TagAttribute[] getTagAttributes() {
		return (com.obnefen.eas.api.metamodel.TagAttribute[]) selectModelElements(new com.obnefen.eas.api.metamodel.TypePredicate(com.obnefen.eas.api.metamodel.TagAttribute.class), new com.obnefen.eas.api.metamodel.TagAttribute[0]);
	}
	public java.lang.Class getTagClass() {
		return tagClass;
	}
	public java.lang.String getTagFilePath() {
		return tagFilePath;
	}
	public com.obnefen.eas.api.metamodel.TagVariable[] getTagVariables() {
		return (com.obnefen.eas.api.metamodel.TagVariable[]) selectModelElements(new com.obnefen.eas.api.metamodel.TypePredicate(com.obnefen.eas.api.metamodel.TagVariable.class), new com.obnefen.eas.api.metamodel.TagVariable[0]);
	}
	public boolean isDynamicAttributesEnabled() {
		return dynamicAttributesEnabled;
	}
	public boolean isTagFile() {
		return tagFile;
	}
	public void setBodyContent(java.lang.String value) {
		this.bodyContent = value;
	}
	public void setDynamicAttributesEnabled(boolean value) {
		this.dynamicAttributesEnabled = value;
	}
	public void setTEIClass(java.lang.Class value) {
		this.tEIClass = value;
	}
	public void setTagClass(java.lang.Class value) {
		this.tagClass = value;
	}
	public void setTagFile(boolean value) {
		this.tagFile = value;
	}
	public void setTagFilePath(java.lang.String value) {
		this.tagFilePath = value;
	}
}
