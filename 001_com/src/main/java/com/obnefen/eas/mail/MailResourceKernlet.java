/*
 * Runs the mail service as a kernlet. Init reads every configuration from the kernlet's
 * preferences into a MailResourceMO. Start binds each configuration's session in the naming
 * service and then, when a management service exists, registers the resource and its
 * configurations with its MBean server. Stop unbinds the sessions. The managed objects also call
 * bind and unbind when a setting changes; both do nothing until the kernlet's state reaches 3.
 */
package com.obnefen.eas.mail;

import com.obnefen.eas.api.container.NamingService;
import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;

/**
 * Kernlet that binds a JavaMail session in the naming service for each mail
 * configuration of the server, and exposes the configurations as managed
 * objects ("MailResources" and one MailConf each).
 */
public class MailResourceKernlet extends AbstractEASKernlet
{
	static final Category log = Category.getInstance(MailResourceKernlet.class);

	protected MailResourceMO resourceMo;

	public MailResourceKernlet()
	{
		super();

		setName("Mail");
		setRunLevel(5);
	}

	protected void doConfigure()
	{

	}

	protected void doInit() throws KernletInitException
	{
		try
		{
			resourceMo = new MailResourceMO(this);
			resourceMo.configure(preferences);
		}
		catch (Exception e)
		{
			// Any failure while reading the preferences stops initialization.
			throw new KernletInitException(this, e, "Could not read the mail configurations");
		}
	}

	protected void doStart() throws KernletStartException
	{
		super.doStart();

		// Sessions are bound before management registration, so they stay reachable even if
		// registration fails below.
		for (Iterator i = resourceMo.getMailConfs(); i.hasNext();)
		{
			bind((MailConfMO) i.next());
		}

		J2EEManagementService management = getJ2EEManagementService();
		if (management != null)
		{
			MBeanServer mbs = management.getMBeanServer();
			try
			{
				resourceMo.exportAndRegisterWithMBeanServer(mbs, new ObjectName(Util.createMailResourceName("MailResources",
						management.getServerNamePart(), null)));
			}
			catch (Exception e)
			{
				log.warn("Mail kernlet failed to initialize its management aspect", e);
				// Returning here skips registering the configurations; the sessions bound above
				// stay bound.
				return;
			}
			// Each configuration's object name is derived from the resource's own, so the resource
			// must be registered first.
			for (Iterator i = resourceMo.getMailConfs(); i.hasNext();)
			{
				resourceMo.register((MailConfMO) i.next());
			}
		}
	}

	protected void doStop() throws KernletStopException
	{
		for (Iterator i = resourceMo.getMailConfs(); i.hasNext();)
		{
			unbind((MailConfMO) i.next());
		}
		super.doStop();
	}

	/**
	 * Binds or replaces the session of a configuration under its JNDI name;
	 * nothing is bound before the kernlet starts.
	 */
	void bind(MailConfMO conf)
	{
		// Below state 3, without a naming service or without a JNDI name, the call returns without
		// binding.
		NamingService naming = getState() >= 3 ? getNamingService() : null;
		if (naming == null || conf.getJndiName() == null)
		{
			return;
		}
		try
		{
			// rebind replaces any object already under the name, so this one call both creates and
			// updates a binding; failures are logged and never reach a setter.
			naming.rebind(conf.getJndiName(), conf.getMailSession());
		}
		catch (Exception e)
		{
			log.error("Unable to bind mail session " + conf.getName() + " as " + conf.getJndiName(), e);
		}
	}

	void unbind(MailConfMO conf)
	{
		NamingService naming = getState() >= 3 ? getNamingService() : null;
		if (naming == null || conf.getJndiName() == null)
		{
			return;
		}
		try
		{
			naming.unbind(conf.getJndiName());
		}
		catch (Exception e)
		{
			// Failures are only warned about, so stopping goes on with the next configuration.
			log.warn("Unable to unbind mail session " + conf.getJndiName(), e);
		}
	}
}
