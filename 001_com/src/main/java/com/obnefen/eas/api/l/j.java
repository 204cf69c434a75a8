package com.obnefen.eas.api.l;

/**
 * Ends the session opened by the login command.
 */
public interface j extends b {
}
