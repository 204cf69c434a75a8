package com.obnefen.util;

import java.io.Serializable;
import java.util.Comparator;

/** Orders strings ignoring case, as HTTP header names are compared. */
public class w implements Comparator, Serializable {

  public int compare(Object o1, Object o2) {
    return ((String) o1).compareToIgnoreCase((String) o2);
  }
}
