package com.obnefen.eas.a;

/**
 * Short name under which most callers reach {@link Logging}.
 */
public class a extends Logging
{
}
