/*
 * Declares callbacks keyed by a CosTransactions otid_t: creation and destruction, then will and
 * did pairs for prepare, commit and rollback at both transaction and resource level. Every will
 * call carries an int. The did-resource calls carry an int and an Object, and didPrepareResource
 * also gets the Vote. didPrepareTransaction receives a boolean.
 */
package com.obnefen.eas.api.service;

/**
 * Learns of the steps of the transactions of the transaction service.
 */
public interface JTSEventListener {

	public void created(org.omg.CosTransactions.otid_t otid_t);

	public void destroyed(org.omg.CosTransactions.otid_t otid_t);

	public void didCommitResource(org.omg.CosTransactions.otid_t otid_t, int value, Object value2);

	public void didCommitTransaction(org.omg.CosTransactions.otid_t otid_t);

	/**
	 * This is the only callback that receives a Vote, alongside the same int and Object as the
	 * other did-resource calls.
	 */
	public void didPrepareResource(org.omg.CosTransactions.otid_t otid_t, int value, org.omg.CosTransactions.Vote vote, Object value2);

	public void didPrepareTransaction(org.omg.CosTransactions.otid_t otid_t, boolean flag);

	public void didRollbackResource(org.omg.CosTransactions.otid_t otid_t, int value, Object value2);

	public void didRollbackTransaction(org.omg.CosTransactions.otid_t otid_t);

	public void willCommitResource(org.omg.CosTransactions.otid_t otid_t, int value);

	public void willCommitTransaction(org.omg.CosTransactions.otid_t otid_t, int value);

	public void willPrepareResource(org.omg.CosTransactions.otid_t otid_t, int value);

	public void willPrepareTransaction(org.omg.CosTransactions.otid_t otid_t, int value);

	public void willRollbackResource(org.omg.CosTransactions.otid_t otid_t, int value);

	public void willRollbackTransaction(org.omg.CosTransactions.otid_t otid_t, int value);
}
