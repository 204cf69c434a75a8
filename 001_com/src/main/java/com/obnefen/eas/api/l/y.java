package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface y extends b {
}
