package com.obnefen.eas.api.container.a;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;
import javax.transaction.TransactionManager;

import org.apache.log4j.Category;

/**
 * This is a know nice little "hack"... .. .
 *
 * Simply put instead of holding on to a static reference on the DataSource class,
 * that sneaky trick works like a Proxy. :)
 * 
 */
@SuppressWarnings("all")
public class a implements DataSource {

	static Category log = Category.getInstance( a.class.getName() );
	/**
	 * Defaults to true when the property is unset; any value other than "true", case ignored,
	 * disables the override. Read once at class load.
	 */
	private static boolean SERVER_PRINCIPAL_OVERRIDES_APP = "true".equalsIgnoreCase( System.getProperty( "obnefen.jdbcpool.server_principal_overrides_app", "true" ) );

	String resource_name;
	String resource_user;
	String resource_pass;
	TransactionManager resource_manager;
	boolean containerAuth;
	/**
	 * Filled lazily by ds() and never reset, so one lookup serves every later call.
	 */
	DataSource ds;

	/**
	 * Constructor taking all the params.
	 *
	 * @param name
	 */
	public a(String name, TransactionManager resource_manager, String user, String pass, boolean containerauth) {
		this.resource_manager = resource_manager;
		this.resource_name = name;
		this.resource_user = user;
		this.resource_pass = pass;
		this.containerAuth = containerauth;
	}

	// Inherit Documentation.
	public Connection getConnection() throws SQLException {
		// Must run before the credentials are read below, because the first lookup may clear
		// resource_user and resource_pass.
		DataSource d = ds();

		if ( containerAuth ) {
			return d.getConnection( this.resource_user, this.resource_pass );
		} else {
			return d.getConnection();
		}
	}

	// Inherit Documentation.
	public Connection getConnection(String username, String password) throws SQLException {
		DataSource d = ds();
		// A null username under container auth falls back to the configured credentials; any other
		// username is passed through as given.
		if ( containerAuth && username == null ) {
			return d.getConnection( this.resource_user, this.resource_pass );
		}
		return d.getConnection( username, password );
	}

	// Inherit Documentation.
	public PrintWriter getLogWriter() throws SQLException {
		return ds().getLogWriter();
	}

	// Inherit Documentation.
	public int getLoginTimeout() throws SQLException {
		return ds().getLoginTimeout();
	}

	// Inherit Documentation.
	public void setLogWriter(PrintWriter out) throws SQLException {
		ds().setLogWriter( out );
	}

	// Inherit Documentation.
	public void setLoginTimeout(int seconds) throws SQLException {
		ds().setLoginTimeout( seconds );
	}

	// Inherit Documentation.
	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
		try {
			return ds().getParentLogger();
		} catch (java.sql.SQLFeatureNotSupportedException e) {
			throw e;
		} catch (SQLException e) {
			throw new java.sql.SQLFeatureNotSupportedException( e.getMessage() );
		}
	}

	// Inherit Documentation.
	public Object unwrap(Class iface) throws SQLException {
		return iface.isInstance( this ) ? this : ds().unwrap( iface );
	}

	// Inherit Documentation.
	public boolean isWrapperFor(Class iface) throws SQLException {
		return iface.isInstance( this ) || ds().isWrapperFor( iface );
	}

	/**
	 * The utility holding the actual DataSource
	 * that gets wrapped in this class.
	 */
	private DataSource ds() throws SQLException {
		if ( ds != null ) {
			return ds;
		}
		try {
			InitialContext ctx = new InitialContext();
			ds = ( DataSource ) ctx.lookup( this.resource_name );
			// Checked only on the first successful lookup, since ds is cached afterwards.
			if ( SERVER_PRINCIPAL_OVERRIDES_APP && this.resource_user != null ) {
				// A non-empty role name configured on the DataSource overrides the component provided principal.
				String roleName = ( String ) ds.getClass().getMethod( "getRoleName" ).invoke( ds );
				if ( roleName != null && roleName.length() > 0 ) {
					if ( log.isDebugEnabled() ) {
						log.debug( "DataSource configured principal \"" + roleName + "\" overrides component provided principal \"" + this.resource_user + "\"" );
					}
					this.resource_user = null;
					this.resource_pass = null;
				}
			}
			return ds;
		} catch (NamingException e) {
			log.error( "cannot lookup resource", e );
			// Keep the naming failure as the cause so JDBC callers still see the original trace.
			SQLException se = new SQLException( "cannot lookup " + this.resource_name );
			se.initCause( e );
			throw se;
		} catch (Exception e) {
			// Giving up on trying to get the password of the data source
			log.warn( "Could not get DataSource user/password" );
			// Reached when getRoleName is missing or fails; ds stays cached and the credentials
			// stay as configured.
			return ds;
		}
	}

}
