package com.obnefen.eas.api.metamodel;

/**
 * A <CODE>ModelElement</CODE> is a node of the deployment meta-model. Every
 * element has a name, an optional description and belongs to at most one
 * owning <CODE>Namespace</CODE>.
 */
public interface ModelElement {

	public String getName();

	public void setName(String name);

	/**
	 * The namespace holding this element, or null for a top-level element.
	 */
	public Namespace getOwner();

	public void setOwner(Namespace owner);

	/**
	 * The name of this element prefixed with the qualified names of its owners.
	 */
	public String getQualifiedName();

	public String getDescription();

	public void setDescription(String description);

	/**
	 * The description in the given language.
	 */
	public String getDescription(String lang);

	public void setDescription(String lang, String description);

	/**
	 * Marks the element as faulty; set by the model builder's verifiers.
	 */
	public void setError(boolean error);

	public boolean hasError();

	/**
	 * Marks the element as questionable; set by the model builder's verifiers.
	 */
	public void setWarning(boolean warning);

	public boolean hasWarning();

	/**
	 * Calls the visitor's visit method for this element's type.
	 */
	public void accept(MetaModelVisitor visitor);
}
