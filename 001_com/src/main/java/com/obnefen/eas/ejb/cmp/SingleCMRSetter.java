/*
 * Carries out a call to a single-valued relationship setter on a CMP entity. A null argument
 * disconnects the entity through the view. Otherwise the argument must be a
 * com.obnefen.eas.ejb.a.b; its ejbid yields the target's primary key, which is turned into a key
 * value for the opposite role's table and connected to the source key. A target whose meta object
 * reports it removed in the current transaction is refused.
 */
package com.obnefen.eas.ejb.cmp;

import com.obnefen.eas.api.cmp.KeyValue;
import com.obnefen.eas.api.cmp.TableKey;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;

import org.apache.log4j.Category;

public class SingleCMRSetter extends d {
	private static final Category log = Category.getInstance(SingleCMRSetter.class.getName());

	SingleCMRView view;
	TableKey destinationKey;

	public SingleCMRSetter(com.obnefen.util.b.a tableSource, SingleCMRView view) {
		super(tableSource);
		this.view = view;
		// Computed once: the primary key layout of the table behind the opposite role, used to
		// build the destination key value.
		this.destinationKey =
				view.getEjbRelationshipRole().getOppositeRole().getRoleSource().getTableLayout().getPrimaryKey();
	}

	@Override
	public Object invoke(Object instance, CMPState state, Object[] args) throws Exception {

		if (log.isDebugEnabled())
			log.debug(getClass().getName() + ".invoke [" + method.getName() + "]");

		KeyValue sourceKey = state.getPrimaryKeyValue();
		Object destination = null;

		if (args[0] == null) {
			// Dissolve

			if (log.isDebugEnabled())
				log.debug("Disconnecting " + sourceKey);
			view.disconnect(sourceKey);
		} else {
			if (log.isDebugEnabled())
				log.debug("Argument: " + args[0]);

			// Set the relation
			com.obnefen.eas.ejb.a.b relation = null;
			if (args[0] instanceof com.obnefen.eas.ejb.a.b) {
				relation = (com.obnefen.eas.ejb.a.b) args[0];
			} else
				throw new IllegalArgumentException("Unexpected argument: " + args[0]);

			com.obnefen.eas.ejb.api.b id_ = relation.ejbid;

			final com.obnefen.eas.ejb.api.c ejbBlock =
					(com.obnefen.eas.ejb.api.c) com.obnefen.eas.ejb.api.c.currentEjbInvocationBlock.get();
			final com.obnefen.eas.ejb.api.f metaObject =
					ejbBlock.getMOP().lookupEntityInstanceMetaObject(id_, ejbBlock.getTransaction());

			// A null meta object is let through; only one that reports removed is refused.
			if (metaObject != null && metaObject.isRemoved()) {
				if (log.isDebugEnabled())
					log.debug("isRemoved: " + metaObject.isRemoved());
				throw new IllegalArgumentException("Argument to CMR set accessor is removed");
			}

			destination = (Object) id_.getPrimaryKey();

			KeyValue destinationKeyValue = destinationKey.createKeyValue(destination);
			if (log.isDebugEnabled())
				log.debug("Connecting " + sourceKey + " to " + destinationKeyValue);

			// The last argument is true when this role's multiplicity equals MULTIPLICITY_ONE,
			// ignoring case.
			view.connect(sourceKey, destinationKeyValue, view.getEjbRelationshipRole()
					.getMultiplicity().equalsIgnoreCase(EjbRelationshipRole.MULTIPLICITY_ONE));
		}

		return null;
	}
}
