package com.obnefen.eas.api.metamodel.a;

public class EventDefinitionImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.EventDefinition {
	protected java.lang.Class eventClass;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public void setEventClass(java.lang.Class value) {
		this.eventClass = value;
	}
}
