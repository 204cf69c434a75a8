package com.obnefen.eas.security;

/**
 * A group of a security realm.
 */
public interface EASGroupPrincipal extends EASPrincipal
{
}
