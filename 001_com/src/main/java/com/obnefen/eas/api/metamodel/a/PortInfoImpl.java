package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PortInfo;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.StubProperty;

/** Information regarding one port in a WSDL.
 */
public class PortInfoImpl extends NamespaceAwareBase
    implements PortInfo
{
    protected String serviceEndpointInterface;
    /**
     * Visits this port first, then its child elements.
     */
    public void accept( MetaModelVisitor visitor )
    {
        visitor.visit( this );
        visitChildren( visitor );
    }

    /**
     * Sets the Service Endpoint Interface for this port
     */
    public void setServiceEndpointInterface( String name )
    {
        serviceEndpointInterface = name;
    }

    /**
     * Gets the Service Endpoint Interface for this port
     */
    public String getServiceEndpointInterface()
    {
        return serviceEndpointInterface;
    }
    
// wsdlPort
    protected QNameWrapper wsdlPort;

    /**
     * The is the WSDL name of this port
     */
    public void setWSDLPort( QNameWrapper wsdlPort )
    {
        // A null port name is ignored, and any earlier value stays in place.
        if( wsdlPort != null )
        {
            addModelElement( wsdlPort );
            this.wsdlPort = wsdlPort;
        }
    }

    /**
     * Retrieve the WSDL name of this port
     */
    public QNameWrapper getWSDLPort()
    {
            return wsdlPort;
    }

//  stub-property
    public void addStubProperty( StubProperty stubProperty )
    {
        // Null properties are dropped rather than stored.
        if( stubProperty != null )
        {
            addModelElement( stubProperty );
        }
    }

    /**
     * Filled on the first call to getStubProperties and reused afterwards. A
     * ClassNotFoundException is rethrown as NoClassDefFoundError, so callers need not handle a
     * checked exception.
     */
    static Class __stubPropertyClass;
    public StubProperty[] getStubProperties()
    {
        Class cls = __stubPropertyClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.StubProperty" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            __stubPropertyClass = cls;
        }
        // Returns every child that is a StubProperty. The typed empty array lets the result be
        // cast to StubProperty[].
        return (StubProperty[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new StubProperty[ 0 ] );
    }
}
