package com.obnefen.eas.jms;

import antlr.RecognitionException;

/**
 * Carries a parser error out of the selector parser, which may not throw checked exceptions from
 * reportError.
 */
class tb extends RuntimeException
{
    RecognitionException linked;

    tb(RecognitionException linked)
    {
        super(linked.getMessage());
        this.linked = linked;
    }

    RecognitionException getLinkedException()
    {
        return linked;
    }
}
