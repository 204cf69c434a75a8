// OMG IDL local interface CosTransactions::TransactionPolicy (a CORBA Policy), as the IDL-to-Java mapping gives it; no served jar holds it.
package org.omg.CosTransactions;

public interface TransactionPolicy extends org.omg.CORBA.Policy, org.omg.CORBA.portable.IDLEntity {
    /** The TransactionPolicyValue of this policy. */
    short value();
}
