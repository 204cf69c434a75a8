package com.obnefen.eas.api.b;

/**
 * Policy carrying an EjbMetaData value.
 */
public interface EjbMetaDataPolicyOperations
	extends org.omg.CORBA.PolicyOperations
{
	/**
	 * Returns the EjbMetaData short this policy carries.
	 */
	short ejbMetaData();
}
