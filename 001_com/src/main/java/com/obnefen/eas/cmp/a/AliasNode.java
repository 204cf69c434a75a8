/*
 * One node of the join tree built during query translation. It pairs an entity component with its
 * SQL table alias and holds outgoing relation edges keyed by relationship role, so following the
 * same CMR twice from one alias reuses one destination.
 */
package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbRelationshipRole;

import java.util.HashMap;

class AliasNode
{

	// ejb component
	EjbCmpEntityComponent component;

	// alias for the component
	String alias;

	// destinations from this alias
	HashMap relations;

	AliasNode(EjbCmpEntityComponent comp, String alias)
	{
		relations = new HashMap();
		component = comp;
		this.alias = alias;
	}

	EjbCmpEntityComponent getComponent()
	{
		return component;
	}

	String getAlias()
	{
		return alias;
	}

	void addRelationNode(RelationNode relationNode)
	{
		// A second node with the same role replaces the first.
		relations.put(relationNode.role, relationNode);
	}

	RelationNode getRelationNode(EjbRelationshipRole role)
	{
		return (RelationNode) relations.get(role);
	}

	RelationNode[] getRelationNodes()
	{
		return (RelationNode[]) relations.values().toArray(new RelationNode[0]);
	}
}
