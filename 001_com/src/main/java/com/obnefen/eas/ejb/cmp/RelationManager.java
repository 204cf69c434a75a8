/*
 * Contract for managing one two-role container-managed relationship. It hands out a single- or
 * multi-valued view per role and performs the link operations those views delegate to.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.cmp.RelationRep;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public interface RelationManager
    extends RelationRep
{

    /**
     * Index values 0 and 1 for the two sides of a relation.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public abstract void init();

    public abstract MultiCMRView getMultiView(EjbRelationshipRole role);

    public abstract SingleCMRView getMonoView(EjbRelationshipRole role);

    /**
     * Each operation takes the RoleRep of the side that is calling, so one manager serves both
     * roles of a relation.
     */
    public abstract Collection getCollectionView(RoleRep roleRep, KeyValue anchor);

    public abstract Set getSetView(RoleRep roleRep, KeyValue anchor);

    public abstract void reassign(RoleRep roleRep, KeyValue oldAnchor, KeyValue newAnchor);

    /**
     * When disconnectFirst is true, RelationManagerImpl clears links that already point at the
     * destination before it writes the new one.
     */
    public abstract void connect(RoleRep roleRep, KeyValue source, KeyValue destination, boolean disconnectFirst);

    public abstract boolean disconnect(RoleRep roleRep, KeyValue source, KeyValue destination);

    public abstract void disconnect(RoleRep roleRep, KeyValue source);

    public abstract Object getDestination(RoleRep roleRep, KeyValue source);

    public abstract Iterator iterator(RoleRep roleRep, KeyValue source);

    public abstract int count(RoleRep roleRep, KeyValue source);
}
