package com.obnefen.eas.api.b;

/**
 * Policy carrying an EjbMetaData value.
 */
public interface EjbMetaDataPolicy
	extends EjbMetaDataPolicyOperations,
			org.omg.CORBA.Object,
			org.omg.CORBA.portable.IDLEntity,
			org.omg.CORBA.Policy
{
}
