package com.obnefen.eas.api.metamodel.a;

public class FilterImpl extends com.obnefen.eas.api.metamodel.a.b implements com.obnefen.eas.api.metamodel.Filter {
	protected java.lang.String displayName;
	protected java.lang.Class filterClass;
	protected java.lang.String icon;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}
	public java.lang.Class getFilterClass() {
		return filterClass;
	}
	public void setDisplayName(java.lang.String value) {
		this.displayName = value;
	}
	public void setFilterClass(java.lang.Class value) {
		this.filterClass = value;
	}
	public void setIcon(java.lang.String value) {
		this.icon = value;
	}
}
