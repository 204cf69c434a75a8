/*
 * Creates web-service references as ModelServiceReference instances that are given the class
 * loader returned by the inherited getClassLoader.
 */
package com.obnefen.eas.client;

import com.obnefen.eas.api.metamodel.WebServiceReference;
import com.obnefen.eas.api.metamodel.a.jb;
import com.obnefen.jaxrpc.f.a.a.ModelServiceReference;

public class JaxRpcMetamodel extends jb
{
    public WebServiceReference createWebServiceReference()
    {
       ModelServiceReference ref = new ModelServiceReference();

       ref.setModelClassLoader(getClassLoader());

       return ref;
    }
}
