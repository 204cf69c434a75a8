package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;

import java.util.AbstractCollection;
import java.util.Iterator;

/**
 * Live collection of the entities related to one entity (the anchor) through a multi-valued
 * cmr-field. Reads and changes go straight to the relation's view, so they always show the
 * current links. Elements are local objects of the related entities.
 */
public class o extends AbstractCollection {

	final MultiCMRView multiView;
	final KeyValue anchor;

	/**
	 * Primary key layout of the related entity's table.
	 */
	final TableKey destinationKey;

	o(MultiCMRView multiView, KeyValue anchor) {
		this.multiView = multiView;
		this.anchor = anchor;
		this.destinationKey =
				multiView.getEjbRelationshipRole().getOppositeRole().getRoleSource().getTableLayout().getPrimaryKey();
	}

	/**
	 * Key of the entity whose related entities this collection holds.
	 */
	KeyValue getAnchor() {
		return anchor;
	}

	public Iterator iterator() {
		return multiView.iterator(anchor);
	}

	public int size() {
		return multiView.count(anchor);
	}

	/**
	 * Links the entity of the local object to the anchor. On a one-to-many relation the entity is
	 * first unlinked from its previous owner.
	 */
	public boolean add(Object element) {
		multiView.connect(anchor, keyOf(element), multiView.getEjbRelationshipRole()
				.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_ONE));
		return true;
	}

	public boolean remove(Object element) {
		if (!(element instanceof com.obnefen.eas.ejb.a.b)) {
			return false;
		}
		return multiView.disconnect(anchor, keyOf(element));
	}

	public void clear() {
		multiView.disconnect(anchor);
	}

	private KeyValue keyOf(Object element) {
		if (!(element instanceof com.obnefen.eas.ejb.a.b)) {
			throw new IllegalArgumentException("Not a local object of the related entity: " + element);
		}
		return destinationKey.createKeyValue(((com.obnefen.eas.ejb.a.b) element).ejbid.getPrimaryKey());
	}
}
