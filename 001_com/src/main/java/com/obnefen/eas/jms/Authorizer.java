/*
 * Records, for each destination and operation, the principals resolved from a security realm's
 * role names, and checks a JAAS Subject against them. addSecurityConstraint fills the shared
 * authorization map, and validate reads it. A destination or operation with no recorded constraint
 * is open to every caller, including a null subject. Once a constraint exists, access is granted
 * as soon as any recorded principal matches the subject, and otherwise refused with
 * JMSSecurityException.
 */
package com.obnefen.eas.jms;

import com.obnefen.eas.api.metamodel.SecurityRealm;

import java.security.Principal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSSecurityException;
import javax.security.auth.Subject;

import org.apache.log4j.Category;

class Authorizer
{
      
	static Category log = Category.getInstance(Authorizer.class.getName());
   
	JMSProviderImpl provider; 
	Authorizer(JMSProviderImpl provider) {  this.provider = provider; }
    /**
     * Maps from JmsDestination to Map (which maps from a String operation to a List of Principals)
     */
    Map authorization = new HashMap(); 
    
    /**
     * Appends to the existing list rather than replacing it, so two calls for the same destination
     * and operation grant access to the union of their roles, and duplicates are kept. An empty
     * roleNames still creates an empty list. validate then refuses every subject for that
     * operation, because its loop never runs and it falls through to the final throw.
     */
    void addSecurityConstraint(JmsDestination dest, String op, SecurityRealm realm, List roleNames)
    {
        Map opMap = (Map)authorization.get(dest);
        if (opMap == null) {
            opMap = new HashMap();
            authorization.put(dest, opMap);
        }
        
        List list = (List)opMap.get(op);
        if (list == null) {
            list = new ArrayList();
            opMap.put(op, list);
        }
        
        for (int i=0; i<roleNames.size(); i++) {
            String roleName = (String)roleNames.get(i);
            Principal princ = realm.getPrincipal(roleName);
            list.add(princ);
        }
    }
    
    void validate(JmsDestination dest, String op, Subject subject)
        throws JMSSecurityException 
    {
        Map opMap = (Map)authorization.get(dest);
        if (opMap == null)
            return; // no constraints on this destination
                
        ArrayList list = (ArrayList)opMap.get(op);
        if (list == null)
            return; // no constraints on this operation
        
        // A null subject is refused only here, after a constraint has been found. With no
        // constraint, the earlier returns let it through.
        if (subject == null)
            throw new JMSSecurityException("unauthenticated subject cannot "+op+" on "+dest.getName());
        
        for (int i=0; i<list.size(); i++) {
            Principal p = (Principal)list.get(i);
            // Principals of the type tested here decide through their own implies(subject) call.
            // Any other principal grants access only if it equals one of the subject's principals.
            if (p instanceof com.obnefen.eas.api.j.a.a) {
                if (log.isDebugEnabled())
                    log.debug("Checking if role principal "+p+" implies "+subject);                               
                if (((com.obnefen.eas.api.j.a.a)p).implies(subject)) {
                    if (log.isDebugEnabled())
                        log.debug("isUserInRole: "+p+" implies subject");
                    return;
                }
                
            } else {
                if (log.isDebugEnabled())
                    log.debug("Role "+p+" is not a PrincipalComparator");
                
                // The subject's principal set is copied into a fresh array for each recorded
                // principal that reaches this branch.
                Principal[] subprincs = new Principal[subject.getPrincipals().size()];
                subject.getPrincipals().toArray(subprincs);
                
                for (int j=0; j<subprincs.length; j++) {
                    if (log.isDebugEnabled())
                        log.debug("Comparing "+p+" to "+subprincs[j]);
                    if (p.equals(subprincs[j])) {
                        // equality implies access granted
                        if (log.isDebugEnabled())
                            log.debug("role "+p+" is in subjects principal set");
                        return;
                    }
                }
            }
        }
        
        // Reached when the list is empty or no recorded principal matched.
        throw new JMSSecurityException("subject "+subject+" cannot "+op+" on "+dest.getName());
    }
}
