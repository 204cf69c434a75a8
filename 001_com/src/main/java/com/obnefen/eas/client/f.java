package com.obnefen.eas.client;

/**
 * Told by a ConnectionStrategy after each call whether the server answered.
 */
public interface f
{
    public void setServerCurrentlyAvailable(boolean available);
}
