/*
 * Maps a two-sided entity relationship onto a junction table in which each row pairs one key value
 * from each side. init runs once and reads the junction table view and its two table keys. It
 * orders the relationship roles to match those keys and builds one role representation per side.
 * getRoleRepFor hands those representations out and calls init first; the other methods take them
 * back and use keyForRole and other to find each side's key. connect inserts a combined row, the
 * disconnect methods delete rows, reassign moves links from one key value to another, and iterator
 * and count query one side's rows, with SQLException rethrown as EJBException.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.cmp.TableField;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.cmp.TableLayout;
import com.obnefen.eas.api.cmp.TableView;
import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.Namespace;
import com.obnefen.eas.ejb.api.MOP;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;

import org.apache.log4j.Category;

/**
 * General Junction table implementation.
 */
public class x extends com.obnefen.eas.api.cmp.a.JXTableRelationRepImpl implements RelationManager 
{
    private final static Category log = Category.getInstance(x.class);

    /**
     * Slot i holds the representation of the role whose key is tableKeys[i]; only init fills it,
     * and keyForRole and other match by identity against these two slots.
     */
    RoleRep[] roleReps = new RoleRep[2];
    boolean initialized = false;

    TableView jxTable;
    TableKey[] tableKeys;
    /**
     * Joins both table keys so that one junction row can be inserted or deleted by the values of
     * both sides together.
     */
    CombinedKey combinedKey;

    public void init() 
    {
        if(this.initialized) { return; }
        // The flag is set before the setup runs, so a nested call to init during setup returns at
        // once instead of building the representations again.
        this.initialized = true;

        // Every select, insert, delete and count in this class runs against this one view.
        this.jxTable = getJunctionTable().getTableView();
        this.tableKeys = getTableKeys();
        this.combinedKey = new CombinedKey(tableKeys[0], tableKeys[1]);

        // Set up role representations.

        EjbRelationshipRole[] roles = getRelation().getEjbRelationshipRoles();

        // Correct if we have gotten the roles in the opposite order.

        if(    (roles[0].getRoleSource().getTableLayout() == this.tableKeys[1].getTargetTable())
            && (roles[1].getRoleSource().getTableLayout() == this.tableKeys[0].getTargetTable()) ) 
        {
            // The swap happens only when both roles match the keys in reverse; if just one of them
            // matches, the roles keep the order the relation returned.
            EjbRelationshipRole tmp = roles[0];
            roles[0] = roles[1];
            roles[1] = tmp;
        }

        // Build.

        for(int i = 0; i < roles.length; ++i) 
        {
            // idx2 is the index of the opposite role.
            int idx2 = (i == 0 ? 1 : 0);

            // A side's kind depends on the opposite role's multiplicity: if role 1 is many and
            // role 0 is not, slot 0 gets a MultiRoleRep because side 0 reaches many rows, and slot
            // 1 gets a MonoRoleRep.
            if(EjbRelationshipRole.MULTIPLICITY_MANY.equals(roles[idx2].getMultiplicity())) 
            {
                this.roleReps[i] = new MultiRoleRep(this, roles[i]);
            } 
            else 
            {
                this.roleReps[i] = new MonoRoleRep(this, roles[i]);
            }
        }
    }

    /**
     * Any argument other than roleReps[0], including null or a foreign representation, yields
     * roleReps[0].
     */
    private final RoleRep other(RoleRep roleRep) {
        return (roleRep == this.roleReps[0] ? this.roleReps[1] : this.roleReps[0]);
    }

    /**
     * Compares by identity after init; for an unknown role it logs an error and returns null, so
     * the casting callers below also return null.
     */
    private final RoleRep getRoleRepFor(EjbRelationshipRole relationshipRole) {
        this.init();
        if(this.roleReps[0].role == relationshipRole)
            return this.roleReps[0];
        else if(this.roleReps[1].role == relationshipRole)
            return this.roleReps[1];
        else
            log.error("Unknown role: " + relationshipRole);
        return null;
    }

    /**
     * The representation for this role must be a MultiCMRView or the cast fails.
     */
    public MultiCMRView getMultiView(EjbRelationshipRole relationshipRole) {
        return (MultiCMRView)getRoleRepFor(relationshipRole);
    }

    public SingleCMRView getMonoView(EjbRelationshipRole relationshipRole) {
        return (SingleCMRView)getRoleRepFor(relationshipRole);
    }

    public Collection getCollectionView(RoleRep relationshipRoleRep, KeyValue keyValue) {
        return new o((MultiCMRView)relationshipRoleRep, keyValue);
    }

    public Set getSetView(RoleRep relationshipRoleRep, KeyValue keyValue) {
        return new SetView((MultiCMRView)relationshipRoleRep, keyValue);
    }

    /**
     * Unlike other, this method rejects any representation that is not one of the two slots, null
     * included.
     */
    protected TableKey keyForRole(RoleRep relationshipRoleRep) {
        if(relationshipRoleRep == this.roleReps[0])
            return this.tableKeys[0];
        else if(relationshipRoleRep == this.roleReps[1])
            return this.tableKeys[1];
        else
            throw new IllegalArgumentException("Unexpected RelationshipRoleRep: " + relationshipRoleRep);
    }

    /**
     * from and to are key values on the same side. All existing rows of to are removed, then each
     * partner linked to from is linked to to as well. The rows of from stay. Example: with rows
     * (A,X), (A,Y) and (B,Z), reassign from A to B deletes (B,Z), then inserts (B,X) and (B,Y).
     */
    public void reassign(RoleRep roleRep, KeyValue from, KeyValue to) {
        if(log.isDebugEnabled()) { log.debug("reassign, old: " + from + ", new: " + to); }

        // Avoid meaningless reassignments.

        if(from.equals(to)) {
            if(log.isDebugEnabled()) { log.debug("Ignoring meaningless reassignment"); }
            // Returning early matters: with from equal to to, the disconnect below would delete
            // the very rows the select then looks for, and every link would be lost.
            return;
        }

        // Disconnect the target-role-value for all connected source-role-values.

        disconnect(roleRep, to);

        // Build new connection for each source-role-value with target-role-value.

        TableKey key = keyForRole(roleRep);   // key to search for
        TableKey destKey = keyForRole(this.other(roleRep));  // key to search in
        // Rebinds the incoming value to this side's junction key, so the select matches the
        // junction columns.
        KeyValue sKeyVal = key.createKeyValue(from);
        try {
            // Reads only the partner-side columns of each junction row whose key for this side
            // equals from.
            Iterator destIt = jxTable.prepareSelect(key, destKey.getFieldIndices()).call(sKeyVal).iterator();
            while(destIt.hasNext()) {
                Object[] row = (Object[])destIt.next();
                KeyValue oldTKeyVal = destKey.createKeyValue(row);
                // Passes false because connect throws when its disconnect flag is true.
                connect(roleRep, to, oldTKeyVal, false);
            }
        } catch(SQLException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Inserts exactly one junction row pairing from on this side with to on the other side; a true
     * disconnect flag is rejected before any database work.
     */
    public void connect(RoleRep roleRep, KeyValue from, KeyValue to, boolean disconnect) {
        if(log.isDebugEnabled()) {
            log.debug("connect, source: " + from + ", destination: " + to);
        }
        if(disconnect)
            throw new UnsupportedOperationException("Disconnect flag not supported");

        KeyValue sKeyValue = keyForRole(roleRep).createKeyValue(from);
        KeyValue tKeyValue = keyForRole(this.other(roleRep)).createKeyValue(to);
        // combinedKey places the values of key1 first, whatever the order of its arguments.
        KeyValue combinedKeyVal = combinedKey.createKeyValue(sKeyValue, tKeyValue);

        int[] indices = combinedKey.getFieldIndices();
        Object[] values = combinedKeyVal.getFieldValues();
        try {
            this.jxTable.prepareInsert(indices).call(values);
        } catch(SQLException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Deletes the one row that pairs from with to. It returns true only when exactly one row went;
     * zero rows give false, and more than one is logged as an error and also gives false.
     */
    public boolean disconnect(RoleRep roleRep, KeyValue from, KeyValue to) {
        if(log.isDebugEnabled()) {
            log.debug("disconnect, source: " + from + ", destination: " + to);
        }

        KeyValue sKeyValue = keyForRole(roleRep).createKeyValue(from);
        KeyValue tKeyValue = keyForRole(this.other(roleRep)).createKeyValue(to);
        KeyValue combinedKeyVal = combinedKey.createKeyValue(sKeyValue, tKeyValue);
        
		try {
		    // The combined key is the match condition, and the empty index array is passed because
		    // no columns are read back.
		    int rc = this.jxTable.prepareDelete(combinedKey, EMPTY_INT_ARRAY).call(combinedKeyVal).count();
		    if(rc > 1) log.error("Unexpected row count: " + rc);
		    return (rc == 1);
		} catch(SQLException e) {
		    throw new EJBException(e);
		}
    }

    /**
     * Deletes every junction row whose key on this side equals keyValue; the number of rows
     * deleted is not checked.
     */
    public void disconnect(RoleRep relationshipRoleRep, KeyValue keyValue) {
        if(log.isDebugEnabled()) {
            log.debug("disconnect, source: " + keyValue);
        }
        TableKey key = keyForRole(relationshipRoleRep);
        KeyValue from = key.createKeyValue(keyValue);
        try {
            this.jxTable.prepareDelete(key, EMPTY_INT_ARRAY).call(from);
        } catch(SQLException e) {
            throw new EJBException(e);
        }
    }

    public Object getDestination(RoleRep relationshipRoleRep, KeyValue keyValue) {
        if(log.isDebugEnabled()) {
            log.debug("getDestination, source: " + keyValue);
		}
		throw new UnsupportedOperationException("getDestination");
	}

    /**
     * Selects the partner keys of keyValue's rows and turns each into an entity of the other
     * side's component only as next is called; remove is not supported.
     */
    public Iterator iterator(RoleRep relationshipRoleRep, KeyValue keyValue) {
        if(log.isDebugEnabled()) {
            log.debug("iterator, source: " + keyValue);
		}
		TableKey key = keyForRole(relationshipRoleRep);
        final TableKey destKey = keyForRole(this.other(relationshipRoleRep));
        final EjbCmpEntityComponent destComp = this.other(relationshipRoleRep).component;
		KeyValue from = key.createKeyValue(keyValue);
        try {
        final Iterator it = this.jxTable.prepareSelect(key, destKey.getFieldIndices()).call(from).iterator();
        return new Iterator() {
                public boolean hasNext() { return it.hasNext(); }
                public Object next() {
                    try {
                        Object[] row = (Object[])it.next();
                        KeyValue to = destKey.createKeyValue(row);
                        // key2obj returns null when stub creation fails, so next can yield null;
                        // any thrown exception is wrapped in EJBException.
                        return key2obj(destComp, to);
                    } catch(Exception e) {
                        throw new EJBException(e);
                    }
                }
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        } catch(SQLException e) {
            throw new EJBException(e);
        }
	}

    public int count(RoleRep relationshipRoleRep, KeyValue keyValue) {
        if(log.isDebugEnabled()) {
            log.debug("count, source: " + keyValue);
        }
        KeyValue from = keyForRole(relationshipRoleRep).createKeyValue(keyValue);
        try {
            // from.getKey() is this side's junction key, so this counts the junction rows for
            // keyValue on this side.
            int ret = this.jxTable.prepareCount(from.getKey()).call(from).count();
            if(log.isDebugEnabled()) {
                log.debug("Count: " + ret);
            }
            return ret;
        } catch(SQLException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Gets the current invocation and asks its MOP for an instance id built from the key's primary
     * key, then for a local stub inside the invocation's transaction. If stub creation fails, the
     * error is logged, a CreateException is recorded on the invocation, and null is returned
     * instead of being thrown.
     */
    Object key2obj(EjbCmpEntityComponent component, KeyValue keyValue) throws Exception {
        com.obnefen.eas.ejb.api.c currentInvocation = (com.obnefen.eas.ejb.api.c)com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.get();
        MOP mop = currentInvocation.getMOP();
        com.obnefen.eas.ejb.api.b id = mop.createEntityInstanceID((com.obnefen.eas.ejb.metamodel.CMPEntityComponent)component, keyValue.toPrimaryKey());
        Object bean = null;
        if (log.isDebugEnabled()){
            log.debug("creating local stub");
        }
        try {
            bean = mop.createLocalStub(id, component.getLocalInterfaceClass(), currentInvocation.getTransaction());
        } catch (Exception e) {
            log.error("Unable to create local-stub for " + component.getName(),e);
            currentInvocation.setSystemException(new CreateException("Unable to create local-stub for "+component.getName()+": "+e.getMessage()));
        }
        return bean;
    }

    /**
     * Shared empty index list handed to prepareDelete where no result columns are needed.
     */
    private static final int[] EMPTY_INT_ARRAY = new int[] {};

    /**
     * A TableKey made of two keys. Its field indices are key1's followed by key2's. Only the index
     * list, the field count, the error and warning flags and the two-argument createKeyValue work;
     * the other members throw UnsupportedOperationException.
     */
    static class CombinedKey implements TableKey 
    {
        TableKey key1;
        TableKey key2;
        int[] fieldIndices;
        boolean error;
        boolean warning;

        CombinedKey(TableKey key1, TableKey key2) {
            this.key1 = key1;
            this.key2 = key2;
            int[] ind1 = key1.getFieldIndices();
            int[] ind2 = key2.getFieldIndices();
            // Example: key1 indices {0} and key2 indices {1, 2} give fieldIndices {0, 1, 2}.
            fieldIndices = new int[ind1.length + ind2.length];
            System.arraycopy(ind1, 0, fieldIndices, 0, ind1.length);
            System.arraycopy(ind2, 0, fieldIndices, ind1.length, ind2.length);
        }

        /**
         * Orders the two values by key identity, not by argument position. If keyVal1 belongs to
         * key2, it is treated as the second value; for example, values {X} for key2 and {A} for
         * key1 give vals {A, X}. The returned value exposes vals directly.
         */
        KeyValue createKeyValue(final KeyValue keyVal1, final KeyValue keyVal2) {
            final Object[] vals = new Object[fieldIndices.length];
            Object[] vals1;
            Object[] vals2;
            // Any keyVal1 whose key is not key1 goes to the second branch, so the arguments are
            // treated as swapped.
            if(keyVal1.getKey() == key1) {
                vals1 = keyVal1.getFieldValues();
                vals2 = keyVal2.getFieldValues();
            } else {
                vals1 = keyVal2.getFieldValues();
                vals2 = keyVal1.getFieldValues();
            }
            System.arraycopy(vals1, 0, vals, 0, vals1.length);
            System.arraycopy(vals2, 0, vals, vals1.length, vals2.length);
            return new KeyValue() {
                    public TableKey getKey() {
                        return CombinedKey.this;
                    }
                    // A pairing of two keys has no single primary key object.
                    public Object toPrimaryKey() {
                        throw new UnsupportedOperationException("This doesn't make sense");
                    }
                    public Object getFieldValue(int fieldIndex) {
                        return vals[fieldIndex];
                    }
                    public Object[] getFieldValues() {
                        return vals;
                    }
                };
        }

        public void setName(String arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public String getName() {
            throw new UnsupportedOperationException("Not implemented");
        }

        public String getQualifiedName() {
            throw new UnsupportedOperationException("Not implemented");
        }

        public void setDescription(String arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public String getDescription() {
            throw new UnsupportedOperationException("Not implemented");
        }

        public String getDescription(String arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public void setDescription(String arg0, String arg1) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public void setOwner(Namespace arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public void unsetOwner() {
            throw new UnsupportedOperationException("Not implemented");
        }

        public Namespace getOwner() {
            throw new UnsupportedOperationException("Not implemented");
        }

        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public void accept(MetaModelVisitor arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public TableLayout getTableLayout() {
            throw new UnsupportedOperationException("Not implemented");
        }

        public TableView getTableView() {
            throw new UnsupportedOperationException("Not implemented");
        }

        public void setTargetTable(TableLayout arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public TableLayout getTargetTable() {
            throw new UnsupportedOperationException("Not implemented");
        }

        public void addField(TableField arg0) {
            throw new UnsupportedOperationException("This doesn't make sense");
        }

        public void removeField(TableField arg0) {
            throw new UnsupportedOperationException("This doesn't make sense");
        }

        public void setFields(TableField[] arg0) {
            throw new UnsupportedOperationException("This doesn't make sense");
        }

        public TableField[] getFields() {
            throw new UnsupportedOperationException("This doesn't make sense");
        }

        public void setCompoundPrimaryKeyClass(Class arg0) {
            throw new UnsupportedOperationException("This doesn't make sense");
        }

        public Class getCompoundPrimaryKeyClass() {
            throw new UnsupportedOperationException("This doesn't make sense");
        }

        public void setSimplePrimaryKeyClass(Class arg0) {
            throw new UnsupportedOperationException("This doesn't make sense");
        }

        public Class getSimplePrimaryKeyClass() {
            throw new UnsupportedOperationException("This doesn't make sense");
        }

        public Object[] extractPKFields(Object[] arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public KeyValue createKeyValue(Object arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public KeyValue createKeyValue(Object[] arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public KeyValue createKeyValue(KeyValue arg0) {
            throw new UnsupportedOperationException("Not implemented");
        }

        public int getFieldCount() {
            return fieldIndices.length;
        }

        public int[] getFieldIndices() {
            return fieldIndices;
        }

        public void setError(boolean err) {
            error = err;
        }

        public boolean hasError() {
            return error;
        }

        public void setWarning(boolean warn) {
            warning = warn;
        }

        public boolean hasWarning() {
            return warning;
        }

        public String asString() {
            return (getName() == null ? "" : (getName() + " : ")) + "CompositeKey";
        }
    }
}
