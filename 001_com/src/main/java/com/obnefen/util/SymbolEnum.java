/*
 * Registers named symbols in a map keyed by name, each name usable once. create adds symbols,
 * contains and the check methods test membership, with check throwing on failure, and getSymbols
 * and getSymbol read them back.
 */
package com.obnefen.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An enumeration of symbols.
 * For example:
 *
 * <pre>
 *   final static SymbolEnum Colours = new SymbolEnum();
 *   public final static Symbol RED = Colours.create("RED");
 *   public final static Symbol BLUE = Colours.create("BLUE");
 *   public final static Symbol GREEN = Colours.create("GREEN");
 * </pre>
 */
public class SymbolEnum implements Serializable {
    protected Map symbols = new HashMap();


    /**
     * An inner class, so each symbol holds its enclosing enum, which is serialized along with it.
     */
    class SymbolImpl implements Symbol, Serializable {
        String name;
        int value = Integer.MAX_VALUE;

        SymbolImpl(String name, int value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public int intValue() {
            return value;
        }

        public String toString() {
            return getName();
        }
    }

    /**
     * A repeated name throws IllegalArgumentException rather than returning the existing symbol.
     */
    public Symbol create(String name, int value) {
        if (! contains(name)) {
            SymbolImpl result = new SymbolImpl(name, value);
            symbols.put(name, result);
            return result;
        }
        else {
            throw new IllegalArgumentException(
                    "Enum allready contains a symbol named: " + name);
        }
    }

    public Symbol create(String name) {
        // Symbols created without a value all share Integer.MAX_VALUE.
        return create(name, Integer.MAX_VALUE);
    }

    public boolean contains(Symbol s) {
        Iterator values = symbols.values().iterator();
        while (values.hasNext()) {
            // Identity match over all values, so an equal-named symbol from another SymbolEnum is
            // not a member.
            if (values.next() == s) {
                return true;
            }

        }
        return false;
    }

    public boolean contains(String symbol) {
        return symbols.containsKey(symbol);
    }

    public void check(Symbol symbol) {
        // A null symbol fails at once, since its name is needed for the message.
        if (symbol != null) {
            check(symbol, symbol.getName() + " is not a valid symbol");
        }
        else {
            throw new IllegalArgumentException("Symbol was null object");
        }
    }

    public void check(Symbol symbol, String message) {
        check(symbol, new IllegalArgumentException(message));
    }


    /**
     * exception is thrown as passed, so the caller controls its type.
     */
    public void check(Symbol symbol, RuntimeException exception) {
        if (! contains(symbol)) {
            throw exception;
        }
    }

    /**
     * Order follows HashMap iteration, not creation order.
     */
    public Symbol[] getSymbols() {
        Symbol[] result = new Symbol[symbols.size()];
        symbols.values().toArray(result);
        return result;
    }

    public Symbol getSymbol(String symbol) {
      return (Symbol) symbols.get(symbol);
    }



}
