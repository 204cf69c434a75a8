package com.obnefen.jaxrpc.i.c.a;

import com.obnefen.jaxrpc.i.b.ClassType;

import java.util.Iterator;
import java.util.List;

/**
 * Writes the generated Java source code to standard output.
 */
public class ConsoleEmitter extends AbstractEmitter {

    /**
     * Prints every unit in the order added; invalid units print their error message in place of
     * source, so output mixes errors and code.
     */
    public void emit() {

        List units = getClassesToEmit();

        for (Iterator it = units.iterator(); it.hasNext();) {
            ClassType unit = (ClassType) it.next();

            // units that fail validation print their error message instead
            if (!unit.validate()) {
                System.out.println(unit.getValidateErrorMessage());
                continue;
            }

            System.out.println(unit.toString());
        }
    }

}
