package com.obnefen.eas.mail;

import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

/**
 * A JavaMail session as it is bound in the naming service. It is bound as a
 * reference holding the sender and the mail host; a lookup turns it into a
 * javax.mail.Session set up with them (mail.from, mail.host,
 * mail.smtp.host, mail.user).
 */
public class MailSession implements Referenceable, ObjectFactory
{
	protected String	name;
	protected String	mailFrom;
	protected String	mailHost;
	protected String	mailUser;

	/**
	 * Used by the naming service to turn a bound reference into a session.
	 */
	public MailSession()
	{
	}

	public MailSession(String name, String mailFrom, String mailHost)
	{
		this(name, mailFrom, mailHost, null);
	}

	public MailSession(String name, String mailFrom, String mailHost, String mailUser)
	{
		this.name = name;
		this.mailFrom = mailFrom;
		this.mailHost = mailHost;
		this.mailUser = mailUser;
	}

	public Reference getReference() throws NamingException
	{
		Reference ref = new Reference(Session.class.getName(), MailSession.class.getName(), null);
		ref.add(new StringRefAddr("name", name));
		ref.add(new StringRefAddr("mailFrom", mailFrom));
		ref.add(new StringRefAddr("mailHost", mailHost));
		ref.add(new StringRefAddr("mailUser", mailUser));
		return ref;
	}

	public Session getSession()
	{
		Properties props = new Properties();
		if (mailFrom != null)
		{
			props.put("mail.from", mailFrom);
		}
		if (mailHost != null)
		{
			props.put("mail.host", mailHost);
			props.put("mail.smtp.host", mailHost);
		}
		if (mailUser != null)
		{
			props.put("mail.user", mailUser);
		}
		return Session.getInstance(props);
	}

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception
	{
		if (obj instanceof MailSession)
		{
			return ((MailSession) obj).getSession();
		}
		if (!(obj instanceof Reference))
		{
			return null;
		}
		Reference ref = (Reference) obj;
		return new MailSession(content(ref, "name"), content(ref, "mailFrom"), content(ref, "mailHost"),
				content(ref, "mailUser")).getSession();
	}

	private static String content(Reference ref, String type)
	{
		RefAddr addr = ref.get(type);
		return addr == null ? null : (String) addr.getContent();
	}

	public String toString()
	{
		return "MailSession[name=" + name + ", from=" + mailFrom + ", host=" + mailHost + "]";
	}
}
