package com.obnefen.util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A map from path prefixes to what is mounted or registered under them, kept sorted by prefix so
 * that listings come out in a stable order. A path finds the value of its longest prefix that
 * ends at a '/' boundary ("/shop/cart" finds "/shop", then "/" or ""), which is how request
 * URIs and volume paths reach what is registered above them.
 */
public class g extends TreeMap {

  public Object get(Object key) {
    Object value = super.get(key);
    if (value != null || !(key instanceof String)) {
      return value;
    }
    String path = (String) key;
    for (int slash = path.lastIndexOf('/'); slash >= 0; slash = path.lastIndexOf('/', slash - 1)) {
      String prefix = path.substring(0, slash);
      if ((value = super.get(prefix)) != null || (value = super.get(prefix + "/")) != null) {
        return value;
      }
      if (slash == 0) {
        break;
      }
    }
    return null;
  }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (Iterator i = entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      buf.append("  ").append(e.getKey()).append(" -> ").append(e.getValue()).append('\n');
    }
    return buf.toString();
  }
}
