/*
 * Extends Y without adding members, so it has exactly Y's members.
 */
package com.obnefen.eas.api.l;

public interface X extends Y {
}
