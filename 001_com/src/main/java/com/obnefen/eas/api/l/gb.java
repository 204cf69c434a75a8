/*
 * Extends hb and adds no members, so it has exactly hb's realm settings.
 */
package com.obnefen.eas.api.l;

public abstract interface gb extends hb {
}
