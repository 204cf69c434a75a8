/*
 * Extends B and adds no members of its own.
 */
package com.obnefen.eas.api.l;

public interface A extends B {
}
