// OMG IDL type CosTSInteroperation::OTSPolicyComponent (struct), as the IDL-to-Java mapping gives it; no served jar holds it.
package org.omg.CosTSInteroperation;

public final class OTSPolicyComponent implements org.omg.CORBA.portable.IDLEntity {
    public short opv = (short) 0;

    public OTSPolicyComponent() {
    }

    public OTSPolicyComponent(short _opv) {
        opv = _opv;
    }
}
