package com.obnefen.eas.appclientadmin.server;

import com.obnefen.eas.api.clientcontainer.a;

import java.util.Comparator;

/**
 * Orders connected clients by their id, so listings come out alphabetically.
 */
public class c implements Comparator
{
    public int compare(Object o1, Object o2)
    {
        return ((a)o1).getId().compareTo(((a)o2).getId());
    }
}
