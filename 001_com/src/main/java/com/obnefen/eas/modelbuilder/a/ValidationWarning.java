/*
 * A ValidationMessage with an ignore flag that stays false until setIgnore changes it;
 * getWarningId returns the same id as getErrorId.
 */
package com.obnefen.eas.modelbuilder.a;

import com.obnefen.eas.api.metamodel.ModelElement;

public class ValidationWarning extends ValidationMessage {

	private boolean ignore = false;
	
	public ValidationWarning(LogKind _id, String _errorText, ModelElement _modelElement) {
		super(_id, _errorText, _modelElement);
	}

	public int getWarningId() {
		return getErrorId();
	}
	
	public void setIgnore(boolean value) {
		ignore = value;
	}
	
	public boolean isIgnored() {
		return ignore;
	}
}
