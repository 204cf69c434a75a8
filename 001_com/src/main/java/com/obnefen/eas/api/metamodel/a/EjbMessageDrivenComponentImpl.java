/*
 * Models a message-driven bean on top of the shared EJB component base. Most messaging settings
 * are not stored in fields: the selector, acknowledge mode, destination type, durability,
 * connection factory JNDI name and subscription name are read from child ActivationConfigProperty
 * elements looked up by name, so they follow those children. When the resource adapter principal
 * or password is unset, it falls back to the user name or password of a JMS queue or topic
 * connection factory resource reference and keeps what it finds. The message destination is
 * resolved from a link string through a short-lived reference child and then cached.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.ActivationConfigProperty;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.MessageDestination;
import com.obnefen.eas.api.metamodel.MessageDestinationReference;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.NameTypePredicate;
import com.obnefen.eas.api.metamodel.ResourceReference;
import com.obnefen.eas.api.metamodel.TypePredicate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class EjbMessageDrivenComponentImpl
	extends AbstractEjbComponent
	implements EjbMessageDrivenComponent
{
	private static final Logger log = LogManager.getLogger (EjbMessageDrivenComponentImpl.class);

	protected String transactionType;
	/**
	 * Starts at 1 until set, and the setter stores any int unchecked, including zero or negative
	 * values.
	 */
	protected int maxConcurrentInstances = 1;
	protected String connectionFactoryPrincipal;
	protected String connectionFactoryPassword;
	protected String resourceAdapterName;
	private Class messagingType;
	private String messageDestinationLink;
	private MessageDestination messageDestination;

	public EjbMessageDrivenComponentImpl ()
	{
	}

	/**
	 * After an equals match it stores the interface constant itself rather than the passed string.
	 * Any other value, null included, throws IllegalArgumentException and leaves the previous
	 * value in place.
	 */
	public void setTransactionType (String value)
	{
		if ( EjbMessageDrivenComponent.TX_TYPE_BEAN.equals (value))
			transactionType = EjbMessageDrivenComponent.TX_TYPE_BEAN;
		else if ( EjbMessageDrivenComponent.TX_TYPE_CONTAINER.equals (value))
			transactionType = EjbMessageDrivenComponent.TX_TYPE_CONTAINER;
		else	
			throw new IllegalArgumentException ("transactionType must be one of {" + 
					EjbMessageDrivenComponent.TX_TYPE_BEAN + ", " + 
					EjbMessageDrivenComponent.TX_TYPE_CONTAINER + "); " +
					"was " + value);
	}

	public String getTransactionType ()
	{
		return transactionType;
	}

	public boolean isMessageDrivenComponent ()
	{
		return true;
	}

	public String getMessageSelector ()
	{
		return getActivationConfigPropertyValue ("messageSelector");
	}

	public String getAcknowledgeMode ()
	{
		String value = getActivationConfigPropertyValue ("acknowledgeMode"); 
		
		// A missing property gives "Auto-acknowledge", and a property that is present is returned
		// as it stands.
		return value == null ? "Auto-acknowledge" : value;
	}

	public String getDestinationType ()
	{
		return getActivationConfigPropertyValue ("destinationType");
	}

	public String getSubscriptionDurability ()
	{
		return getActivationConfigPropertyValue ("subscriptionDurability");
	}

	public void accept (MetaModelVisitor v)
	{
		v.visit (this);
		visitChildren (v);
	}

	public String getConnectionFactoryJndiName ()
	{
		return getActivationConfigPropertyValue ("connectionFactoryJndiName"); 
	}

	public void setResourceAdapterPrincipal (String value)
	{
		connectionFactoryPrincipal = value;
	}

	public String getResourceAdapterPrincipal ()
	{
		try
		{
			// The search runs only while no principal is set, and its result is kept in the field.
			// If nothing matches, or the matching reference has a null user name, the field stays
			// null and the next call searches again.
			if (connectionFactoryPrincipal == null)
			{
				ModelElement[] refs = selectModelElements 
						(new TypePredicate (ResourceReference.class));
				for (int i = 0; i < refs.length; i++)
				{
					ResourceReference ref = (ResourceReference)refs[i];
					// Queue and topic connection factory references both qualify, and when several
					// match, the last one in selection order wins.
					if ( "javax.jms.QueueConnectionFactory".equals (ref.getType ()) ||
							"javax.jms.TopicConnectionFactory".equals (ref.getType ()))
						connectionFactoryPrincipal = ref.getUsername ();
				}
			}
		}
		catch (Exception e)
		{
			log.error ("Failed to get factory principal: ", e);
		}
		return connectionFactoryPrincipal;
	}

	public void setResourceAdapterPassword (String value)
	{
		connectionFactoryPassword = value;
	}

	public String getResourceAdapterPassword ()
	{
		try
		{
			// Works the same way as the principal fallback, but reads each matching reference's
			// password.
			if (connectionFactoryPassword == null)
			{
				ModelElement[] refs = selectModelElements 
						(new TypePredicate (ResourceReference.class));
				for (int i = 0; i < refs.length; i++)
				{
					ResourceReference ref = (ResourceReference)refs[i];
					if ( "javax.jms.QueueConnectionFactory".equals (ref.getType ()) ||
							"javax.jms.TopicConnectionFactory".equals (ref.getType ()))
						connectionFactoryPassword = ref.getPassword ();
				}
			}
		}
		catch (Exception e)
		{
			log.error ("Failed to get factory principal: ", e);
		}
		return connectionFactoryPassword;
	}

	public String getDurableSubscriptionName ()
	{
		return getActivationConfigPropertyValue ("subscriptionName"); 
	}

	public ActivationConfigProperty[] getActivationConfigProperties ()
	{
		return (ActivationConfigProperty[])selectModelElements 
				(new TypePredicate (ActivationConfigProperty.class),
						new ActivationConfigProperty [0]);
	}

	public ActivationConfigProperty getActivationConfigProperty (String name)
	{
		return (ActivationConfigProperty)selectModelElement 
				(new NameTypePredicate (name, ActivationConfigProperty.class));
	}

	public String getActivationConfigPropertyValue (String name)
	{
		ActivationConfigProperty prop = getActivationConfigProperty (name);
		// A missing property maps to null for every activation-config getter above except the
		// acknowledge mode.
		if ( prop == null)
			return null;

		return prop.getValue ();
	}

	public void setResourceAdapterName (String value)
	{
		resourceAdapterName = value;
	}

	public String getResourceAdapterName ()
	{
		return resourceAdapterName;
	}
	public void setMessagingType (Class value)
	{
		messagingType = value;
	}

	public Class getMessagingType ()
	{
		return messagingType;
	}
	public void setMessageDestinationLink (String value)
	{
		messageDestinationLink = value;
	}

	public String getMessageDestinationLink ()
	{
		return messageDestinationLink;
	}
	public MessageDestination getMessageDestination ()
	{
		// A destination set directly or resolved earlier takes precedence over the link, and
		// changing the link afterwards does not clear it.
		if ( messageDestination != null)
			return messageDestination;
		
		if ( messageDestinationLink == null)
			return null;
		
		// Resolve the link through a temporary reference attached to this component
		MessageDestinationReference link = new MessageDestinationReferenceImpl ();
		link.setDestinationLink (messageDestinationLink);
		// The reference is attached as a child before resolving and detached right after, so the
		// component's children end up as they were.
		addModelElement (link);
		// A null result leaves the cache empty, so the next call resolves the link again.
		messageDestination = link.getDestinationLinkValue ();
		removeModelElement (link);
		
		return messageDestination;
	}

	public void setMessageDestination (MessageDestination value)
	{
		// Besides caching it, a non-null destination is added as a child, while setting null only
		// clears the cache.
		messageDestination = value;
		
		if ( value != null)
			addModelElement (value);
	}

	/**
	 * Builds a snapshot keyed by property name in which duplicate names keep the last value, and
	 * the returned map rejects changes.
	 */
	public Map getActivationConfig ()
	{
		HashMap result = new HashMap ();
		ActivationConfigProperty[] props = getActivationConfigProperties ();
		for (int i = 0; i < props.length; i++)
			result.put (props[i].getName (), props[i].getValue ());
		return Collections.unmodifiableMap (result);
	}

	public void setMaxConcurrentInstances (int value)
	{
		maxConcurrentInstances = value;
	}

	public int getMaxConcurrentInstances ()
	{
		return maxConcurrentInstances;
	}

}
