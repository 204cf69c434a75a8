/*
 * Holds a principal class and a list of principal names, which can be appended to one at a time or
 * replaced wholesale. Visiting reaches only this element.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.SecurityRole;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Default implementation of SecurityRole.
 */
public class SecurityRoleImpl extends a implements SecurityRole {
	protected Class principalClass;
	/**
	 * Starts empty, so getPrincipalNames never returns null. Duplicates and nulls are appended
	 * without checks.
	 */
	protected ArrayList principalNamesList = new ArrayList();

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void addPrincipalName(String principalName) {
		principalNamesList.add(principalName);
	}

	public Class getPrincipalClass() {
		return principalClass;
	}

	public String[] getPrincipalNames() {
		// Returns a fresh copy on each call.
		return (String[]) principalNamesList.toArray(new String[principalNamesList.size()]);
	}

	public void setPrincipalClass(Class principalClass) {
		this.principalClass = principalClass;
	}

	public void setPrincipalNames(String[] principalNames) {
		// Replaces rather than merges, copying the array; a null array throws
		// NullPointerException.
		principalNamesList = new ArrayList(Arrays.asList(principalNames));
	}
}
