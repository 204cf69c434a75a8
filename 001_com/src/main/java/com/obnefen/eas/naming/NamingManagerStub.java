/*
 * Client-side RMI-IIOP proxy for the NamingManager remote interface: each operation first asks
 * Util.isLocal whether the target object lives in the same ORB process. When it does, the call
 * goes straight to the servant obtained from _servant_preinvoke, and arguments, results and thrown
 * exceptions pass through Util.copyObject or copyObjects so the servant works on copies rather
 * than the caller's instances. _servant_postinvoke ends every such call. Otherwise the arguments
 * are marshalled into a request stream named after the operation, _invoke sends it, and the reply
 * or the application exception is unmarshalled. The Class objects needed for marshalling are
 * resolved lazily into static fields that all methods share.
 */
package com.obnefen.eas.naming;

import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.InputStream;
import org.omg.CORBA_2_3.portable.OutputStream;

/**
 * Extends javax.rmi.CORBA.Stub to get the ORB plumbing (_request, _invoke, _servant_preinvoke,
 * _orb) and implements NamingManager, so callers use it as the interface itself.
 */
public class NamingManagerStub extends Stub implements NamingManager {
  /**
   * Single repository ID returned by _ids; the ORB uses it to tell which remote interface this
   * reference supports.
   */
  private static final String[] _type_ids = {
      "RMI:com.obnefen.eas.naming.NamingManager:0000000000000000"};

  /**
   * Returns the shared static array itself, not a copy, so a caller that changes it changes it for
   * every instance.
   */
  public String[] _ids() {
    return _type_ids;
  }

  /**
   * Sends three arguments and reads no result back; a NamingException raised by the servant
   * reaches the caller unchanged, and other failures arrive as RemoteException.
   */
  public void bind(java.lang.String arg0, javax.naming.Name arg1, java.lang.Object arg2) throws javax.naming.NamingException, java.rmi.RemoteException {
    // Util.isLocal picks between the in-process shortcut and a full request over the ORB.
    if (Util.isLocal(this)) {
      // The NamingManager Class is resolved on first use and cached in namingManagerClass, so
      // later calls skip the lookup.
      ServantObject _so = _servant_preinvoke("bind", namingManagerClass != null ? namingManagerClass : (namingManagerClass = classForName("com.obnefen.eas.naming.NamingManager")));
      // A null ServantObject means the local shortcut cannot serve this call, so the method starts
      // over and Util.isLocal is consulted again.
      if (_so == null) {
        bind(arg0, arg1, arg2);
        return;
      }
      try {
        java.lang.Object arg0_copy = null;
        java.lang.Object arg1_copy = null;
        java.lang.Object arg2_copy = null;
        // All three arguments are copied in one copyObjects call, so an object referenced by more
        // than one argument stays shared among the copies instead of being duplicated.
        java.lang.Object[] obj_copy = Util.copyObjects(new java.lang.Object[]{arg0, arg1, arg2}, _orb());
        arg0_copy = (java.lang.String)obj_copy[0];
        arg1_copy = (javax.naming.Name)obj_copy[1];
        arg2_copy = (java.lang.Object)obj_copy[2];
        ((NamingManager)_so.servant).bind(((java.lang.String)arg0_copy), ((javax.naming.Name)arg1_copy), arg2_copy);
      } catch (java.lang.Throwable ex) {
        // Any Throwable from the servant, runtime errors included, is copied through the ORB
        // first, so the caller never holds the servant's own instance.
        java.lang.Throwable exCopy = (java.lang.Throwable)Util.copyObject(ex, _orb());
        // NamingException is the only declared application exception, so it is rethrown as is;
        // everything else becomes a client-side exception via Util.wrapException.
        if (exCopy instanceof javax.naming.NamingException) {
          throw (javax.naming.NamingException)exCopy;
        }
        throw Util.wrapException(exCopy);
      } finally {
        // Runs on every exit after a successful _servant_preinvoke, closing the local call it
        // opened.
        _servant_postinvoke(_so);
      }
    } else {
      try {
        // Stays null unless an ApplicationException supplies a reply stream; the finally block
        // passes it to _releaseReply either way.
        InputStream in = null;
        try {
          // The true flag asks for a response, so _invoke waits for the reply even though bind
          // returns nothing.
          OutputStream out = (OutputStream)_request("bind", true);
          out.write_value(arg0,  stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
          out.write_value(arg1,  nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")));
          // arg2 is declared as Object, so it is written as a CORBA any that carries its runtime
          // type, not through write_value with a fixed class.
          Util.writeAny(out, arg2);
          // The reply stream from _invoke is discarded because bind has no result to read.
          _invoke(out);
        } catch (ApplicationException ex) {
          in = (InputStream)ex.getInputStream();
          // A user-exception reply begins with the repository ID string of the exception, which
          // decides how the rest of the stream is read.
          String id = in.read_string();
          // Only the NamingException ID is turned back into that exception; any other ID surfaces
          // as an UnexpectedException whose message is the ID.
          if (id.equals("IDL:javax/naming/NamingEx:1.0"))
            throw (javax.naming.NamingException)in.read_value(namingExceptionClass != null ? namingExceptionClass : (namingExceptionClass = classForName("javax.naming.NamingException")));
          throw new UnexpectedException(id);
        } catch (RemarshalException ex) {
          // The ORB asked for the request to be marshalled again, so the whole call repeats
          // through a recursive call with the same arguments.
          bind(arg0, arg1, arg2);
        } finally {
          _releaseReply(in);
        }
      } catch (SystemException ex) {
        // CORBA system exceptions such as communication failures are mapped to the matching
        // RemoteException for the caller.
        throw Util.mapSystemException(ex);
      }
    }
  }
  /**
   * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError, so the lazy
   * caches can be filled inside expressions without checked handling.
   */
  static Class classForName(String className) {
    try {
        return Class.forName(className);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}

  /**
   * Each cache field starts null and is assigned through classForName by the first method that
   * needs it; the static fields are shared by all instances of this class.
   */
  static Class stringClass;
  static Class nameClass;
  static Class namingExceptionClass;
  static Class namingManagerClass;

  /**
   * Same local and remote flow as bind with two arguments, returning the String result read from
   * the reply.
   */
  public java.lang.String createNamingBucket(java.lang.String arg0, javax.naming.Name arg1) throws javax.naming.NamingException, java.rmi.RemoteException {
    if (Util.isLocal(this)) {
      ServantObject _so = _servant_preinvoke("createNamingBucket", namingManagerClass != null ? namingManagerClass : (namingManagerClass = classForName("com.obnefen.eas.naming.NamingManager")));
      if (_so == null) {
        return createNamingBucket( arg0,  arg1);
      }
      try {
        java.lang.Object arg0_copy = null;
        java.lang.Object arg1_copy = null;
        // Both arguments are copied together, keeping any shared references between them shared in
        // the copies.
        java.lang.Object[] obj_copy = Util.copyObjects(new java.lang.Object[]{arg0, arg1}, _orb());
        arg0_copy = (java.lang.String)obj_copy[0];
        arg1_copy = (javax.naming.Name)obj_copy[1];
        // The servant's String result is returned directly, whereas the array and Object results
        // of other methods pass through Util.copyObject.
        return (((NamingManager)_so.servant).createNamingBucket(((java.lang.String)arg0_copy), ((javax.naming.Name)arg1_copy)));
      } catch (java.lang.Throwable ex) {
        // Exception handling matches bind: copy first, rethrow NamingException, wrap anything
        // else.
        java.lang.Throwable exCopy = (java.lang.Throwable)Util.copyObject(ex, _orb());
        if (exCopy instanceof javax.naming.NamingException) {
          throw (javax.naming.NamingException)exCopy;
        }
        throw Util.wrapException(exCopy);
      } finally {
        _servant_postinvoke(_so);
      }
    } else {
      try {
        InputStream in = null;
        try {
          // The operation name given to _request has to be the one the server side dispatches on,
          // here createNamingBucket.
          OutputStream out = (OutputStream)_request("createNamingBucket", true);
          out.write_value(arg0, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
          out.write_value(arg1, nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")));
          in = (InputStream)_invoke(out);
          // The reply stream holds the String result, read back with the same cached Class used
          // when writing String arguments.
          return ((java.lang.String)in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))));
        } catch (ApplicationException ex) {
          in = (InputStream)ex.getInputStream();
          String id = in.read_string();
          if (id.equals("IDL:javax/naming/NamingEx:1.0"))
            throw (javax.naming.NamingException)in.read_value(namingExceptionClass != null ? namingExceptionClass : (namingExceptionClass = classForName("javax.naming.NamingException")));
          throw new UnexpectedException(id);
        } catch (RemarshalException ex) {
          // The retried call's result is returned, so the caller never sees the
          // RemarshalException.
          return createNamingBucket(arg0, arg1);
        } finally {
          _releaseReply(in);
        }
      } catch (SystemException ex) {
        throw Util.mapSystemException(ex);
      }
    }
  }

  /**
   * Returns a String array, using the same two-argument flow as createNamingBucket.
   */
  public java.lang.String[] getBindingNames(java.lang.String arg0, javax.naming.Name arg1) throws javax.naming.NamingException, java.rmi.RemoteException {
    if (Util.isLocal(this)) {
      ServantObject _so = _servant_preinvoke("getBindingNames", namingManagerClass != null ? namingManagerClass : (namingManagerClass = classForName("com.obnefen.eas.naming.NamingManager")));
      if (_so == null) {
        return getBindingNames(arg0, arg1);
      }
      try {
        java.lang.Object arg0_copy = null;
        java.lang.Object arg1_copy = null;
        java.lang.Object[] obj_copy = Util.copyObjects(new java.lang.Object[]{arg0, arg1}, _orb());
        arg0_copy = (java.lang.String)obj_copy[0];
        arg1_copy = (javax.naming.Name)obj_copy[1];
        // The servant returns its own array; it is copied on the next line before reaching the
        // caller.
        java.lang.Object _ret = ((NamingManager)_so.servant).getBindingNames( ((java.lang.String)arg0_copy),  ((javax.naming.Name)arg1_copy));
        // Copying the array means a caller that edits the returned String[] leaves the servant's
        // array as it was.
        return (java.lang.String[])Util.copyObject(_ret, _orb());
      } catch (java.lang.Throwable ex) {
        java.lang.Throwable exCopy = (java.lang.Throwable)Util.copyObject(ex, _orb());
        if (exCopy instanceof javax.naming.NamingException) {
          throw (javax.naming.NamingException)exCopy;
        }
        throw Util.wrapException(exCopy);
      } finally {
        _servant_postinvoke(_so);
      }
    } else {
      try {
        InputStream in = null;
        try {
          OutputStream out = (OutputStream)_request("getBindingNames", true);
          out.write_value(arg0, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
          out.write_value(arg1, nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")));
          in = (InputStream)_invoke(out);
          // The array class is resolved from the JVM binary name of String[] and cached in
          // stringArrayClass.
          return ((java.lang.String[])in.read_value(stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))));
        } catch (ApplicationException ex) {
          in = (InputStream)ex.getInputStream();
          String id = in.read_string();
          if (id.equals("IDL:javax/naming/NamingEx:1.0"))
            throw (javax.naming.NamingException)in.read_value(namingExceptionClass != null ? namingExceptionClass : (namingExceptionClass = classForName("javax.naming.NamingException")));
          throw new UnexpectedException(id);
        } catch (RemarshalException ex) {
          // Retries the full call and returns its array.
          return getBindingNames(arg0, arg1);
        } finally {
          _releaseReply(in);
        }
      } catch (SystemException ex) {
        throw Util.mapSystemException(ex);
      }
    }
  }
  /**
   * Cached Class for String[], shared by getBindingNames, getNames and name.
   */
  static Class stringArrayClass;

  /**
   * Takes a single String and returns a String array, using the same local and remote flow as
   * getBindingNames.
   */
  public java.lang.String[] getNames(java.lang.String arg0) throws javax.naming.NamingException, java.rmi.RemoteException {
    if (Util.isLocal(this)) {
      ServantObject _so = _servant_preinvoke("getNames", namingManagerClass != null ? namingManagerClass : (namingManagerClass = classForName("com.obnefen.eas.naming.NamingManager")));
      // A null servant object sends the call back through Util.isLocal with the same argument.
      if (_so == null) {
        return getNames(arg0);
      }
      try {
        // Unlike the methods that take a Name, the single String argument goes to the servant
        // without Util.copyObjects.
        java.lang.Object _ret = ((NamingManager)_so.servant).getNames( ((java.lang.String)arg0));
        // The returned array is still copied, so caller and servant hold separate arrays.
        return (java.lang.String[])Util.copyObject(_ret, _orb());
      } catch (java.lang.Throwable ex) {
        java.lang.Throwable exCopy = (java.lang.Throwable)Util.copyObject(ex, _orb());
        if (exCopy instanceof javax.naming.NamingException) {
          throw (javax.naming.NamingException)exCopy;
        }
        throw Util.wrapException(exCopy);
      } finally {
        _servant_postinvoke(_so);
      }
    } else {
      try {
        InputStream in = null;
        try {
          // Only one value is marshalled, matching the single-argument signature the remote side
          // expects for getNames.
          OutputStream out = (OutputStream)_request("getNames", true);
          out.write_value(arg0, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
          in = (InputStream)_invoke(out);
          // The String[] result is read with the shared stringArrayClass cache.
          return ((java.lang.String[])in.read_value(stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))));
        } catch (ApplicationException ex) {
          in = (InputStream)ex.getInputStream();
          String id = in.read_string();
          if (id.equals("IDL:javax/naming/NamingEx:1.0"))
            throw (javax.naming.NamingException)in.read_value(namingExceptionClass != null ? namingExceptionClass : (namingExceptionClass = classForName("javax.naming.NamingException")));
          throw new UnexpectedException(id);
        } catch (RemarshalException ex) {
          return getNames(arg0);
        } finally {
          _releaseReply(in);
        }
      } catch (SystemException ex) {
        throw Util.mapSystemException(ex);
      }
    }
  }

  /**
   * Returns an Object for two arguments; because the declared type is Object, the remote result
   * travels as a CORBA any.
   */
  public java.lang.Object lookup(java.lang.String arg0, javax.naming.Name arg1) throws javax.naming.NamingException, java.rmi.RemoteException {
    if (Util.isLocal(this)) {
      ServantObject _so = _servant_preinvoke("lookup", namingManagerClass != null ? namingManagerClass : (namingManagerClass = classForName("com.obnefen.eas.naming.NamingManager")));
      if (_so == null) {
        return lookup(arg0, arg1);
      }
      try {
        java.lang.Object arg0_copy = null;
        java.lang.Object arg1_copy = null;
        // Both arguments are copied together before the servant sees them.
        java.lang.Object[] obj_copy = Util.copyObjects(new java.lang.Object[]{arg0, arg1}, _orb());
        arg0_copy = (java.lang.String)obj_copy[0];
        arg1_copy = (javax.naming.Name)obj_copy[1];
        java.lang.Object _ret = ((NamingManager)_so.servant).lookup( ((java.lang.String)arg0_copy),  ((javax.naming.Name)arg1_copy));
        // The Object result is copied through the ORB, so any mutable object it contains is not
        // shared with the servant.
        return (java.lang.Object)Util.copyObject(_ret, _orb());
      } catch (java.lang.Throwable ex) {
        java.lang.Throwable exCopy = (java.lang.Throwable)Util.copyObject(ex, _orb());
        if (exCopy instanceof javax.naming.NamingException) {
          throw (javax.naming.NamingException)exCopy;
        }
        throw Util.wrapException(exCopy);
      } finally {
        _servant_postinvoke(_so);
      }
    } else {
      try {
        InputStream in = null;
        try {
          OutputStream out = (OutputStream)_request("lookup", true);
          out.write_value(arg0, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
          out.write_value(arg1, nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")));
          in = (InputStream)_invoke(out);
          // Util.readAny reads back the any written by the server and restores the result's
          // runtime type, the reverse of Util.writeAny used in bind.
          return Util.readAny(in);
        } catch (ApplicationException ex) {
          in = (InputStream)ex.getInputStream();
          String id = in.read_string();
          if (id.equals("IDL:javax/naming/NamingEx:1.0"))
            throw (javax.naming.NamingException)in.read_value(namingExceptionClass != null ? namingExceptionClass : (namingExceptionClass = classForName("javax.naming.NamingException")));
          throw new UnexpectedException(id);
        } catch (RemarshalException ex) {
          // A remarshal request repeats the whole lookup and returns the retried result.
          return lookup(arg0, arg1);
        } finally {
          _releaseReply(in);
        }
      } catch (SystemException ex) {
        throw Util.mapSystemException(ex);
      }
    }
  }

  /**
   * Takes a single String and returns a String array, with the same shape as getNames but sent
   * under the operation name name.
   */
  public java.lang.String[] name(java.lang.String arg0) throws javax.naming.NamingException, java.rmi.RemoteException {
    if (Util.isLocal(this)) {
      ServantObject _so = _servant_preinvoke("name", namingManagerClass != null ? namingManagerClass : (namingManagerClass = classForName("com.obnefen.eas.naming.NamingManager")));
      if (_so == null) {
        return name(arg0);
      }
      try {
        // As in getNames, the String argument is passed to the servant without copying, while the
        // returned array is copied.
        java.lang.Object _ret = ((NamingManager)_so.servant).name( ((java.lang.String)arg0));
        return (java.lang.String[])Util.copyObject(_ret, _orb());
      } catch (java.lang.Throwable ex) {
        java.lang.Throwable exCopy = (java.lang.Throwable)Util.copyObject(ex, _orb());
        if (exCopy instanceof javax.naming.NamingException) {
          throw (javax.naming.NamingException)exCopy;
        }
        throw Util.wrapException(exCopy);
      } finally {
        _servant_postinvoke(_so);
      }
    } else {
      try {
        InputStream in = null;
        try {
          // The operation string name selects the remote method, so it must not be changed
          // independently of the server side.
          OutputStream out = (OutputStream)_request("name", true);
          out.write_value(arg0,  stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
          in = (InputStream)_invoke(out);
          // The reply carries a String[] read through the shared stringArrayClass cache.
          return ((java.lang.String[])in.read_value(stringArrayClass != null ? stringArrayClass : (stringArrayClass = classForName("[Ljava.lang.String;"))));
        } catch (ApplicationException ex) {
          in = (InputStream)ex.getInputStream();
          String id = in.read_string();
          if (id.equals("IDL:javax/naming/NamingEx:1.0"))
            throw (javax.naming.NamingException)in.read_value(namingExceptionClass != null ? namingExceptionClass : (namingExceptionClass = classForName("javax.naming.NamingException")));
          throw new UnexpectedException(id);
        } catch (RemarshalException ex) {
          return name(arg0);
        } finally {
          _releaseReply(in);
        }
      } catch (SystemException ex) {
        throw Util.mapSystemException(ex);
      }
    }
  }

  /**
   * Same flow and argument types as bind, dispatched to the rebind operation locally and remotely.
   */
  public void rebind(java.lang.String arg0, javax.naming.Name arg1, java.lang.Object arg2) throws javax.naming.NamingException, java.rmi.RemoteException {
    if (Util.isLocal(this)) {
      ServantObject _so = _servant_preinvoke("rebind", namingManagerClass != null ? namingManagerClass : (namingManagerClass = classForName("com.obnefen.eas.naming.NamingManager")));
      if (_so == null) {
        rebind(arg0, arg1, arg2);
        return;
      }
      try {
        java.lang.Object arg0_copy = null;
        java.lang.Object arg1_copy = null;
        java.lang.Object arg2_copy = null;
        // All three arguments are copied in one call, preserving any sharing between the Name and
        // the Object value.
        java.lang.Object[] obj_copy = Util.copyObjects(new java.lang.Object[]{arg0, arg1, arg2}, _orb());
        arg0_copy = (java.lang.String)obj_copy[0];
        arg1_copy = (javax.naming.Name)obj_copy[1];
        arg2_copy = (java.lang.Object)obj_copy[2];
        ((NamingManager)_so.servant).rebind(((java.lang.String)arg0_copy), ((javax.naming.Name)arg1_copy), arg2_copy);
      } catch (java.lang.Throwable ex) {
        java.lang.Throwable exCopy = (java.lang.Throwable)Util.copyObject(ex, _orb());
        if (exCopy instanceof javax.naming.NamingException) {
          throw (javax.naming.NamingException)exCopy;
        }
        throw Util.wrapException(exCopy);
      } finally {
        _servant_postinvoke(_so);
      }
    } else {
      try {
        InputStream in = null;
        try {
          OutputStream out = (OutputStream)_request("rebind", true);
          out.write_value(arg0, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
          out.write_value(arg1, nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")));
          // The Object argument is written as an any, exactly as in bind, so its runtime type
          // reaches the server.
          Util.writeAny(out, arg2);
          // The reply stream is discarded because rebind returns nothing.
          _invoke(out);
        } catch (ApplicationException ex) {
          in = (InputStream)ex.getInputStream();
          String id = in.read_string();
          if (id.equals("IDL:javax/naming/NamingEx:1.0"))
            throw (javax.naming.NamingException)in.read_value(namingExceptionClass != null ? namingExceptionClass : (namingExceptionClass = classForName("javax.naming.NamingException")));
          throw new UnexpectedException(id);
        } catch (RemarshalException ex) {
          // The retry runs the whole rebind again; nothing is returned afterward.
          rebind(arg0, arg1, arg2);
        } finally {
          _releaseReply(in);
        }
      } catch (SystemException ex) {
        throw Util.mapSystemException(ex);
      }
    }
  }

  /**
   * Returns an Object, read as an any on the remote path and copied on the local path, with the
   * same two-argument flow as lookup.
   */
  public java.lang.Object removeBinding(java.lang.String arg0, javax.naming.Name arg1) throws javax.naming.NamingException, java.rmi.RemoteException {
    if (Util.isLocal(this)) {
      ServantObject _so = _servant_preinvoke("removeBinding", namingManagerClass != null ? namingManagerClass : (namingManagerClass = classForName("com.obnefen.eas.naming.NamingManager")));
      if (_so == null) {
        return removeBinding(arg0, arg1);
      }
      try {
        java.lang.Object arg0_copy = null;
        java.lang.Object arg1_copy = null;
        java.lang.Object[] obj_copy = Util.copyObjects(new java.lang.Object[]{arg0, arg1}, _orb());
        arg0_copy = (java.lang.String)obj_copy[0];
        arg1_copy = (javax.naming.Name)obj_copy[1];
        // The servant's result is taken first and copied on the next line before it reaches the
        // caller.
        java.lang.Object _ret = ((NamingManager)_so.servant).removeBinding( ((java.lang.String)arg0_copy),  ((javax.naming.Name)arg1_copy));
        return (java.lang.Object)Util.copyObject(_ret, _orb());
      } catch (java.lang.Throwable ex) {
        java.lang.Throwable exCopy = (java.lang.Throwable)Util.copyObject(ex, _orb());
        if (exCopy instanceof javax.naming.NamingException) {
          throw (javax.naming.NamingException)exCopy;
        }
        throw Util.wrapException(exCopy);
      } finally {
        _servant_postinvoke(_so);
      }
    } else {
      try {
        InputStream in = null;
        try {
          OutputStream out = (OutputStream)_request("removeBinding", true);
          out.write_value(arg0, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
          // The Name argument uses the shared nameClass cache, like every other Name written in
          // this class.
          out.write_value(arg1,nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")));
          in = (InputStream)_invoke(out);
          // The Object result arrives as an any and is restored by Util.readAny.
          return Util.readAny(in);
        } catch (ApplicationException ex) {
          in = (InputStream)ex.getInputStream();
          String id = in.read_string();
          if (id.equals("IDL:javax/naming/NamingEx:1.0"))
            throw (javax.naming.NamingException)in.read_value(namingExceptionClass != null ? namingExceptionClass : (namingExceptionClass = classForName("javax.naming.NamingException")));
          throw new UnexpectedException(id);
        } catch (RemarshalException ex) {
          // A remarshal request repeats removeBinding and returns the retried result.
          return removeBinding(arg0, arg1);
        } finally {
          _releaseReply(in);
        }
      } catch (SystemException ex) {
        throw Util.mapSystemException(ex);
      }
    }
  }

  /**
   * Takes a String and two Name values and returns nothing; both Names are marshalled with
   * write_value and the same cached Class.
   */
  public void rename(java.lang.String arg0, javax.naming.Name arg1, javax.naming.Name arg2) throws javax.naming.NamingException, java.rmi.RemoteException {
    if (Util.isLocal(this)) {
      ServantObject _so = _servant_preinvoke("rename", namingManagerClass != null ? namingManagerClass : (namingManagerClass = classForName("com.obnefen.eas.naming.NamingManager")));
      if (_so == null) {
        rename(arg0,arg1,arg2);
        return;
      }
      try {
        java.lang.Object arg0_copy = null;
        java.lang.Object arg1_copy = null;
        java.lang.Object arg2_copy = null;
        // The two Name arguments and the String are copied together, so one Name object passed
        // twice stays one shared copy.
        java.lang.Object[] obj_copy = Util.copyObjects(new java.lang.Object[]{arg0, arg1, arg2}, _orb());
        arg0_copy = (java.lang.String)obj_copy[0];
        arg1_copy = (javax.naming.Name)obj_copy[1];
        arg2_copy = (javax.naming.Name)obj_copy[2];
        ((NamingManager)_so.servant).rename(((java.lang.String)arg0_copy), ((javax.naming.Name)arg1_copy), ((javax.naming.Name)arg2_copy));
      } catch (java.lang.Throwable ex) {
        java.lang.Throwable exCopy = (java.lang.Throwable)Util.copyObject(ex, _orb());
        if (exCopy instanceof javax.naming.NamingException) {
          throw (javax.naming.NamingException)exCopy;
        }
        throw Util.wrapException(exCopy);
      } finally {
        _servant_postinvoke(_so);
      }
    } else {
      try {
        InputStream in = null;
        try {
          OutputStream out = (OutputStream)_request("rename", true);
          out.write_value(arg0, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
          out.write_value(arg1, nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")));
          // The second Name reuses the nameClass cache, which the previous line has already
          // filled.
          out.write_value(arg2, nameClass != null ? nameClass : (nameClass = classForName("javax.naming.Name")));
          // The reply stream is discarded because rename returns nothing.
          _invoke(out);
        } catch (ApplicationException ex) {
          in = (InputStream)ex.getInputStream();
          String id = in.read_string();
          if (id.equals("IDL:javax/naming/NamingEx:1.0"))
            throw (javax.naming.NamingException)in.read_value(namingExceptionClass != null ? namingExceptionClass : (namingExceptionClass = classForName("javax.naming.NamingException")));
          throw new UnexpectedException(id);
        } catch (RemarshalException ex) {
          // A remarshal request repeats rename with the original arguments.
          rename(arg0, arg1, arg2);
        } finally {
          _releaseReply(in);
        }
      } catch (SystemException ex) {
        throw Util.mapSystemException(ex);
      }
    }
  }

}
