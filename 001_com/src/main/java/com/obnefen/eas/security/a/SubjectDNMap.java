package com.obnefen.eas.security.a;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Splits a certificate's subject distinguished name into its attributes.
 */
public class SubjectDNMap
{
	/**
	 * The attributes of the name, keyed by their type in lower case ("cn", "ou", ...); of a
	 * type that occurs more than once the most specific value is kept. A name that cannot be
	 * parsed gives an empty map.
	 */
	public static Map getSubjectDNMap(String subjectDN)
	{
		Map map = new HashMap();
		try
		{
			// LdapName lists the RDNs from the least specific to the most specific.
			for (Iterator it = new LdapName(subjectDN).getRdns().iterator(); it.hasNext();)
			{
				Rdn rdn = (Rdn) it.next();
				map.put(rdn.getType().toLowerCase(), String.valueOf(rdn.getValue()));
			}
		}
		catch (InvalidNameException e)
		{
			a.log.warn("Unable to parse subject " + subjectDN, e);
		}
		return map;
	}
}
