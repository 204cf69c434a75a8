package com.obnefen.eas.cluster.replication;

import com.obnefen.eas.api.container.ServerSideContainer;
import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterServiceDescriptor;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;
import com.obnefen.util.h;

import java.rmi.RemoteException;
import java.util.Date;

import org.apache.log4j.Category;

/**
 * Kernlet of a clustered system container that offers this server's replica
 * space to the other members of the cluster: it is published on the cluster
 * group named after the system container, under this server's name, and its
 * expired bindings are dropped every minute.
 */
public class ReplicaSpaceKernlet extends AbstractEASKernlet
{
	static final Category log = Category.getInstance(ReplicaSpaceKernlet.class);

	static final long GARBAGE_COLLECTION_INTERVAL = 60000;

	protected String containerName;

	protected b replicaSpace;

	protected ClusterGroup clusterGroup;

	protected boolean collecting;

	public ReplicaSpaceKernlet()
	{
		super();

		setName("ReplicaSpace");
	}

	protected void doConfigure()
	{

	}

	protected void doInit() throws KernletInitException
	{
		containerName = ((ServerSideContainer)getBeanContext()).getContainerName();
		try
		{
			replicaSpace = new b(Util.getServerName());
		}
		catch (RemoteException e)
		{
			throw new KernletInitException(this, e, "Unable to create the ReplicaSpace");
		}
	}

	protected void doStart() throws KernletStartException
	{
		super.doStart();

		try
		{
			clusterGroup = getServerBus().joinClusterGroup(containerName, null);
			ClusterServiceDescriptor descriptor = clusterGroup.createServiceDescriptor();
			descriptor.setServerName(replicaSpace.getServerName());
			descriptor.setClusterName(containerName);
			clusterGroup.publishService(replicaSpace, descriptor);
		}
		catch (Exception e)
		{
			throw new KernletStartException(this, e, "Unable to publish the ReplicaSpace of " + containerName);
		}

		collecting = true;
		getThreadPool(null).executeLater(new GarbageCollection(),
				new Date(System.currentTimeMillis() + GARBAGE_COLLECTION_INTERVAL));
	}

	protected void doStop() throws KernletStopException
	{
		collecting = false;
		if (clusterGroup != null)
		{
			clusterGroup.revokeService(replicaSpace);
		}
		super.doStop();
	}

	/**
	 * Drops the expired bindings and runs again a minute later, while the
	 * kernlet is started.
	 */
	class GarbageCollection implements h
	{
		public void execute()
		{
			if (!collecting)
			{
				return;
			}
			replicaSpace.collectGarbage();
			getThreadPool(null).executeLater(this,
					new Date(System.currentTimeMillis() + GARBAGE_COLLECTION_INTERVAL));
		}
	}
}
