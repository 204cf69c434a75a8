/*
 * Presents a transaction as a Coordinator object and forwards each operation to the servant e.
 * Transactions are flat here: parent and top-level queries give the same answers as the
 * transaction's own, and subtransaction creation is refused. The object gets its ORB delegate
 * lazily, from the servant's exported reference, the first time one is needed.
 */
package com.obnefen.eas.jts;

import org.omg.CORBA.BAD_OPERATION;

final class g extends org.omg.CORBA_2_3.portable.ObjectImpl implements org.omg.CosTransactions.Coordinator {
	
	e servant;
	
	g (e servant) {
		this.servant = servant;
	}
	
	public String toString() { return servant.toString(); }
	
	public org.omg.CosTransactions.Status get_status() { return servant.get_status(); }
	/**
	 * With no nesting, the parent and top-level status are the same as this transaction's own
	 * status.
	 */
	public org.omg.CosTransactions.Status get_parent_status() { return get_status(); }
	public org.omg.CosTransactions.Status get_top_level_status() { return get_status(); }
	
	/**
	 * Identity is checked first. _is_equivalent then compares object references through the
	 * delegate, which may bind it via _get_delegate.
	 */
	public boolean is_same_transaction(final org.omg.CosTransactions.Coordinator tc) {
		if (this == tc) return true;
		if (_is_equivalent(tc)) return true;
		return false;
	}
	/**
	 * With flat transactions, being related, an ancestor or a descendant all come down to being
	 * the same transaction.
	 */
	public boolean is_related_transaction(final org.omg.CosTransactions.Coordinator tc) {
		return this.is_same_transaction(tc); 
	}
	public boolean is_ancestor_transaction(final org.omg.CosTransactions.Coordinator tc) {
		return this.is_same_transaction(tc); 
	}
	public boolean is_descendant_transaction(final org.omg.CosTransactions.Coordinator tc) {
		return this.is_same_transaction(tc); 
	}
	public boolean is_top_level_transaction() { return true; }

    public int hash_transaction() { return servant.hash_transaction(); }
	/**
	 * The top-level hash equals the transaction hash, because every transaction here is top level.
	 */
	public int hash_top_level_tran() { return hash_transaction(); }

	public org.omg.CosTransactions.RecoveryCoordinator register_resource(final org.omg.CosTransactions.Resource r) throws org.omg.CosTransactions.Inactive {
		return servant.register_resource(r);
	}
	public void register_synchronization(final org.omg.CosTransactions.Synchronization s) throws org.omg.CosTransactions.Inactive {
		servant.register_synchronization(s);
	}
	public void register_subtran_aware (org.omg.CosTransactions.SubtransactionAwareResource sa) throws org.omg.CosTransactions.NotSubtransaction {
		servant.register_subtran_aware(sa);
	}
	public void rollback_only() throws org.omg.CosTransactions.Inactive {
		servant.rollback_only();
	}
	public  String get_transaction_name () { 
		return servant.get_transaction_name();
	}
	/** We do not do nested transactions.
     */
	public org.omg.CosTransactions.Control 
		create_subtransaction () throws org.omg.CosTransactions.SubtransactionsUnavailable { 
		throw new org.omg.CosTransactions.SubtransactionsUnavailable();
	}

    public org.omg.CosTransactions.PropagationContext get_txcontext () { 
    	return servant.get_txcontext();
	}
	/**
	 * Repository ids come from the servant, called with a null POA and a null object id.
	 */
	public String[] _ids() {
		return servant._all_interfaces(null, null);
	}
	
	/**
	 * ObjectImpl throws BAD_OPERATION when no delegate is set. In that case the exported
	 * reference's delegate is copied onto this object, so later calls return from the first
	 * branch.
	 */
	public org.omg.CORBA.portable.Delegate _get_delegate () {
		try {
			return super._get_delegate();
		} catch (BAD_OPERATION bo) {
			final org.omg.CORBA.portable.ObjectImpl troll = servant.get_exported();
			_set_delegate(troll._get_delegate());
			return troll._get_delegate();
		}
	}
}
