/*
 * Rebuilds a TopicConnectionFactoryImpl from a JNDI Reference: getObjectInstance passes straight
 * to getObjectInstance0, which reads the provider, user, password, publicName and clientID
 * addresses as strings and applies them to a new factory.
 */
package com.obnefen.eas.jms;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

/**
 * Object factory that rebuilds a {@link TopicConnectionFactoryImpl} from a JNDI reference.
 */
public class TopicConnectionFactoryImplFactoryHelper
    implements ObjectFactory
    {
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
						throws Exception {
	  try {
		  return getObjectInstance0(obj, name, nameCtx, environment);
	  } catch(Exception ex) {
		  throw ex;
	  }
  }
	
    public Object getObjectInstance0(Object obj, Name name, Context nameCtx, Hashtable environment) 
                                            throws Exception {
        // obj must be a Reference, else the cast throws ClassCastException.
        Reference ref=(Reference)obj;
        StringRefAddr providerAddr=(StringRefAddr)ref.get("provider");
        StringRefAddr userAddr=(StringRefAddr)ref.get("user");
        StringRefAddr passwordAddr=(StringRefAddr)ref.get("password");
        StringRefAddr publicNameAddr=(StringRefAddr)ref.get("publicName");
        StringRefAddr clientIDAddr=(StringRefAddr)ref.get("clientID");
        // Absent optional addresses become null; the provider address is read without a null
        // check, so a reference without it fails with NullPointerException.
        String user= userAddr==null ? null : (String)userAddr.getContent();
        String password= passwordAddr==null ? null : (String)passwordAddr.getContent();
        String publicName= publicNameAddr==null ? null : (String)publicNameAddr.getContent();
        String clientID= clientIDAddr==null ? null : (String)clientIDAddr.getContent();
        TopicConnectionFactoryImpl qcf= new TopicConnectionFactoryImpl(
                (String)providerAddr.getContent(), user, password);
        // Public name and client ID are set even when null.
        qcf.setPublicName(publicName);
        qcf.setClientID(clientID);
        return qcf;
    }
}
