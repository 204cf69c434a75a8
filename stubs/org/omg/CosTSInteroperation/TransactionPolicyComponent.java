// OMG IDL type CosTSInteroperation::TransactionPolicyComponent (struct), as the IDL-to-Java mapping gives it; no served jar holds it.
package org.omg.CosTSInteroperation;

public final class TransactionPolicyComponent implements org.omg.CORBA.portable.IDLEntity {
    public short tpv = (short) 0;

    public TransactionPolicyComponent() {
    }

    public TransactionPolicyComponent(short _tpv) {
        tpv = _tpv;
    }
}
