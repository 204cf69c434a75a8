/*
 * Describes a container-managed entity bean. Schema name, CMP version, primary-key fields and
 * persistence tuning options are plain fields. CMP fields, the table layout and the table view are
 * found among the element's children by type. Relationship roles are not children: they live in a
 * separate PolyReference, and the role lookups search only that holder. Interface Class objects
 * are resolved by name on first use and cached in static fields shared by all instances. Visits
 * reach this element before its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.cmp.TableView;
import com.obnefen.eas.api.metamodel.CMPField;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.NamePredicate;
import com.obnefen.eas.api.metamodel.PolyReference;
import com.obnefen.eas.api.metamodel.Predicate;
import com.obnefen.eas.api.metamodel.TypePredicate;

import java.lang.reflect.Method;

public class EjbCmpEntityComponentImpl extends m implements EjbCmpEntityComponent {
    protected String cmpVersion;
    protected CMPField[] primaryKey;
    protected String abstractSchemaName;
    /**
     * Each instance gets its own holder for relationship roles, kept apart from the child elements
     * that selectModelElements searches.
     */
    protected PolyReference roles = new PolyReferenceImpl();
    protected boolean primaryKeyIsSimple;
    protected Method isModifiedMethod;

    /**
     * Defaults: finder prefetch and the transaction-local cache are on, SELECT FOR UPDATE is off,
     * and read validation is "None".
     */
    protected boolean useFinderPrefetch = true;
    protected boolean useSelectForUpdate = false;
    protected boolean useTransactionLocalCache = true;
    protected String validateReads = "None";
    protected CMPField[] updateValidateFields;
    protected TableField optimisticLockField;

    /**
     * Lazily resolved interface classes, shared by every instance; null until the first getter
     * that needs one runs.
     */
    static Class cmpFieldClass;
    static Class ejbRelationshipRoleClass;
    static Class tableLayoutClass;
    static Class tableViewClass;

    public void setCMPVersion(String cmpVersion) {
        this.cmpVersion = cmpVersion;
    }

    public String getCMPVersion() {
        return cmpVersion;
    }

    /**
     * The array is kept by reference, so later changes to the caller's array show through
     * getPrimaryKey.
     */
    public void setPrimaryKey(CMPField[] primaryKey) {
        this.primaryKey = primaryKey;
    }

    public CMPField[] getPrimaryKey() {
        return primaryKey;
    }

    public void setAbstractSchemaName(String abstractSchemaName) {
        this.abstractSchemaName = abstractSchemaName;
    }

    public String getAbstractSchemaName() {
        return abstractSchemaName;
    }

    /**
     * Each call filters the children anew by the CMPField type; no result is kept.
     */
    public CMPField[] getCMPFields() {
        Class klas = cmpFieldClass;
        if (klas == null) {
            try {
                klas = Class.forName("com.obnefen.eas.api.metamodel.CMPField");
            } catch (ClassNotFoundException ex) {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            cmpFieldClass = klas;
        }

        return (CMPField[]) selectModelElements(new TypePredicate(klas), new CMPField[0]);
    }

    // MODEL ELEMENT BASED RELATIONSHIP ROLES ===========================================

    public void addEjbRelationshipRole(EjbRelationshipRole role) {
        // Roles go only into the PolyReference, not into the children, so getCMPFields and the
        // other type searches never return them.
        roles.addReferee(role);
    }

    public void setEjbRelationshipRoles(EjbRelationshipRole[] roles) {
        // Delegates to setReferees on the same holder; the holder object itself is kept.
        this.roles.setReferees(roles);
    }

    public EjbRelationshipRole[] getEjbRelationshipRoles() {
        // The typed empty array is passed so the result can be cast to EjbRelationshipRole[].
        return (EjbRelationshipRole[]) roles.getReferees(new EjbRelationshipRole[0]);
    }

    public EjbRelationshipRole getEjbRelationshipRoleNamed(final String name) {
        // NamePredicate matches the role's own name, not its field name; the method below searches
        // by field name.
        return (EjbRelationshipRole) roles.selectReferee(new NamePredicate(name));
    }

    public EjbRelationshipRole getEjbRelationshipRoleByFieldName(final String name) {
        // Matches a role whose getFieldName equals name. Name must not be null, since eval calls
        // name.equals and would throw NullPointerException on the first role it checks. A role
        // with a null field name simply does not match.
        return (EjbRelationshipRole) roles.selectReferee(new Predicate() {
            public boolean eval(Object object) {
                return object instanceof EjbRelationshipRole && name.equals(((EjbRelationshipRole)object).getFieldName());
            }

            // baseType resolves EjbRelationshipRole lazily through the shared static cache, like
            // the other getters.
            public Class baseType() {
                Class klas = ejbRelationshipRoleClass;
                if (klas == null) {
                    try {
                        klas = Class.forName("com.obnefen.eas.api.metamodel.EjbRelationshipRole");
                    } catch (ClassNotFoundException ex) {
                        throw new java.lang.NoClassDefFoundError(ex.getMessage());
                    }

                    ejbRelationshipRoleClass = klas;
                }

                return klas;
            }
        });
    }

    // OTHER ========================================================================

    public TableLayout getTableLayout() {
        // Looks up the child of type TableLayout with selectModelElement; nothing is cached per
        // instance, so each call searches again.
        Class klas = tableLayoutClass;
        if (klas == null) {
            try {
                klas = Class.forName("com.obnefen.eas.api.cmp.TableLayout");
            } catch (ClassNotFoundException ex) {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            tableLayoutClass = klas;
        }

        return (TableLayout) selectModelElement(new TypePredicate(klas));
    }

    public TableView getTableView() {
        // Same lookup pattern as getTableLayout, for TableView.
        Class klas = tableViewClass;
        if (klas == null) {
            try {
                klas = Class.forName("com.obnefen.eas.api.cmp.TableView");
            } catch (ClassNotFoundException ex) {
                throw new java.lang.NoClassDefFoundError(ex.getMessage());
            }

            tableViewClass = klas;
        }

        return (TableView) selectModelElement(new TypePredicate(klas));
    }

    // INTERNAL =====================================================================

    public void setPrimaryKeyIsSimple(boolean primaryKeyIsSimple) {
        this.primaryKeyIsSimple = primaryKeyIsSimple;
    }

    public boolean getPrimaryKeyIsSimple() {
        return primaryKeyIsSimple;
    }

    public void setIsModifiedMethod(Method isModifiedMethod) {
        this.isModifiedMethod = isModifiedMethod;
    }

    public Method getIsModifiedMethod() {
        return isModifiedMethod;
    }

    public void accept(MetaModelVisitor v) {
        v.visit(this);
        visitChildren(v);
    }

    public void setUseSelectForUpdate(boolean useSelectForUpdate) {
        this.useSelectForUpdate = useSelectForUpdate;
    }

    public boolean getUseSelectForUpdate() {
        return useSelectForUpdate;
    }

    public void setUseFinderPrefetch(boolean useFinderPrefetch) {
        this.useFinderPrefetch = useFinderPrefetch;
    }

    public boolean getUseFinderPrefetch() {
        return useFinderPrefetch;
    }

    /**
     * The property name differs from the field name; both refer to useTransactionLocalCache.
     */
    public void setUseTransactionLocalDataCache(boolean useTransactionLocalCache) {
        this.useTransactionLocalCache = useTransactionLocalCache;
    }

    public boolean getUseTransactionLocalDataCache() {
        return useTransactionLocalCache;
    }

    /**
       * Sets the type of validation based on field comparison
       * with values in database 
       * 				
       * @param mode The validation mode ("None", "All" or "Cached")
       */

    public void setValidateReads(String mode) {
        // Known modes are matched case-insensitively and stored in one spelling, so "cached"
        // becomes "Cached". Null resets the mode to "None". Any other string, such as "Some", is
        // ignored and the previous mode stays.
        if (mode == null) {
            validateReads = "None";
        } else if ("None".equalsIgnoreCase(mode)) {
            validateReads = "None";
        } else if ("All".equalsIgnoreCase(mode)) {
            validateReads = "All";
        } else if ("Cached".equalsIgnoreCase(mode)) {
            validateReads = "Cached";
        }
    }

    public String getValidateReads() {
        return validateReads;
    }

    /**
       * Gets the CMP fields to be validated in an UPDATE statement
       * when optimistic validation is configured
       */

    public CMPField[] getUpdateValidateFields() {
        // Returns the stored array itself, which is null if it was never set.
        return updateValidateFields;
    }

    public void setUpdateValidateFields(CMPField[] updateValidateFields) {
        this.updateValidateFields = updateValidateFields;
    }

    /**
       * Sets the table field to use
       *                  for optimistic (ejbStore-time) validation.
       * 
       * @param optimisticLockField The table field
       */

    public void setOptimisticLockField(TableField optimisticLockField) {
        // Stored as given; null is accepted.
        this.optimisticLockField = optimisticLockField;
    }

    public TableField getOptimisticLockField() {
        return optimisticLockField;
    }
}
