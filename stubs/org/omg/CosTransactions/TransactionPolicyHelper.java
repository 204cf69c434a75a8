// OMG IDL helper for the local interface CosTransactions::TransactionPolicy, as the IDL-to-Java mapping gives it; no served jar holds it.
package org.omg.CosTransactions;

public abstract class TransactionPolicyHelper {
    public static String id() {
        return "IDL:omg.org/CosTransactions/TransactionPolicy:1.0";
    }

    public static TransactionPolicy narrow(org.omg.CORBA.Object obj) {
        if (obj == null)
            return null;
        else if (obj instanceof TransactionPolicy)
            return (TransactionPolicy) obj;
        else
            throw new org.omg.CORBA.BAD_PARAM();
    }
}
