package com.obnefen.eas.jms;

/**
 * Marks the temporary destinations, which live only as long as the connection that made them.
 */
interface Eb
{
    void delete() throws javax.jms.IllegalStateException;
}
