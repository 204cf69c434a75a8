/*
 * Models a Java to WSDL mapping as a container. Exception, package, Java XML type, service
 * endpoint interface and service interface mappings are all added as child model elements and
 * later read back by filtering the children on their interface type. Only the WSDL file name is
 * kept as a plain field. getNamespace2PackageMap builds on the package-mapping getter to turn
 * those children into a lookup table. Each typed getter resolves its interface by name once and
 * caches the Class in a static field shared by all instances.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ExceptionMapping;
import com.obnefen.eas.api.metamodel.JavaWSDLMapping;
import com.obnefen.eas.api.metamodel.JavaXMLTypeMapping;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.PackageMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping;
import com.obnefen.eas.api.metamodel.ServiceInterfaceMapping;

import java.util.HashMap;
import java.util.Map;

/**
 * Java - WSDL Mapping Model Element.
 */
public class JavaWSDLMappingImpl extends NamespaceAwareBase
    implements JavaWSDLMapping
{
    /**
     * Visits this mapping before its children, so visitor code sees the container ahead of the
     * mappings it holds.
     */
    public void accept( MetaModelVisitor visitor )
    {
        visitor.visit( this );
        visitChildren( visitor );
    }

    /**
     * Adds a Exception Mapping instance to this element.
     */
    public void addExceptionMapping( ExceptionMapping exceptionMapping )
    {
        // No null check is made here, unlike the handler add methods; the argument is passed
        // straight to addModelElement.
        addModelElement( exceptionMapping );
    }

    /**
     * Adds a Package Mapping instance to this element.
     */
    public void addPackageMapping( PackageMapping packageMapping )
    {
        addModelElement( packageMapping );
    }


    /**
     * Adds a Java XML Type Mapping instance to this element.
     */
    public void addJavaXMLTypeMapping( JavaXMLTypeMapping javaXMLTypeMapping )
    {
        addModelElement( javaXMLTypeMapping );
    }


    /**
     * Adds a Service Endpoint Interface Mapping instance to this element.
     */
    public void addServiceEndpointInterfaceMapping( ServiceEndpointInterfaceMapping imp )
    {
        addModelElement( imp );
    }


    /**
     * Adds a Service Interface Mapping instance to this element.
     */
    public void addServiceInterfaceMapping( ServiceInterfaceMapping imp)
    {
        addModelElement( imp );
    }

    /**
     * Plain field set through setWsdlFileName; it is not added as a child element.
     */
    protected String wsdlFileName;
    

    /**
     * Retrieves all the Exception Mappings in this element.
     */
    static Class exceptionMappingClass;
    public ExceptionMapping[] getExceptionMappings()
    {
        // Loaded by name on first use and then reused. A ClassNotFoundException becomes
        // NoClassDefFoundError.
        Class cls = exceptionMappingClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.ExceptionMapping" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            exceptionMappingClass = cls;
        }
        // Children are filtered with a TypePredicate on the cached class, and the result is cast
        // to ExceptionMapping[], the type of the empty array passed in.
        return (ExceptionMapping[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new ExceptionMapping[ 0 ] );
    }

    /**
     * Retrieves all Package Mappings in this element.
     */
    static Class packageMappingClass;
    public PackageMapping[] getPackageMappings()
    {
        Class cls = packageMappingClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.PackageMapping" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            packageMappingClass = cls;
        }
        return (PackageMapping[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new PackageMapping[ 0 ] );
    }


    /**
     * @return Map <code>HashMap</code> Map of namespace to
     *                                                      Java package names.
     *
     * This method retrieves all the package definitions as a map.
     */
    public Map getNamespace2PackageMap()
    {
        // Each call rebuilds the map from the current package-mapping children. The result is a
        // fresh HashMap that callers may change without touching the model.
        PackageMapping[] maps = getPackageMappings();
        Map map = new HashMap();

        for( int i=0; i<maps.length; i++ )
        {
            // Keys are namespace URIs and values are package types. With duplicate namespaces the
            // later mapping wins: urn:x to p1 followed by urn:x to p2 leaves only p2. No mappings
            // give an empty map.
            map.put(maps[i].getNamespaceURI(), maps[i].getPackageType() );
        }
        return map;
    }

    /**
     * Retrieves all the JavaXMLTypeMappings for this element.
     */
    static Class javaXMLTypeMappingClass;
    public JavaXMLTypeMapping[] getJavaXMLTypeMappings()
    {
        // Uses the same lazy lookup and static caching as the other typed getters, here for
        // JavaXMLTypeMapping.
        Class cls = javaXMLTypeMappingClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.JavaXMLTypeMapping" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            javaXMLTypeMappingClass = cls;
        }
        return (JavaXMLTypeMapping[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new JavaXMLTypeMapping[ 0 ] );
    }

    /**
     * Retrieves all the Service Endpooint Interface Mappings in this Java-WSDL
     * mapping element.
     */
    static Class serviceEndpointInterfaceMappingClass;
    public ServiceEndpointInterfaceMapping[] getServiceEndpointInterfaceMappings()
    {
        // Cached in its own field, separate from serviceInterfaceMappingClass, so each getter
        // filters on its own interface type.
        Class cls = serviceEndpointInterfaceMappingClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            serviceEndpointInterfaceMappingClass = cls;
        }
        return (ServiceEndpointInterfaceMapping[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new ServiceEndpointInterfaceMapping[ 0 ] );
    }

    /**
     * Retrieves all the Service Interface Mappings in this Java-WSDL
     * mapping element.
     */
    static Class serviceInterfaceMappingClass;
    public ServiceInterfaceMapping[] getServiceInterfaceMappings()
    {
        Class cls = serviceInterfaceMappingClass;
        if( cls == null )
        {
            try
            {
                cls = Class.forName( "com.obnefen.eas.api.metamodel.ServiceInterfaceMapping" );
            }
            catch( ClassNotFoundException e )
            {
                throw new java.lang.NoClassDefFoundError( e.getMessage() );
            }
            serviceInterfaceMappingClass = cls;
        }
        return (ServiceInterfaceMapping[])selectModelElements
            ( new com.obnefen.eas.api.metamodel.TypePredicate( cls ),
              new ServiceInterfaceMapping[ 0 ] );
    }


    public String getWsdlFileName()
    {
        return wsdlFileName;
    }

    public void setWsdlFileName( String name )
    {
        // Stored as given; null clears the name.
        wsdlFileName = name;
    }
}
