package com.obnefen.util;

import java.util.HashMap;

/**
 * A map from HTTP method names to what is kept per method. The request threads of an
 * application look values up and add missing ones concurrently, so access is synchronized.
 */
public class MethodMap extends HashMap {

  public synchronized Object get(Object method) {
    return super.get(method);
  }

  public synchronized Object put(Object method, Object value) {
    return super.put(method, value);
  }
}
