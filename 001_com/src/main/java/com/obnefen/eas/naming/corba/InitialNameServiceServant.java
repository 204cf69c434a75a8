package com.obnefen.eas.naming.corba;

/**
 * Servant for the InitialNameService interface, answering lookups against the naming object passed
 * to the constructor.
 */
class InitialNameServiceServant extends org.omg.PortableServer.Servant implements org.omg.CORBA.portable.InvokeHandler {

    org.omg.CORBA.Object nameService;

    InitialNameServiceServant(org.omg.CORBA.Object naming) {
        this.nameService = naming;
    }

    static String[] interfaces = {"IDL:com/obnefen/eas/naming/corba/InitialNameService:1.0"};

    public String[] _all_interfaces(org.omg.PortableServer.POA poa, byte[] objectId) {
        return interfaces;
    }

    /**
     * Only "get" is handled and any other operation raises BAD_OPERATION. "get" always replies,
     * and for any name other than "NameService", or when resolving "obnefen" fails, the reply is a
     * null object reference.
     */
    public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream in, org.omg.CORBA.portable.ResponseHandler handler) throws org.omg.CORBA.SystemException {
        if (method.equals("get")) {
            String service = in.read_string();
            org.omg.CORBA.portable.OutputStream out = handler.createReply();
            if (service.equals("NameService")) {
                org.omg.CosNaming.NamingContext context = org.omg.CosNaming.NamingContextHelper.narrow(nameService);
                org.omg.CosNaming.NameComponent name[] = {new org.omg.CosNaming.NameComponent("obnefen", "")};
                try {
                    out.write_Object(context.resolve(name));
                } catch (Exception ex) {
                    out.write_Object(null);
                }
            } else {
                out.write_Object(null);
            }
            return out;
        }
        throw new org.omg.CORBA.BAD_OPERATION();
    }
}
