package com.obnefen.eas.cluster.replication;

import com.obnefen.eas.api.b.q;
import com.obnefen.eas.api.b.r;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Category;

/**
 * In-memory replica space: keys map to Binding entries with an expiry time, and named subspaces
 * nest recursively.
 */
public class b implements q
{
  private static final Category log = Category.getInstance(b.class);

  /**
   * Stores a single binding.
   */

  static class Binding
  {
    Object key;
    Object value;
    /**
     * Absolute deadline in milliseconds since the epoch. The entry may be dropped once the current
     * time is past it.
     */
    long gcTime;
  }


  // Members

  protected String serverName;

  /**
   * Table with locally defined subspaces. Will
   * be <code>null</code> if no subspaces have
   * been created yet.
   */

  protected Map subspaces;
  /**
   * While true, put, get and remove throw IllegalStateException. asMap, the subspace methods and
   * copyTo still work.
   */
  protected boolean inPlannedFailoverState = false;

  protected Hashtable bindings;

  // Constructor

  public b(String name)
      throws RemoteException
  {
    serverName = name;
    bindings = new Hashtable();
  }


  // Methods

  public String getServerName()
  {
    return serverName;
  }


  public void setPlannedFailoverState(boolean state)
  {
    inPlannedFailoverState = state;
  }


  /**
   * Will drop bindings that have timed out
   * (their garbage collection time has expired).
   */

  public void collectGarbage()
  {
    if (log.isDebugEnabled())
      log.debug("Starting garbage collection");

    int candidate_count = 0;
    int collect_count = 0;

    synchronized (bindings)
    {
      Set keySet = bindings.keySet();
      // The keys are copied to an array first, so removing entries does not disturb the loop.
      Object[] keys = new Object[bindings.size()];
      keySet.toArray(keys);
      candidate_count = keys.length;

      long now = System.currentTimeMillis();

      for (int i = 0; i < keys.length; ++i)
      {
        Binding b = (Binding)bindings.get(keys[i]);

        // Expiry is strict. Put at 5000 with ttl 1000 gives gcTime 6000, and the entry is dropped
        // only when a pass runs at 6001 or later.
        if (now > b.gcTime)
        {
          bindings.remove(keys[i]);
          ++collect_count;
        }
      }
    }

    if (log.isDebugEnabled())
      log.debug("Did collect " + collect_count + " entries as garbage, out of " +
          candidate_count + " candidates");

    // Subspaces are collected recursively after this space's own lock is released.
    if (subspaces != null)
    {
      Collection col = null;

      synchronized (subspaces)
      {
        col = subspaces.values();
      }

      for (Iterator i = col.iterator(); i.hasNext();)
      {
        b sub_space = (b)i.next();
        sub_space.collectGarbage();
      }
    }
  }


  /**
   * Put a binding in the hash table.
   *
   * @param key The key of the binding.
   * @param value The value of the binding.
   * @param ttl The number of milliseconds after
   *        which the binding may be dropped.
   */

  public void put(Object key, Object value, long ttl)
      throws r
  {
    if (inPlannedFailoverState)
    {
      throw new IllegalStateException(
          "ReplicaSpace is closed since the server is performing planned failover");
    }

    if (log.isDebugEnabled())
    {
      log.debug("put: key=" + key +
          ", value=" + value);
    }

    synchronized (bindings)
    {
      Binding b = new Binding();
      b.key = key;
      b.value = value;
      // A ttl of zero or less makes the entry collectable on the next pass. get does not check
      // gcTime, so it still returns the value until a collection runs.
      b.gcTime = System.currentTimeMillis() + ttl;
      bindings.put(key, b);
    }
  }


  /**
   * Get a binding from the hash table.
   *
   * @param key The key of the binding to get the value of.
   * @return The value of the binding, or <code>null</code>
   *         if no binding has the specified key.
   */

  public Object get(Object key)
      throws r
  {
    if (inPlannedFailoverState)
    {
      throw new IllegalStateException(
          "ReplicaSpace is closed since the server is performing planned failover");
    }

    if (log.isDebugEnabled())
      log.debug("get: key=" + key);

    synchronized (bindings)
    {
      Object res = null;

      Binding b = (Binding)bindings.get(key);
      if (b != null) res = b.value;

      if (log.isDebugEnabled())
        log.debug("get() = " + res);

      return res;
    }
  }


  /**
   * Remove a binding from the hash table.
   *
   * @param key The key of the binding to remove.
   * @return The value of the binding removed.
   */

  public Object remove(Object key)
      throws r
  {
    if (inPlannedFailoverState)
    {
      throw new IllegalStateException(
          "ReplicaSpace is closed since the server is performing planned failover");
    }

    if (log.isDebugEnabled())
      log.debug("remove: key=" + key);

    synchronized (bindings)
    {
      // Returns the stored Binding wrapper, not the value itself.
      return bindings.remove(key);
    }
  }


  /**
   * Gets all bindings (including timed bindings) as a Map.
   *
   * @return A map containing <code>b$Binding</code>
   *         values.
   */

  public Map asMap()
      throws r
  {
    if (log.isDebugEnabled())
      log.debug("asMap: ");

    synchronized (bindings)
    {
      // Shallow copy: the map is new, but its Binding objects are shared with this space.
      return (Map)bindings.clone();
    }
  }


  // Subspaces

  public void createSubspace(String name)
      throws r,
      IllegalArgumentException,
      RemoteException
  {
    if (log.isDebugEnabled())
      log.debug("createSubspace: ");

    // Checked again under the lock so that two racing callers create only one table.
    if (subspaces == null)
    {
      synchronized (this)
      {
        if (subspaces == null)
          subspaces = new Hashtable();
      }
    }

    synchronized (subspaces)
    {
      if (subspaces.containsKey(name))
      {
        throw new IllegalArgumentException(
            "ReplicaSpace already contains a subspace named " + name);
      }

      // A new subspace takes this server name, starts empty and is not in the failover state.
      subspaces.put(name, new b(serverName));
    }
  }


  public void removeSubspace(String name)
      throws r,
      IllegalArgumentException
  {
    if (log.isDebugEnabled())
      log.debug("removeSubspace: name=" + name);

    if (subspaces != null)
    {
      synchronized (subspaces)
      {
        if (subspaces.remove(name) == null)
        {
          throw new IllegalArgumentException(
              "No such subspace: " + name);
        }
      }
    }
    else
    {
      throw new IllegalArgumentException(
          "No such subspace: " + name);
    }
  }


  public q getSubspace(String name)
      throws r,
      IllegalArgumentException
  {
    if (log.isDebugEnabled())
      log.debug("getSubspace: name=" + name);

    if (subspaces != null)
    {
      q subspace = null;

      synchronized (subspaces)
      {
        subspace = (q)subspaces.get(name);
      }

      if (subspace == null)
      {
        throw new IllegalArgumentException(
            "No such subspace: " + name);
      }

      return subspace;
    }
    else
    {
      throw new IllegalArgumentException(
          "No such subspace: " + name);
    }
  }


  public boolean copyTo(q space)
  {
    boolean no_errors = true;

    // Copy all bindings (remaining time to live is preserved)

    Iterator it = bindings.keySet().iterator();

    synchronized (bindings)
    {
      while (it.hasNext())
      {
        // Keys are cast to String, so a binding with a non-String key makes this throw
        // ClassCastException.
        String key = (String)it.next();

        Binding binding = (Binding)bindings.get(key);

        try
        {
          // The remaining lifetime is preserved. gcTime 6000 copied at 5400 gives a ttl of 600,
          // and an already expired binding gets a negative ttl.
          space.put(key, binding.value, binding.gcTime - System.currentTimeMillis());
        }
        catch (RemoteException ex)
        {
          no_errors = false;
        }
      }
    }

    // Copy all subspaces (and their contents)

    if (subspaces != null)
    {
      for (Iterator names = subspaces.keySet().iterator(); names.hasNext();)
      {
        synchronized (subspaces)
        {
          String name = (String)names.next();
          q subspace = (q)subspaces.get(name);

          try
          {
            // An IllegalArgumentException from an existing subspace name is not caught and ends
            // the copy.
            space.createSubspace(name);

            boolean copy_ok = subspace.copyTo(space.getSubspace(name));

            if (!copy_ok)
              no_errors = false;
          }
          catch (RemoteException ex)
          {
            no_errors = false;
          }
        }
      }
    }

    // False if any put or subspace copy hit a RemoteException. The copy still goes on past such
    // failures.
    return no_errors;
  }

}
