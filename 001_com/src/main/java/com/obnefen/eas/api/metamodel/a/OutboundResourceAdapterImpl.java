/*
 * Holds the outbound side of a resource adapter. The transaction support level and the
 * reauthentication flag are fields. Security permissions, authentication mechanisms and connection
 * definitions are gathered from the element's children by type. Each type is resolved by name on
 * first use and cached in a static field of this class, separate from the same-named caches in
 * other classes. Visits reach this element before its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.AuthenticationMechanism;
import com.obnefen.eas.api.metamodel.ConnectionDefinition;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.OutboundResourceAdapter;
import com.obnefen.eas.api.metamodel.SecurityPermission;
import com.obnefen.eas.api.metamodel.TypePredicate;

public class OutboundResourceAdapterImpl extends b implements OutboundResourceAdapter {
    protected String transactionSupportLevel;
    protected boolean reauthenticationSupport;

    /**
     * Null until the first getter that needs each class resolves it.
     */
    static Class securityPermissionClass;
    static Class authenticationMechanismClass;
    static Class connectionDefinitionClass;

    public void accept(MetaModelVisitor v) {
        v.visit(this);
        visitChildren(v);
    }

    public void setTransactionSupportLevel(String transactionSupportLevel) {
        // Null is stored as null. Any other value is interned, so equal level strings become one
        // shared object and an == test against a literal with the same text succeeds.
        if (transactionSupportLevel == null) {
            this.transactionSupportLevel = null;
        } else {
            this.transactionSupportLevel = transactionSupportLevel.intern();
        }
    }

    public String getTransactionSupportLevel() {
        return transactionSupportLevel;
    }

    public void setReauthenticationSupport(boolean reauthenticationSupport) {
        this.reauthenticationSupport = reauthenticationSupport;
    }

    public boolean getReauthenticationSupport() {
        return reauthenticationSupport;
    }

    /**
     * Searches only this adapter's own children, anew on each call.
     */
    public SecurityPermission[] getSecurityPermissions() {
        Class klas = securityPermissionClass;
        if (klas == null) {
            try {
                klas = Class.forName("com.obnefen.eas.api.metamodel.SecurityPermission");
            } catch (ClassNotFoundException ex) {
                // A missing interface is rethrown as NoClassDefFoundError carrying the original
                // message.
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            securityPermissionClass = klas;
        }

        return (SecurityPermission[]) selectModelElements(new TypePredicate(klas), new SecurityPermission[0]);
    }

    public AuthenticationMechanism[] getAuthenticationMechanisms() {
        Class klas = authenticationMechanismClass;
        if (klas == null) {
            try {
                klas = Class.forName("com.obnefen.eas.api.metamodel.AuthenticationMechanism");
            } catch (ClassNotFoundException ex) {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            authenticationMechanismClass = klas;
        }

        // No result is kept; every call filters the children again.
        return (AuthenticationMechanism[]) selectModelElements(new TypePredicate(klas), new AuthenticationMechanism[0]);
    }

    public ConnectionDefinition[] getConnectionDefinitions() {
        Class klas = connectionDefinitionClass;
        if (klas == null) {
            try {
                klas = Class.forName("com.obnefen.eas.api.metamodel.ConnectionDefinition");
            } catch (ClassNotFoundException ex) {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            connectionDefinitionClass = klas;
        }

        // Same per-call search, for connection definitions.
        return (ConnectionDefinition[]) selectModelElements(new TypePredicate(klas), new ConnectionDefinition[0]);
    }
}
