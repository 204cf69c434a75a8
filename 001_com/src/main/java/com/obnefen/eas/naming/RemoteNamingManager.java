package com.obnefen.eas.naming;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Remote naming contract. Every call names its context by a naming bucket ID plus a Name relative
 * to that bucket.
 */
public interface RemoteNamingManager extends Remote
{
  /**
   * <p>Special naming bucket ID for hierarchical naming.</p>
   */
	public static final String ROOT_ID = "0";

	/**
	 * <p>Creates a new naming bucket at the specified location.</p>
	 *
	 * @param nbID the source naming bucket.
	 * @param name the new naming bucket (by logical name) below the specified naming bucket.
	 * @return the ID of the newly created naming bucket resolved by the above parameters.
	 * @throws NamingException in case the position cannot be identified, is not a naming bucket or
	 * the name is already bound.
	 * @throws RemoteException in case of remote communication issues.
	 */
  public String createNamingBucket(String nbID, Name name) throws NamingException,RemoteException;

  /**
   * <p>Looks for an object associated with the resolved name/nbID. If object is a naming bucket, the
   * return value is a ContextReference.</p>
   *
   * @param nbID the source naming bucket.
   * @param name the object name relative to the specified naming bucket.
   * @return the object, or a ContextReference if the object is a naming bucket.
   * @throws NamingException in case the position cannot be identified.
   * @throws RemoteException in case of remote communication issues.
   */
  public Object lookup(String nbID, Name name) throws NamingException,RemoteException;


  /**
   * <p>Binds a specified object at the resulting specified naming context/name.</p>
   *
   * @param nbID the naming context of the bind.
   * @param name the relative name below the context of the bind.
   * @param obj the object to bind.
   * @throws NamingException in case of naming conventions and exceptions.
   * @throws RemoteException in case of remote communication issues.
   */
  public void bind(String nbID, Name name, Object obj) throws NamingException,RemoteException;


  /**
   * <p>Like bind but existing object is removed.</p>
   *
   * @param nbID the naming context of the rebind.
   * @param name the relative name below the context of the rebind.
   * @param obj the object to bind.
   * @throws NamingException in case of naming conventions and exceptions.
   * @throws RemoteException in case of remote communication issues.
   */
  public void rebind(String nbID, Name name, Object obj) throws NamingException,RemoteException;


  /**
   * <p>Renames an object.</p>
   *
   * @param nbID the naming context of the rename operation.
   * @param oldName the relative old name.
   * @param newName the relative new name.
   * @throws NamingException in case of naming convention issues.
   * @throws RemoteException remote communication issues.
   */
  public void rename(String nbID, Name oldName, Name newName) throws NamingException,RemoteException;


  /**
   * <p>Removes the specified binding.</p>
   *
   * @param nbID the context of the binding.
   * @param name the relative name.
   * @return the removed object.
   * @throws NamingException in case of naming exceptions.
   * @throws RemoteException for remote communication exceptions.
   */
  public Object removeBinding(String nbID, Name name) throws NamingException,RemoteException;


  /**
   * <p>Resolves the last item of the relative name as a naming bucket and returns all directly
   * bound names.</p>
   *
   * @param nbID the naming context to use.
   * @param name the relative name to resolve.
   * @return the directly bound names below the naming bucket
   * @throws NamingException in case of naming issues such as the name does not refer to a naming
   * bucket.
   * @throws RemoteException for remote communication exceptions.
   */
  public String[] getBindingNames(String nbID, Name name) throws NamingException,RemoteException;


  /**
   * <p>Returns the names of this naming bucket as a (parsed) list of all parents.</p>
   */
  public String[] name(String nbID) throws NamingException,RemoteException;


  /**
   * <p>Returns the names of all directly bound to this context.</p>
   */
  public String[] getNames(String nbID) throws NamingException,RemoteException;
}
