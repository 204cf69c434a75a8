/*
 * A web security constraint. Its display name and transport guarantee sit in fields, while its
 * auth constraint and web resource collections are selected from its children by type. Visiting
 * reaches this element before those children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebResourceCollection;

/**
 * Default implementation of SecurityConstraint.
 */
public class SecurityConstraintImpl extends b implements SecurityConstraint {
	protected String displayName;
	protected String transportGuarantee;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public AuthConstraint getAuthConstraint() {
		// Selected by type among the children rather than held in a field.
		return (AuthConstraint) selectModelElement(new TypePredicate(AuthConstraint.class));
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getTransportGuarantee() {
		return transportGuarantee;
	}

	public WebResourceCollection[] getWebResourceCollections() {
		// Returns every child of the collection type, however many were added.
		return (WebResourceCollection[]) selectModelElements(new TypePredicate(WebResourceCollection.class), new WebResourceCollection[0]);
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setTransportGuarantee(String transportGuarantee) {
		this.transportGuarantee = transportGuarantee;
	}
}
