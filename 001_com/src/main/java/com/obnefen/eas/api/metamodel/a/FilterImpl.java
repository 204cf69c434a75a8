/*
 * Describes a filter by its class, display name and icon. Getters return what was last set, null
 * before that. Visiting reaches this element and then its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.Filter;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of Filter.
 */
public class FilterImpl extends b implements Filter {
	protected String displayName;
	protected Class filterClass;
	protected String icon;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public Class getFilterClass() {
		return filterClass;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setFilterClass(Class filterClass) {
		this.filterClass = filterClass;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getIcon() {
		return icon;
	}
}
