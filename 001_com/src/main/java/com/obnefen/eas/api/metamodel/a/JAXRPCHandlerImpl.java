/*
 * Models a JAX-RPC handler. Display name, handler class and port name are plain fields, while SOAP
 * headers, SOAP roles and init params are stored as child model elements and read back by
 * filtering the children on their interface type. Each getter resolves that interface once through
 * Class.forName and caches it in a static field shared by all instances. accept visits this
 * element before its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.JAXRPCHandler;
import com.obnefen.eas.api.metamodel.JAXRPCHandlerInitParam;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.SOAPRole;

/** Implementation of the JAXRPCHandler class.
 **/

public class JAXRPCHandlerImpl extends NamespaceAwareBase
    implements JAXRPCHandler
{

    public void accept( MetaModelVisitor visitor )
    {
        // The element itself is visited before visitChildren runs, so a visitor sees a handler
        // before its headers, roles and params.
        visitor.visit( this );
        visitChildren( visitor );
    }

    protected String displayName;
    public void setDisplayName( String display_name )
    {
        this.displayName = display_name;
    }

    public String getDisplayName()
    {
        return this.displayName;
    }

    protected Class handlerClass;
    public void setHandlerClass( Class clazz )
    {
        this.handlerClass = clazz;
    }

    public Class getHandlerClass()
    {
        return this.handlerClass;
    }

    //  header
    public void addSOAPHeader( QNameWrapper header )
    {
        // A null header is dropped silently rather than stored as a child.
        if( header != null )
        {
            addModelElement( header );
        }
    }

    static Class headerClass;
    public QNameWrapper[] getSOAPHeaders()
    {
        // The first call loads QNameWrapper by name and stores it in headerClass; later calls
        // reuse it. A ClassNotFoundException is rethrown as NoClassDefFoundError, which callers
        // need not declare.
        Class cls = headerClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.QNameWrapper" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            headerClass = cls;
        }
        // Children are filtered with a TypePredicate built from the cached class, and the result
        // is cast to QNameWrapper[], the type of the empty array passed in.
        return (QNameWrapper[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new QNameWrapper[ 0 ] );
    }

//  soap-role
    public void addSOAPRole( SOAPRole role )
    {
        // As with headers, a null role is ignored.
        if( role != null )
        {
            addModelElement( role );
        }
    }

    static Class soapRoleClass;
    public SOAPRole[] getSOAPRoles()
    {
        Class cls = soapRoleClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.SOAPRole" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            soapRoleClass = cls;
        }
        return (SOAPRole[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new SOAPRole[ 0 ] );
    }

//  init-param
    public void addJAXRPCHandlerInitParam( JAXRPCHandlerInitParam param )
    {
        if( param != null )
        {
            addModelElement( param );
        }
    }

    static Class initParamClass;
    public JAXRPCHandlerInitParam[] getJAXRPCHandlerInitParams()
    {
        Class cls = initParamClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.JAXRPCHandlerInitParam" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            initParamClass = cls;
        }
        return (JAXRPCHandlerInitParam[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new JAXRPCHandlerInitParam[ 0 ] );
    }

// port-name
    protected String portName;
    /**
     * portName is a plain field that is never passed to addModelElement, so it is not among the
     * children the type-filtered getters read.
     */
    public String getPortName()
    {
        return portName;
    }

    public void setPortName( String name )
    {
        portName = name;
    }
}
