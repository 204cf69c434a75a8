/*
 * Owns the join-tree roots, one per range variable, and hands out unique SQL alias names from one
 * counter shared by roots and nested nodes.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;

import java.util.HashMap;

class AliasRegistry
{

	// mapping from input variables to roots classes
	HashMap roots;

	int idCount;

	AliasRegistry()
	{
		idCount = 0;
		roots = new HashMap();
	}

	/**
	 * Each call uses up a number, giving alias_0, alias_1 and so on, with no reuse within one
	 * registry.
	 */
	String makeAliasName()
	{
		return (new StringBuffer("alias_"))
			.append(idCount++)
			.toString();
	}

	void createRoot(String name, EjbCmpEntityComponent comp)
	{
		AliasNode root = new AliasNode(comp, makeAliasName());
		roots.put(name, root);
	}

	AliasNode getRoot(String var)
	{
		return (AliasNode) roots.get(var);
	}

	/**
	 * Linear search by identity that returns the first root for the component, or null.
	 */
	AliasNode getRoot(EjbCmpEntityComponent comp)
	{
		AliasNode roots[] = getRoots();

		for (int i = 0; i < roots.length; i++)
			if (roots[i].component == comp)
				return roots[i];

		return null;
	}

	AliasNode[] getRoots()
	{
		return (AliasNode[]) roots.values().toArray(new AliasNode[0]);
	}
}
