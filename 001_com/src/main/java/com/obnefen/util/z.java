package com.obnefen.util;

/**
 * Short name under which the kernlets reach {@link DevelopmentSettings}.
 */
public class z extends DevelopmentSettings
{
}
