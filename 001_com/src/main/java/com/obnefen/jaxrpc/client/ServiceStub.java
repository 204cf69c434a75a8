package com.obnefen.jaxrpc.client;

import java.util.Iterator;

import javax.xml.rpc.Service;
import javax.xml.rpc.Stub;

/**
 * Stub interface, gives access to setting arbitrary properties on a Stub and a getter to the 
 * corresponding service.
 */
public interface ServiceStub extends Stub
{

   /**
    * Links the stub back to the service that created it.
    */
   public void setService(Service service);
   
   public Service getService();
   
   /**
    * Unlike Stub properties, keys here are not restricted to the standard property names.
    */
   public void _setProperty(String key, Object value);
   
   public Object _getProperty(String key);
   
   public Iterator _getPropertyNames();

}
