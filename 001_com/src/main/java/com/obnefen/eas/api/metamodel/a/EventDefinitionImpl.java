/*
 * Holds a single event class with no checks, and visiting reaches only this element.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EventDefinition;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of EventDefinition.
 */
public class EventDefinitionImpl extends a implements EventDefinition {
	protected Class eventClass;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void setEventClass(Class eventClass) {
		this.eventClass = eventClass;
	}

	public Class getEventClass() {
		return eventClass;
	}
}
