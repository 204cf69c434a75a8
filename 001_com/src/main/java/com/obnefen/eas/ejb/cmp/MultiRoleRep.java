/*
 * Many-valued side of a two-role relationship, seen from one anchor entity. Every method forwards
 * to the owning RelationManager and passes itself so the manager knows which side is calling.
 * RelationManagerImpl.init builds one for a role when the opposite role has many multiplicity, and
 * getMultiView hands it out. The collection and set views it returns are bound to an anchor and
 * call back into this object.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Category;

class MultiRoleRep extends RoleRep 
implements MultiCMRView {
	private static final Category log;
	static Class loadedClass;

	MultiRoleRep(RelationManager relationManager, EjbRelationshipRole role) {
		super(relationManager, role);
	}

	public Collection getCollectionView(KeyValue anchor) {
		return rep.getCollectionView(this, anchor);
	}

	public Set getSetView(KeyValue anchor) {
		return rep.getSetView(this, anchor);
	}

	/**
	 * The old anchor is read from the collection itself, so it must be the view class that
	 * getCollectionView builds. Any other Collection is logged and the manager is then called with
	 * a null old anchor.
	 */
	public void reassign(Collection collection, KeyValue newAnchor) {
		KeyValue oldAnchor = null;
		try {
			oldAnchor = ((o) collection).getAnchor();
		} catch (ClassCastException e) {
			log.error("Wrong kind of Collection", e);
		}
		rep.reassign(this, oldAnchor, newAnchor);
	}

	public void connect(KeyValue anchor, KeyValue other, boolean overwrite) {
		rep.connect(this, anchor, other, overwrite);
	}

	public boolean disconnect(KeyValue anchor, KeyValue other) {
		return rep.disconnect(this, anchor, other);
	}

	public void disconnect(KeyValue anchor) {
		rep.disconnect(this, anchor);
	}

	public Iterator iterator(KeyValue anchor) {
		return rep.iterator(this, anchor);
	}

	public EjbRelationshipRole getEjbRelationshipRole() {
		return role;
	}

	/**
	 * Number of related rows for the anchor, counted by the manager's SQL count call.
	 */
	public int count(KeyValue anchor) {
		return rep.count(this, anchor);
	}

	static {
        Class cls = loadedClass;
        if(cls == null)
            try
            {
                cls = loadedClass = Class.forName("com.obnefen.eas.ejb.cmp.MultiRoleRep");
            }
            catch(ClassNotFoundException e)
            {
                throw new NoClassDefFoundError(e.getMessage());
            }
        log = Category.getInstance(cls.getName());
    }
}
