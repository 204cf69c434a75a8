/*
 * Base for administration commands that act on a server through a javax.management.j2ee.Management
 * handle. It holds connection settings (domain, server, host, credentials), the handle and a
 * command log, all set by the caller. Unset domain and server names fall back to system
 * properties. Helpers invoke operations on the J2EEDomain and J2EEServer MBeans and reduce each
 * returned JSR-77 object name to its name value with decodeJSR77Name. setManagementEJB must come
 * before any helper or subclass execute, since they use the handle directly.
 */
package com.obnefen.eas.toolcommands;

import com.obnefen.eas.api.l.bb;

import java.util.ArrayList;
import java.util.List;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

public abstract class AbstractToolCommand 
 implements com.obnefen.eas.api.l.b {

	protected String domainName;
	protected String serverName;
	protected String username;
	protected String password;
	protected String host;
	
	protected Management mejb;

	protected bb commandLog;
	
	
	public void setDomainName(String d) {
		domainName = d;
	}

	/**
	 * An explicitly set name wins; otherwise the obnefen.domain.name system property is used,
	 * which may be null.
	 */
	public String getDomainName() {		
		if ( domainName != null ) {
			return domainName ;						
		} else {
			return System.getProperty( "obnefen.domain.name");
		}
	}

	public void setServerName(String s) {
		serverName = s;
	}

	/**
	 * Same fallback as getDomainName, using obnefen.server.name, and the result may be null.
	 */
	public String getServerName() {		
		if ( serverName != null ) {
			return serverName ;						
		} else {
			return System.getProperty("obnefen.server.name");
		}
		
	}

	public void setManagementEJB( Management m ) {
		mejb = m ;
	}

	public Management getManagementEJB() {
		return mejb;
	}

	public void setManagementCommandLog(bb log) {
		commandLog = log;
	}

	public bb getManagementCommandLog() {
		return commandLog;
	}

	/**
	 * Every subclass that does not override this reports that it needs the management handle.
	 */
	public boolean requiresManagementEJB() {
		return true;
	}

	protected String[] getClusterNames( String domainName ) throws Exception {
		String[] names = null;
		
		// Targets "<domain>:j2eeType=J2EEDomain,name=<domain>". A null result is treated as an
		// empty array, so callers always get an array back.
		names = (String[]) getManagementEJB().invoke( new ObjectName( domainName + ":j2eeType=J2EEDomain,name=" + domainName), "getClusters", new Object[] {}, new String[] {} );

		if ( names == null ) {
			names = new String[] {};
		}
		List decodedNames = new ArrayList();
		for ( int i = 0; i < names.length; i++ ) {
			decodedNames.add( decodeJSR77Name( names[i] ) );
		}	
		return (String[]) decodedNames.toArray(new String[] {});
	}

	protected String[] getServerNames( String domainName ) throws Exception {
		String[] names = null;
		
		// Same domain MBean as getClusterNames, calling getServers with the same null-to-empty
		// handling.
		names = (String[]) getManagementEJB().invoke( new ObjectName( domainName + ":j2eeType=J2EEDomain,name=" + domainName), "getServers", new Object[] {}, new String[] {} );
		
		if ( names == null ) {
			names = new String[] {};
		}
		List decodedNames = new ArrayList();
		for ( int i = 0; i < names.length; i++ ) {
			decodedNames.add( decodeJSR77Name( names[i] ) );
		}
		return (String[]) decodedNames.toArray( new String[] {});

	}

	protected String[] getSystemContainerNames( String domainName, String serverName ) throws Exception {
		String[] names = null;
		
		// Targets the server MBean "<domain>:j2eeType=J2EEServer,name=<server>". Entries lacking a
		// name key decode to null.
		names = (String[]) getManagementEJB().invoke( new ObjectName( domainName + ":j2eeType=J2EEServer,name=" + serverName), "getSystemContainers", new Object[] {}, new String[] {} );
		
		if ( names == null ) {
			names = new String[] {};
		}
		List decodedNames = new ArrayList();
		for ( int i = 0; i < names.length; i++ ) {
			decodedNames.add( decodeJSR77Name( names[i] ) );
		}		
		return (String[]) decodedNames.toArray(new String[] {});
	}

	public boolean isSystemOnServer( String domainName, String serverName, String containerName ) throws Exception {
		// getSystemContainerNames never returns null, so the else branch below is not reached in
		// practice. The match is exact and case-sensitive.
		String[] systems = getSystemContainerNames( domainName, serverName );
		
		if ( systems != null ) {
			for ( int i = 0; i < systems.length; i++ ) {
				if ( containerName.equals( systems[i] ) ) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
		
	}

	/**
	 * Keeps the last comma-separated part that starts with "name=". For example,
	 * "d:j2eeType=J2EEServer,name=srv1" gives "srv1". A name key placed first, as in
	 * "d:name=x,...", does not match, because that part begins with the domain, so null is
	 * returned.
	 */
	protected String decodeJSR77Name( String encodedName ) {

		String[] parts = encodedName.split(",");
		String namePart = null;
		for ( int i = 0; i < parts.length; i++ ) {
			if ( parts[i].startsWith("name=") ) {
				namePart = parts[i];
			}
		}
		if ( namePart != null ) {
			return namePart.split("=")[1];
		} 
		return null;
		
	}

	/**
	 * A null host is ignored and the previous value kept. A non-null host is also published as the
	 * process-wide system property obnefen.server.host.
	 */
	public void setServerHost(String host)
	{
        if(host == null)
        	return;
        System.setProperty("obnefen.server.host", host);
        this.host = host;
	}
	
	public String getServerHost()
	{
		return host;
	}
	
	public String getPassword()
	{
		return password;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public void setPassword(String password)
	{
		this.password = password;
	}
	
	public void setUsername(String username)
	{
		this.username = username;
	}

}
