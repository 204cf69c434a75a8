// OMG IDL helper for CosTSInteroperation::TransactionPolicyComponent, as the IDL-to-Java mapping gives it; no served jar holds it.
package org.omg.CosTSInteroperation;

public abstract class TransactionPolicyComponentHelper {
    public static String id() {
        return "IDL:omg.org/CosTSInteroperation/TransactionPolicyComponent:1.0";
    }

    public static TransactionPolicyComponent read(org.omg.CORBA.portable.InputStream istream) {
        TransactionPolicyComponent value = new TransactionPolicyComponent();
        value.tpv = istream.read_ushort();
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, TransactionPolicyComponent value) {
        ostream.write_ushort(value.tpv);
    }
}
