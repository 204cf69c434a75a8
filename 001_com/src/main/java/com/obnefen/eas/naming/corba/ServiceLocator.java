/*
 * Answers object-key lookups by wrapping the key bytes in a NameComponent and comparing it with
 * two components built in the constructor. One leads to a naming lookup of "obnefen" under the
 * root context, and the other returns the init object stored at construction.
 */
package com.obnefen.eas.naming.corba;

import com.obnefen.util.NameComponent;

class ServiceLocator extends org.omg.CORBA.LocalObject implements dk.allavan.corba.core.c {

    NameComponent nameservice;
    NameComponent initservice;
    org.omg.CORBA.Object root;
    org.omg.CORBA.Object init;

    ServiceLocator(org.omg.CORBA.Object init, org.omg.CORBA.Object root) {
        this.root = root;
        this.init = init;
        this.nameservice = new NameComponent("NameService");
        this.initservice = new NameComponent("INIT");

    }

    /**
     * "NameService" resolves "obnefen" under the root context, giving null if that fails. "INIT"
     * returns the init object, and any other name returns null.
     */
    public org.omg.CORBA.Object locate(byte[] name) {
        NameComponent objname = new NameComponent(name);
        if (objname.equals(nameservice)) {
            // The narrow sits outside the try, so a root that is not a naming context surfaces as
            // a CORBA exception instead of a null result.
            org.omg.CosNaming.NamingContext context = org.omg.CosNaming.NamingContextHelper.narrow(root);
            org.omg.CosNaming.NameComponent path[] = {new org.omg.CosNaming.NameComponent("obnefen", "")};
            try {
                return context.resolve(path);
            } catch (Exception ex) {
                return null;
            }
        } else if (objname.equals(initservice)) {
            return init;
        } else {
            return null;
        }
    }


}
