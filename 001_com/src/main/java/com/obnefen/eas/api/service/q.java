package com.obnefen.eas.api.service;

public interface q {
	public void recover(javax.transaction.xa.XAResource xAResource);
	public void twoPhaseBegin(org.omg.CosTransactions.otid_t otid_t, long value);
	public java.lang.Object twoPhaseEnded(org.omg.CosTransactions.otid_t otid_t);
	public java.lang.Object twoPhasePrepared(org.omg.CosTransactions.otid_t otid_t, boolean flag);
}
