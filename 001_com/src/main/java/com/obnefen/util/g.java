package com.obnefen.util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A map from path prefixes to what is mounted or registered under them, kept sorted by prefix so
 * that listings come out in a stable order.
 */
public class g extends TreeMap {

  public String toString() {
    StringBuffer buf = new StringBuffer();
    for (Iterator i = entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      buf.append("  ").append(e.getKey()).append(" -> ").append(e.getValue()).append('\n');
    }
    return buf.toString();
  }
}
