package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.ejb.api.MOP;

import java.rmi.Remote;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EnterpriseBean;
import javax.naming.Context;

/**
 * Run-time side of an EJB component: its operation tables, its instance pool and the home objects
 * the container made for it.
 */
public interface MOPEjbComponent extends EjbComponent
{
	public void setMOP(MOP mop);

	public MOP getMOP();

	/**
	 * Builds the operation tables and the instance pool; called once the component is installed.
	 */
	public void init() throws Throwable;

	public HomeOperation lookupHomeOperation(String selector, boolean remote);

	public InstanceOperation lookupInstanceOperation(String selector, boolean remote);

	public HomeOperation lookupRemoteHomeOperation(String selector);

	public InstanceOperation lookupRemoteInstanceOperation(String selector);

	public HomeOperation lookupLocalHomeOperation(String selector);

	public InstanceOperation lookupLocalInstanceOperation(String selector);

	/**
	 * Takes a ready bean instance from the pool, creating one if needed.
	 */
	public EnterpriseBean createInstance() throws Throwable;

	/**
	 * Returns an instance to the pool.
	 */
	public void releaseInstance(EnterpriseBean instance);

	/**
	 * Discards an instance for good.
	 */
	public void removeInstance(EnterpriseBean instance);

	public void setMaxPoolSize(int size);

	public void setJavaCompContext(Context context);

	public Context getJavaCompContext();

	public void setEjbHomeObject(EJBHome home);

	public EJBHome getEjbHomeObject();

	public void setEjbLocalHomeObject(EJBLocalHome localHome);

	public EJBLocalHome getEjbLocalHomeObject();

	public long getCreateCount();

	public void incrementCreateCount();

	public long getRemoveCount();

	public void incrementRemoveCount();

	public void setClusteredHomeStub(Remote stub);

	public Remote getClusteredHomeStub();
}
