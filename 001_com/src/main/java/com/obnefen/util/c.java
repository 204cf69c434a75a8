package com.obnefen.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * A map that keeps every value put under a key, in the order they came, as the headers of an
 * HTTP message: put adds a value, get returns the first one and getAll all of them. Keys are
 * ordered by the given comparator, so a case-insensitive one makes "Host" and "host" one key.
 */
public class c extends TreeMap {

  public c(Comparator comparator) {
    super(comparator);
  }

  /** Adds the value to those of the key; returns the key's first value before, or null. */
  public Object put(Object key, Object value) {
    Object old = super.get(key);
    if (old == null) {
      super.put(key, value);
      return null;
    }
    List values;
    if (old instanceof Values) {
      values = (Values) old;
    } else {
      values = new Values();
      values.add(old);
      super.put(key, values);
    }
    values.add(value);
    return values.get(0);
  }

  /** The first value of the key, or null. */
  public Object get(Object key) {
    Object value = super.get(key);
    if (value instanceof Values) {
      return ((Values) value).get(0);
    }
    return value;
  }

  /** All values of the key in the order they were put; none when it has none. */
  public Object[] getAll(String key) {
    Object value = super.get(key);
    if (value == null) {
      return new Object[0];
    }
    if (value instanceof Values) {
      return ((Values) value).toArray();
    }
    return new Object[] { value };
  }

  /** Replaces the last value put under the key, or puts it when the key has none. */
  public void set(Object key, Object value) {
    Object old = super.get(key);
    if (old instanceof Values) {
      List values = (Values) old;
      values.set(values.size() - 1, value);
    } else {
      super.put(key, value);
    }
  }

  /** The values of a key that was put more than once. */
  static class Values extends ArrayList {
  }
}
