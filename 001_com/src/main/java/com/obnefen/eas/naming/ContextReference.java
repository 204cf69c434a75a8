package com.obnefen.eas.naming;

import java.io.Serializable;

/**
 * What a naming manager hands out for a naming bucket: the bucket's ID, from which the caller
 * builds a context of its own.
 */
public class ContextReference implements Serializable
{
	protected String id;

	public ContextReference(String id)
	{
		this.id = id;
	}

	public String getID()
	{
		return id;
	}
}
