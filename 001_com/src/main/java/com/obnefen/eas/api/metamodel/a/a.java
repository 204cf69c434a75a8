package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Namespace;

import java.util.HashMap;

/**
 * Base implementation of <CODE>ModelElement</CODE>: holds the name, the
 * description and the owning namespace.
 */
public abstract class a implements ModelElement {

	protected String name;

	protected String description;

	/**
	 * Descriptions by language; created with the first one.
	 */
	protected HashMap descriptions;

	protected Namespace owner;

	/**
	 * Cache of the qualified name; cleared whenever the name or the owner changes.
	 */
	protected String qualifiedName;

	protected boolean error;

	protected boolean warning;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		qualifiedName = null;
	}

	public Namespace getOwner() {
		return owner;
	}

	public void setOwner(Namespace owner) {
		this.owner = owner;
		qualifiedName = null;
	}

	/**
	 * The owner's qualified name and this element's name joined by "/"; a
	 * top-level element answers its plain name.
	 */
	public String getQualifiedName() {
		if (qualifiedName == null) {
			if (owner == null)
				qualifiedName = name;
			else
				qualifiedName = new StringBuffer().append(owner.getQualifiedName())
						.append("/").append(name).toString();
		}
		return qualifiedName;
	}

	/**
	 * The description set without a language, else the one given for the
	 * empty language.
	 */
	public String getDescription() {
		if (description == null && descriptions != null)
			return (String) descriptions.get("");
		return description;
	}

	public String getDescription(String lang) {
		return descriptions == null ? null : (String) descriptions.get(lang);
	}

	public void setDescription(String lang, String description) {
		if (descriptions == null)
			descriptions = new HashMap();
		descriptions.put(lang, description);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public boolean hasError() {
		return error;
	}

	public void setWarning(boolean warning) {
		this.warning = warning;
	}

	public boolean hasWarning() {
		return warning;
	}

	public String toString() {
		return getClass().getName() + "[" + getQualifiedName() + "]";
	}
}
