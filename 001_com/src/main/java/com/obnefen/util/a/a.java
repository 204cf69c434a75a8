package com.obnefen.util.a;

/** A cache: values found again by their key, for as long as the cache keeps them. */
public interface a {

  /** The value cached for the key, or null when it is not (or no longer) cached. */
  public Object lookup(Object key);

  /** Caches the value for the key, replacing what the key had. */
  public void put(Object key, Object value);
}
