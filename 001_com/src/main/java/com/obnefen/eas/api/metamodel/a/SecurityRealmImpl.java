package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.SecurityRealm;

import java.io.Serializable;
import java.security.Principal;

/**
 * Default implementation of SecurityRealm.
 */
public class SecurityRealmImpl extends a implements SecurityRealm {

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public Principal getPrincipal(String value) {
		return new RolePrincipal(value);
	}

	/**
	 * The principal standing for a role of the realm; principals are equal when their names are.
	 */
	protected static class RolePrincipal implements Principal, Serializable {
		protected String name;

		protected RolePrincipal(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public boolean equals(Object o) {
			return o instanceof RolePrincipal && name.equals(((RolePrincipal) o).name);
		}

		public int hashCode() {
			return name.hashCode();
		}

		public String toString() {
			return name;
		}
	}
}
