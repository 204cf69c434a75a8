package com.obnefen.eas.api.service;

import javax.transaction.xa.XAResource;

/**
 * Takes part in the two-phase commits of the transaction service and in recovery.
 */
public interface q {

	public void recover(XAResource xaResource);

	public void twoPhaseBegin(org.omg.CosTransactions.otid_t otid_t, long value);

	public Object twoPhaseEnded(org.omg.CosTransactions.otid_t otid_t);

	public Object twoPhasePrepared(org.omg.CosTransactions.otid_t otid_t, boolean flag);
}
