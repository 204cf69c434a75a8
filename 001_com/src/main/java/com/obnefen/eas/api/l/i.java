/*
 * Extends b and declares no members beyond it.
 */
package com.obnefen.eas.api.l;

public interface i extends b {
}
