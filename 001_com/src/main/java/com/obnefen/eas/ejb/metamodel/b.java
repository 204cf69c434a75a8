package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.a.SecurityRoleImpl;

import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

/**
 * Security role of an EJB jar, able to tell whether an authenticated subject is in it: the subject
 * is in the role when one of its principals has one of the role's principal names.
 */
public class b extends SecurityRoleImpl
{
	public boolean isSubjectInRole(Subject subject) {
		if (subject == null) {
			return false;
		}
		String[] principalNames = getPrincipalNames();

		for (Iterator i = subject.getPrincipals().iterator(); i.hasNext();) {
			String name = ((Principal) i.next()).getName();

			for (int j = 0; j < principalNames.length; j++) {
				if (principalNames[j].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}
}
