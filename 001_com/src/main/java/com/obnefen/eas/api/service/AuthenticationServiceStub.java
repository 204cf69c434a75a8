/*
 * Client-side RMI-IIOP stub for an authenticate call that takes user, password and type strings
 * and returns a boolean. When the target is remote it marshals the arguments into a CORBA request
 * and reads the reply. When the target shares the ORB it calls the servant directly. On both paths
 * a LoginException is rethrown as such, and other failures go through the javax.rmi.CORBA.Util
 * mappers.
 */
package com.obnefen.eas.api.service;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;
import javax.security.auth.login.LoginException;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

public class AuthenticationServiceStub extends Stub implements c
{
    private static final String[] _type_ids =
    {
        "RMI:com.obnefen.eas.api.service.AuthenticationService:0000000000000000"
    };

    public String[] _ids()
    {
        return _type_ids;
    }

    public boolean authenticate(String user, String password, String type) throws RemoteException, LoginException
    {
        // False sends the request over the wire; true skips to the in-process servant call after
        // this block.
        if (!Util.isLocal(this))
        {
            try
            {
                InputStream _in = null;
                try
                {
                    // The three write_value calls fix the argument order the server unmarshals:
                    // user, password, type.
                    OutputStream _out = (OutputStream)_request("authenticate", true);
                    _out.write_value(user, class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = AuthenticationServiceStub.class$("java.lang.String")));
                    _out.write_value(password, class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = AuthenticationServiceStub.class$("java.lang.String")));
                    _out.write_value(type, class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = AuthenticationServiceStub.class$("java.lang.String")));
                    _in = (InputStream)_invoke(_out);
                    boolean result = _in.read_boolean();
                    return result;
                }
                catch (ApplicationException _ex)
                {
                    // The reply stream of a declared exception starts with its repository id; only
                    // the LoginException id is read back as an object, and any other id becomes an
                    // UnexpectedException naming it.
                    _in = (InputStream)_ex.getInputStream();
                    String name = _in.read_string();
                    if (name.equals("IDL:javax/security/auth/login/LoginEx:1.0"))
                        throw (LoginException)_in.read_value(class$javax$security$auth$login$LoginException != null ? class$javax$security$auth$login$LoginException : (class$javax$security$auth$login$LoginException = AuthenticationServiceStub.class$("javax.security.auth.login.LoginException")));
                    else
                        throw new UnexpectedException(name);
                }
                catch (RemarshalException _ex)
                {
                    // The ORB requested a resend, so the whole call restarts, including the
                    // isLocal check.
                    boolean result = authenticate(user, password, type);
                    return result;
                }
                finally
                {
                    _releaseReply(_in);
                }
            }
            catch (SystemException _ex)
            {
                throw Util.mapSystemException(_ex);
            }
        }
        // A null result means the servant cannot be used in-process, and the recursive call
        // re-evaluates the route.
        ServantObject _so = _servant_preinvoke("authenticate", class$com$obnefen$eas$api$service$c != null ? class$com$obnefen$eas$api$service$c : (class$com$obnefen$eas$api$service$c = AuthenticationServiceStub.class$("com.obnefen.eas.api.service.c")));
        if (_so == null)
            return authenticate(user, password, type);
        try
        {
            boolean result = ((c)_so.servant).authenticate(user, password, type);
            return result;
        }
        catch (Throwable ex)
        {
            // The exception is copied through the ORB before rethrowing, which keeps the
            // pass-by-value behaviour of a remote call.
            Throwable exCopy = (Throwable)Util.copyObject(ex, _orb());
            if (exCopy instanceof LoginException)
                throw (LoginException)exCopy;
            else
                throw Util.wrapException(exCopy);
        }
        finally
        {
            _servant_postinvoke(_so);
        }
    }

    /**
     * Fills the lazily cached Class fields below on first use; a missing class surfaces as
     * NoClassDefFoundError.
     */
    static Class class$(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class class$java$lang$String;
    static Class class$javax$security$auth$login$LoginException;
    static Class class$com$obnefen$eas$api$service$c;
}
