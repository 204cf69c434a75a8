/*
 * Checked error for EJB QL that cannot be translated to SQL.
 */
package com.obnefen.eas.cmp.a;

public class TranslationException extends Exception
{

    TranslationException()
    {
    }

    TranslationException(String s)
    {
        super(s);
    }
}
