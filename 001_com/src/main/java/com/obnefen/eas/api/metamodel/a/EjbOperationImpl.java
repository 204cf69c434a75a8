package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbOperation;

/**
 * Metadata for one EJB operation, held as independent boolean flags that all start false. Nothing
 * here keeps the flags mutually exclusive, so, for example, home and remote can both be set.
 */
public class EjbOperationImpl
	extends n
	implements EjbOperation
{
	
	/**
	 * log4j logger named after this class's fully qualified name.
	 */
	private static final org.apache.log4j.Category log;
	static {
	
	// ownClass is declared further down. Java allows that forward reference here because it is
	// qualified, and the field is still null at this point, so the name lookup always runs. A
	// failure surfaces as NoClassDefFoundError during class initialisation.
	Class clazz = EjbOperationImpl.ownClass;
	if (clazz == null) {
		try {
			clazz = Class.forName("com.obnefen.eas.api.metamodel.a.EjbOperationImpl");
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		ownClass = clazz;
	}
		log = org.apache.log4j.Category.getInstance(clazz.getName());
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Flag indicating whether the operation is regarded as one on the
	 * EJBHomeInterface.
	 */
	protected boolean isHomeOperation = false;
	
	
	/**
	 * Flag indicating whether the operation is regarded as one on the
	 * remote interface.
	 */
	protected boolean isRemoteOperation = false;
	
	
	
	
	/**
	 * Flag indicating whether the operation is regarded as a business
	 * operation.
	 */
	protected boolean isBusinessOperation = false;
	
	
	/**
	 * Flag indicating whether the operation is regarded as a create operation.
	 */
	protected boolean isCreateOperation = false;
	
	
	
	/**
	 * Flag indicating whether the operation is regarded as a find operation.
	 */
	protected boolean isFindOperation = false;
	
	
	
	/**
	 * Flag indicating whether the operation is regarded as a remove operation.
	 */
	protected boolean isRemoveOperation = false;
	
	
	
	
	/**
	 * Accessor for property isHomeOperation.
	 */
	public void setHomeOperation(boolean isHomeOperation)
	{
			this.isHomeOperation = isHomeOperation;
	}
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property isHomeOperation.
	 */
	public boolean isHomeOperation()
	{
			
			return isHomeOperation;
	}
	
	
	
	
	
	/**
	 * Accessor for property isRemoteOperation.
	 */
	public void setRemoteOperation(boolean remote)
	{
			isRemoteOperation = remote;
	}
	
	
	
	
	
	
	
	
	/**
	 * Accessor for property isRemoteOperation.
	 */
	public boolean isRemoteOperation()
	{
			
			return isRemoteOperation;
	}
	
	
	
	
	
	/**
	 * Accessor for property isBusinessOperation.
	 */
	public boolean isBusinessOperation()
	{
			
			return isBusinessOperation;
	}
	
	
	
	
	/**
	 * Accessor for property isBusinessOperation.
	 */
	public void setBusinessOperation(boolean isBusinessOperation)
	{
			this.isBusinessOperation = isBusinessOperation;
	}
	
	
	
	/**
	 * Accessor for property isCreateOperation.
	 */
	public void setCreateOperation(boolean isCreateOperation)
	{
			this.isCreateOperation = isCreateOperation;
	}
	
	
	
	
	/**
	 * Accessor for property isCreateOperation.
	 */
	public boolean isCreateOperation()
	{
			
			return isCreateOperation;
	}
	
	
	
	
	/**
	 * Accessor for property isFindOperation.
	 */
	public void setFindOperation(boolean isFindOperation)
	{
			this.isFindOperation = isFindOperation;
	}
	
	
	
	
	/**
	 * Accessor for property isFindOperation.
	 */
	public boolean isFindOperation()
	{
			
			return isFindOperation;
	}
	
	
	
	/**
	 * Accessor for property isRemoveOperation.
	 */
	public void setRemoveOperation(boolean isRemoveOperation)
	{
			this.isRemoveOperation = isRemoveOperation;
	}
	
	
	
	
	/**
	 * Accessor for property isRemoveOperation.
	 */
	public boolean isRemoveOperation()
	{
			
			return isRemoveOperation;
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Filled by the static initialiser above.
	 */
	private static Class ownClass;
	
	
	
}
