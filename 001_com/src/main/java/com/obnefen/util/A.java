package com.obnefen.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * A pool of byte and char buffers, so that short-lived buffers of the same size are reused
 * instead of allocated again. Buffers are handed out with exactly the requested length. A
 * released buffer must not be used by its former owner any more. The pool holds released
 * buffers through soft references, so the garbage collector may still take them.
 */
public class A {

  /** Released buffers kept per length; larger buffers are not pooled. */
  static final int MAX_POOLED_SIZE = 1024 * 1024;
  static final int MAX_PER_SIZE = 16;

  static Map bytePool = new HashMap();
  static Map charPool = new HashMap();

  public static byte[] allocByteArray(int size) {
    byte[] buf = (byte[]) take(bytePool, size);
    return buf != null ? buf : new byte[size];
  }

  /**
   * The owner names the object the buffer is for; it is only a hint for the caller's
   * bookkeeping, the buffer is the same.
   */
  public static byte[] allocByteArray(int size, Object owner) {
    return allocByteArray(size);
  }

  public static char[] allocCharArray(int size) {
    char[] buf = (char[]) take(charPool, size);
    return buf != null ? buf : new char[size];
  }

  public static char[] allocCharArray(int size, Object owner) {
    return allocCharArray(size);
  }

  public static void release(byte[] buf) {
    if (buf != null) give(bytePool, buf.length, buf);
  }

  public static void release(char[] buf) {
    if (buf != null) give(charPool, buf.length, buf);
  }

  static Object take(Map pool, int size) {
    if (size > MAX_POOLED_SIZE) return null;
    synchronized (pool) {
      LinkedList free = (LinkedList) pool.get(new Integer(size));
      while (free != null && !free.isEmpty()) {
        Object buf = ((SoftReference) free.removeFirst()).get();
        if (buf != null) return buf;
      }
    }
    return null;
  }

  static void give(Map pool, int size, Object buf) {
    if (size > MAX_POOLED_SIZE) return;
    synchronized (pool) {
      Integer key = new Integer(size);
      LinkedList free = (LinkedList) pool.get(key);
      if (free == null) {
        free = new LinkedList();
        pool.put(key, free);
      }
      if (free.size() < MAX_PER_SIZE) {
        free.addLast(new SoftReference(buf));
      }
    }
  }
}
