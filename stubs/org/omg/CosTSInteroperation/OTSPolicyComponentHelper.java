// OMG IDL helper for CosTSInteroperation::OTSPolicyComponent, as the IDL-to-Java mapping gives it; no served jar holds it.
package org.omg.CosTSInteroperation;

public abstract class OTSPolicyComponentHelper {
    public static String id() {
        return "IDL:omg.org/CosTSInteroperation/OTSPolicyComponent:1.0";
    }

    public static OTSPolicyComponent read(org.omg.CORBA.portable.InputStream istream) {
        OTSPolicyComponent value = new OTSPolicyComponent();
        value.opv = istream.read_ushort();
        return value;
    }

    public static void write(org.omg.CORBA.portable.OutputStream ostream, OTSPolicyComponent value) {
        ostream.write_ushort(value.opv);
    }
}
