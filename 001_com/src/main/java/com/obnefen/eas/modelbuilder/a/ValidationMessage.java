/*
 * Holds one verifier message: its LogKind, its text and the model element it concerns. Quick-fix
 * queries are passed on to the LogKind.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.ModelElement;

public class ValidationMessage implements Comparable {

	private LogKind id;
	private String errorText;
	private ModelElement modelElement;

	public ValidationMessage(LogKind _id, String _errorText, ModelElement _modelElement) {
		id = _id;
		errorText = _errorText;
		modelElement = _modelElement;
	}
	
	/**
	 * Orders by text alone, so sorting is alphabetical and two messages with equal text compare as
	 * 0 whatever their kind or element.
	 */
	public int compareTo(Object o) {
		return errorText.compareTo(((ValidationMessage)o).errorText);
	}

	public String getText() {
		return errorText;
	}
	
	public String toString() {
		return getText();
	}
	
	public boolean isType(LogKind other) {
		return other.equals(id);
	}

	public int getErrorId() {
		return id.getId();
	}
	
	public ModelElement getModelElement() {
		return modelElement;
	}
	
	public boolean hasQuickFix() {
		return id.hasQuickFix();
	}
	
	public String getQuickFixDescription() {
		return id.getQuickFixDescription();
	}
	
	public void quickFix(Object[] args) {
		id.quickFix(args);
	}
}
