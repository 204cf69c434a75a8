/*
 * Extends Cb and declares nothing further, so it has exactly Cb's members.
 */
package com.obnefen.eas.api.l;

public interface Bb extends Cb {
}
