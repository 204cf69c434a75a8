/*
 * Holds the IOR security settings of a metamodel element as plain fields. The four transport
 * settings and SAS caller propagation are restricted to none, supported or required through one
 * shared normalizer. Setters validate and then store, getters return the stored value, and accept
 * hands only this element to the visitor. Defaults are "none" for the support-level fields,
 * username_password for the auth method, no realm, not required, and port 0 for both IIOP ports.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.IORSecurityConfig;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * IOR security related fields, plus the IIOP and SSL IIOP ports.
 */
public class IORSecurityConfigImpl extends a
    implements IORSecurityConfig {
    String transport_integrity = "none";
    String transport_confidentiality = "none";
    String transport_trust_in_target = "none";
    String transport_trust_in_client = "none";
    String as_auth_method = "username_password";
    String as_realm = null;
    boolean as_required = false;
    int iiop_port = 0;
    int ssl_iiop_port = 0;
    String sas_caller_propagation = "none";

    /**
     * Maps a support level to its lowercase spelling, comparing without case, so "Required" is
     * stored as "required". Null counts as "none". Anything else throws IllegalArgumentException,
     * which leaves the caller's field unchanged because the assignment never runs.
     */
    private String support( String s )
    {
        if( s == null )
            return "none";

        if( s.equalsIgnoreCase( "none" ) )
            return "none";
        else
        if( s.equalsIgnoreCase( "supported" ) )
            return "supported";
        else
        if( s.equalsIgnoreCase( "required" ) )
            return "required";
        else
            throw new java.lang.IllegalArgumentException
                ( "must be one of none, supported or required" );
    }

    public void setTransportIntegrity( String value )
    {
        transport_integrity = support( value );
    }
    public String getTransportIntegrity()
    {
        return transport_integrity;
    }

    public void setTransportConfidentiality( String value )
    {
        transport_confidentiality = support( value );
    }
    public String getTransportConfidentiality()
    {
        return transport_confidentiality;
    }

    public void setTransportTrustInTarget( String value )
    {
        transport_trust_in_target = support( value );
    }
    public String getTransportTrustInTarget()
    {
        return transport_trust_in_target;
    }

    public void setTransportTrustInClient( String value )
    {
        transport_trust_in_client = support( value );
    }
    public String getTransportTrustInClient()
    {
        return transport_trust_in_client;
    }

    public void setASAuthMethod( String value )
    {
        // Same scheme as the support levels but with only two accepted values. Null or any casing
        // of none gives "none", any casing of username_password gives "username_password", and
        // other input throws before the field changes.
        if( value == null ||
            value.equalsIgnoreCase( "none" ) )
            as_auth_method = "none";
        else
        if( value.equalsIgnoreCase( "username_password" ) )
            as_auth_method = "username_password";
        else
            throw new java.lang.IllegalArgumentException
                ( "value must be username_password or none" );
    }
    public String getASAuthMethod()
    {
        // Null falls back to "none", matching how the setter treats a null argument.
        return( ( as_auth_method == null) ? "none" : as_auth_method );
    }

    public void setASRealm( String value )
    {
        // Stored as given, null included, with no validation.
        as_realm = value;
    }
    public String getASRealm()
    {
        return as_realm;
    }

    public void setASRequired( boolean value )
    {
        as_required = value;
    }
    public boolean getASRequired()
    {
        return as_required;
    }

    public void setSASCallerPropagation( String value )
    {
        sas_caller_propagation = support( value );
    }
    public String getSASCallerPropagation()
    {
        return sas_caller_propagation;
    }

    public void accept( MetaModelVisitor visitor )
    {
        visitor.visit( this );
    }

    public void setIIOPPort( int port )
    {
        // Any int is stored; 0 stays the value for both ports until a setter runs.
        iiop_port = port;
    }
    public int getIIOPPort()
    {
        return iiop_port;
    }

    public void setSSLIIOPPort( int port )
    {
        ssl_iiop_port = port;
    }
    public int getSSLIIOPPort()
    {
        return ssl_iiop_port;
    }
}
