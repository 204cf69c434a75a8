/*
 * A name paired with an int value, as SymbolEnum creates them.
 */
package com.obnefen.util;

/** A symbol. */
public interface Symbol {
    public String getName();
    public int intValue();
}
