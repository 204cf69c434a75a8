/*
 * Unchecked carrier for a parser RecognitionException. Because it extends Error, it can leave
 * parse methods without being declared; translateEJBQL catches it and reports the wrapped
 * exception's line and column.
 */
package com.obnefen.eas.cmp.a;

import antlr.RecognitionException;

import org.apache.log4j.Category;

public class EjbqlParseError extends Error
{
    private static final Category log;
    RecognitionException ex;

    static Class class$com$obnefen$eas$cmp$a$EjbqlParseError;

    EjbqlParseError(RecognitionException recognitionexception)
    {
        super("EJB QL parse error");
        ex = recognitionexception;
    }

    RecognitionException getLinkedException()
    {
        return ex;
    }

    /**
     * Resolves this class by name once and creates the log4j category named after it.
     */
    static
    {
        Class class1;
        if((class1 = class$com$obnefen$eas$cmp$a$EjbqlParseError) == null)
            try
            {
                class1 = class$com$obnefen$eas$cmp$a$EjbqlParseError = Class.forName("com.obnefen.eas.cmp.a.EjbqlParseError");
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
        log = Category.getInstance(class1.getName());
    }
}
