package com.obnefen.eas.cmp.a;

import com.obnefen.eas.api.metamodel.EjbRelationshipRole;

/**
 * Edge from an AliasNode to the node reached through role; role is also its key in the source's
 * map.
 */
class RelationNode
{

	// relationship role leading to the destination node
	EjbRelationshipRole role;

	// destination node
	AliasNode destination;

	RelationNode(EjbRelationshipRole role, AliasNode destNode)
	{
		this.role = role;
		this.destination = destNode;
	}

	EjbRelationshipRole getRole()
	{
		return role;
	}

	AliasNode getDestination()
	{
		return destination;
	}
}
