/*
 * Locates a servant for each incoming CORBA request. preinvoke lets the handler inspect the object
 * id first and can turn its redirect into a ForwardRequest. Otherwise it builds a fresh gb servant
 * bound to the shared state, descriptor and handler. postinvoke does nothing, so each servant is
 * used for one call only.
 */
package com.obnefen.rmi.impl;

import com.obnefen.eas.api.comm.bFactory;

import org.apache.log4j.Category;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.MARSHAL;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

class qb
extends LocalObject
implements ServantLocator
{
  final a _state;
  final jb _descriptor;
  final bFactory _handler;
  
  static Category log = Category.getInstance(qb.class.getName());

  qb(a state, jb descriptor, bFactory handler)
  {
    this._state = state;
    this._descriptor = descriptor;
    this._handler = handler;
    
    // The handler is required; passing null fails at construction rather than on the first
    // request.
    if (this._handler == null) {
      throw new NullPointerException();
    }
  }
  
  public Servant preinvoke(byte[] objectId, POA poa, String operation, CookieHolder cookie)
    throws ForwardRequest
  {
    com.obnefen.eas.api.comm.c request = new com.obnefen.eas.api.comm.c(objectId);

    if (this._handler != null) {
      try {
        // Any result from the handler is not passed on. Only the redirect exception changes the
        // outcome.
        com.obnefen.eas.api.comm.d result = this._handler.preinvoke(request);
        if (result != null) {
          com.obnefen.eas.api.comm.d resultCopy = result;
        }
      } catch (com.obnefen.eas.api.comm.e redirect) {
        // the handler asked for the request to be served elsewhere
        throw new ForwardRequest(redirect.redirectTo);
      }
      
    }
    try
    {
      gb servant = new gb(this._state);
      // A second c is built from the same object id, so the servant does not share the instance
      // given to the handler.
      servant.setTarget(this._handler, this._descriptor, new com.obnefen.eas.api.comm.c(objectId));
      
      return servant;
    } catch (Throwable failure) {
      log.error("", failure);
      // Any failure while building the servant is logged and reported to the client as a MARSHAL
      // system exception.
      throw new MARSHAL("remote: " + failure);
    }
  }
  

  public void postinvoke(byte[] objectId, POA poa, String operation, Object cookie, Servant servant) {}
}
