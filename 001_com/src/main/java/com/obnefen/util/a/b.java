package com.obnefen.util.a;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of limited size that drops the least recently used entry when it is full. With a
 * lifetime above zero an entry also expires that many milliseconds after it was put; zero keeps
 * entries until they are dropped. Safe for use by several threads.
 */
public class b implements a {

  private final int maxSize;
  private final long lifeTime;
  private final LinkedHashMap entries;

  static class Entry {
    final Object value;
    final long expires;

    Entry(Object value, long expires) {
      this.value = value;
      this.expires = expires;
    }
  }

  public b(int maxSize, long lifeTime) {
    this.maxSize = maxSize;
    this.lifeTime = lifeTime;
    this.entries = new LinkedHashMap(16, 0.75f, true) {
      protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > b.this.maxSize;
      }
    };
  }

  public synchronized Object lookup(Object key) {
    Entry e = (Entry) entries.get(key);
    if (e == null) {
      return null;
    }
    if (e.expires != 0 && System.currentTimeMillis() > e.expires) {
      entries.remove(key);
      return null;
    }
    return e.value;
  }

  public synchronized void put(Object key, Object value) {
    long expires = lifeTime > 0 ? System.currentTimeMillis() + lifeTime : 0;
    entries.put(key, new Entry(value, expires));
  }
}
