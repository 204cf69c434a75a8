package com.obnefen.util;

/**
 * One header line of an HTTP message: a name and its value, as in "Content-Type: text/html".
 */
public class b_2 {

  private final String name;
  private final String value;

  public b_2(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public String toString() {
    return name + ": " + value;
  }
}
