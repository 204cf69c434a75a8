/*
 * Provides a JTA TransactionManager, registered with the bean context for both TransactionManager
 * and UserTransaction, and builds it lazily on the first getService call. Building needs the ORB's
 * TSIdentification and a CosTransactions TransactionFactory. The factory is sought first as a
 * local bean-context service, then as the ORB initial reference TransactionFactory, then by naming
 * lookup of jts_name. The manager is then installed in a JtaCurrent and optionally bound under
 * tm_name. Synchronized methods count active, committed and rolled-back transactions, and doStart
 * and doStop register and unregister a management object except in a client container.
 */
package com.obnefen.eas.jta;

import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.container.OrbService;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.util.ArrayList;
import java.util.Iterator;

import org.omg.CORBA.TSIdentification;
import org.omg.CosTransactions.Current;

public class JTAKernlet extends com.obnefen.eas.util.AbstractEASKernlet implements BeanContextServiceProvider
{

	static org.apache.log4j.Category log = org.apache.log4j.Category.getInstance(JTAKernlet.class.getName());
	private JTATransactionManager _manager = null;
	String jts_name;
	String current_jts_name;
	String tm_name;
	int defaultTransactionTimeout = 600;
	org.omg.CosTransactions.TransactionFactory factory;
	int activeCount, commitedCount, rolledbackCount;

	public JTAKernlet()
	{
		super();
		setRunLevel(6);
		setName("Obnefen JTA Service");
		jts_name = "com/obnefen/JTS";
	}

	protected javax.transaction.TransactionManager getTransactionManager()
	{
		return super.getTransactionManager();
	}

	protected void doConfigure()
	{
		// Missing preferences fall back to DEFAULT_COSTX_FACTORY_NAME, no binding name and a
		// timeout of 600; a null tm_name means lazy_init binds nothing.
		jts_name = preferences.get("JTSName", com.obnefen.eas.jta.JTAKernlet.DEFAULT_COSTX_FACTORY_NAME);
		tm_name = preferences.get("TMName", null);
		defaultTransactionTimeout = preferences.getInt("DefaultTransactionTimeout", 600);
	}


	public void setJTSName(String v)
	{
		jts_name = v;
	}

	public int getDefaultTransactionTimeout()
	{
		return defaultTransactionTimeout;
	}

	public void setDefaultTransactionTimeout(int timeout)
	{
		// The field changes even without preferences; the value is persisted only when preferences
		// exist.
		defaultTransactionTimeout = timeout;
		if (preferences != null)
		{
			preferences.putInt("DefaultTransactionTimeout", timeout);
		}
	}

	public org.omg.CosTransactions.TransactionFactory getTransactionFactory()
	{
		// A found factory is cached in the field; failed lookups leave it null, so the next call
		// searches again.
		if (factory != null)
		{
			return factory;
		}

		// try to find the local transaction factory
		BeanContextServices bcs = (BeanContextServices) getBeanContext();
		try
		{
			factory = (org.omg.CosTransactions.TransactionFactory) bcs.getService(this, this,
						org.omg.CosTransactions.TransactionFactory.class, null, this);
		}
		catch (java.util.TooManyListenersException tmle)
		{
			// ignored; fall back to a remote factory
		}

		if (factory != null)
		{
			log.debug("*** FOUND LOCAL TransactionFactory ***");
			return factory;
		}

		org.omg.CORBA.Object obj = null;

		// Try getting a remote transaction factory

		// ... first using "TransactionFactory"

		if (obj == null)
		{
			OrbService os = getOrbService();

			try
			{
				obj = os.getOrb().resolve_initial_references("TransactionFactory");
			}
			catch (org.omg.CORBA.ORBPackage.InvalidName invname)
			{
				obj = null;
			}
		}

		// ... then by looking up in JNDI

		if (obj == null)
		{
			NamingService ns = getNamingService();

			try
			{
				obj = (org.omg.CORBA.Object) ns.cossLookup(jts_name);
			}
			catch (javax.naming.NamingException nex)
			{
				log.error("getTransactionFactory, looking up:" + jts_name, nex);
			}
		}

		// If both remote lookups fail, obj is still null and the generated narrow returns null,
		// which lazy_init reports as a missing factory.
		factory = org.omg.CosTransactions.TransactionFactoryHelper.narrow(obj);
		return factory;
	}

	public void doInit() throws KernletInitException
	{
		BeanContextServices bcs = (BeanContextServices) getBeanContext();
		// This kernlet serves both service classes, and getService ignores which one was asked
		// for, so both yield the same manager object.
		bcs.addService(javax.transaction.TransactionManager.class, this);
		bcs = (BeanContextServices) getBeanContext();
		bcs.addService(javax.transaction.UserTransaction.class, this);
	}

	void lazy_init() throws KernletInitException
	{
		// Once a manager exists, later calls return here; a failure after the manager was created,
		// such as in the binding below, is therefore not retried.
		if (_manager != null)
		{
			return;
		}
		TSIdentification tsid;
		OrbService os = getOrbService();
		org.omg.CORBA.ORB local_orb = os.getOrb();

		try
		{
			// An InvalidName from this or the TransactionCurrent lookup below becomes a
			// KernletInitException reporting missing TSIdentification.
			tsid = (TSIdentification) local_orb.resolve_initial_references("TSIdentification");
			getTransactionFactory();
			if (factory == null)
			{
				throw new KernletInitException(this, null, "No TransactionFactory");
			}

			_manager = new JTATransactionManager(this, factory, local_orb, os.getRootPoa());
			_manager.identifyORB(local_orb, tsid, null);

			// install the transaction manager for this EJB server

			Current curr = (Current) local_orb.resolve_initial_references("TransactionCurrent");
			// Only a JtaCurrent is given the manager; any other Current is left alone.
			if (curr instanceof JtaCurrent)
			{
				((JtaCurrent) curr).setTransactionManager(_manager);
			}
		}
		catch (org.omg.CORBA.ORBPackage.InvalidName invname)
		{
			throw new KernletInitException(this, invname, "No TSIdentification: ");
		}
		if (tm_name != null)
		{
			try
			{
				NamingService ns = getNamingService();
				// rebind replaces any object already bound under tm_name.
				ns.rebind(tm_name, _manager);
			}
			catch (javax.naming.NamingException e)
			{
				throw new KernletInitException(this, e, "Could not bind transaction manager to " + '\"' + tm_name + '\"');
			}
		}
		if (factory == null)
		{
			log.error("cannot locate TransactionFactory");
		}
	}

	protected ManagementHelper managementHelper;

	protected void doStart() throws KernletStartException
	{
		super.doStart();
		// The helper is created only on start, so doStop expects a prior doStart.
		managementHelper = new ManagementHelper();
		managementHelper.kernletWillStart();
	}

	protected void doStop() throws KernletStopException
	{
		super.doStop();
		managementHelper.kernletWillStop();
	}

	class ManagementHelper
	{
		J2EEManagementService m;
		DefaultJTAImpl jtaMO;

		ManagementHelper()
		{
			super();
			// In a client container no management service is fetched and both lifecycle methods
			// below return early, so m stays null.
			if (com.obnefen.util.f.isRunningAsClientContainer())
			{
				return;
			}
			this.m = getJ2EEManagementService();
		}

		void kernletWillStart()
		{
			if (com.obnefen.util.f.isRunningAsClientContainer())
			{
				return;
			}
			try
			{
				// A failure to build the name or the management object is logged, leaving jtaMO
				// null.
				String name = com.obnefen.eas.api.management.servermodel.Util.createJTAName("JTA", this.m.getServerNamePart(), null);
				this.jtaMO = new DefaultJTAImpl(this.m.getMBeanServer(), new javax.management.ObjectName(name), JTAKernlet.this);
			}
			catch (Exception ex)
			{
				log.error("Failed to create JTA Management Object", ex);
			}
		}

		void kernletWillStop()
		{
			if (com.obnefen.util.f.isRunningAsClientContainer())
			{
				return;
			}
			try
			{
				this.jtaMO.unregister();
			}
			catch (Exception ex)
			{
				log.error("Failed to unregister JTA with J2EEManagementService", ex);
			}
		}

	};

	public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass)
	{
		// No service selectors are offered, so an empty iterator is returned for any service
		// class.
		ArrayList list = new ArrayList();
		return list.iterator();
	}

	public Object getService(BeanContextServices bcs, Object arg1, Class arg2, Object arg3)
	{
		try
		{
			// Init failures are swallowed, so callers get null until a later call manages to build
			// the manager.
			lazy_init();
		}
		catch (KernletInitException kie)
		{
			// ignored; the manager may stay null
		}
		return _manager;
	}

	public void releaseService(BeanContextServices cs, Object arg1, Object arg2)
	{

	}

	synchronized void transactionBegin()
	{
		// Counters change only under this object's lock; for example begin, begin, commit leaves
		// active at 1 and committed at 1.
		this.activeCount++;
	}

	synchronized void transactionCommitted()
	{
		this.activeCount--;
		this.commitedCount++;
	}

	synchronized void transactionRolledback()
	{
		this.activeCount--;
		this.rolledbackCount++;
	}

	/**
	 * Getters read without the lock and widen the int counters to long.
	 */
	public long getCommittedCount()
	{
		return this.commitedCount;
	}

	public long getRolledbackCount()
	{
		return this.rolledbackCount;
	}

	public long getActiveCount()
	{
		return this.activeCount;
	}

	public org.omg.CORBA.ORB getOrb()
	{
		return getOrbService().getOrb();
	}

	public static final String DEFAULT_COSTX_FACTORY_NAME = "com/obnefen/JTS";

	public String getTm_name()
	{
		return tm_name;
	}

	public void setTm_name(String v)
	{
		tm_name = v;

		if (preferences != null)
		{
			// A null or the literal string null removes the stored TMName, so the next doConfigure
			// reads the default of no binding; the field itself still takes v.
			if ((v == null) || "null".equals(v))
			{
				preferences.remove("TMName");
			}
			else
			{
				preferences.put("TMName", v);
			}
		}
	}
};
