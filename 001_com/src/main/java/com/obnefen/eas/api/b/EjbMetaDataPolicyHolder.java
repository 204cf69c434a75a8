/*
 * Wraps an EjbMetaDataPolicy reference as a Streamable and delegates type, reading and writing to
 * EjbMetaDataPolicyHelper. Because _read goes through narrow, it can set value to null or throw
 * BAD_PARAM.
 */
package com.obnefen.eas.api.b;

/**
 * Policy carrying an EjbMetaData value.
 */
public class EjbMetaDataPolicyHolder implements org.omg.CORBA.portable.Streamable
{
	public EjbMetaDataPolicy value;
	
	public EjbMetaDataPolicyHolder(){}
	
	public EjbMetaDataPolicyHolder(EjbMetaDataPolicy value)
	{
		this.value = value;
	}
	
	public org.omg.CORBA.TypeCode _type()
	{
		return EjbMetaDataPolicyHelper.type();
	}
	
	public void _read(org.omg.CORBA.portable.InputStream in)
	{
		value = EjbMetaDataPolicyHelper.read(in);
	}
	
	public void _write(org.omg.CORBA.portable.OutputStream out)
	{
		EjbMetaDataPolicyHelper.write(out,value);
	}
}
