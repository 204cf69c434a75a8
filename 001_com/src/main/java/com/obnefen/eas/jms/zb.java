/*
 * Lets a client look at a queue's messages without taking them. Each getEnumeration call asks the
 * connection's provider session, in one remote call, for the messages on the queue that match the
 * selector. The enumeration then walks that array, turning each entry into a JMS message only when
 * it is reached. After close, every call except close fails with IllegalStateException.
 */
package com.obnefen.eas.jms;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueBrowser;

/**
 * Looks at the messages waiting on a queue without consuming them; each enumeration is a fresh
 * snapshot taken from the provider.
 */
class zb implements QueueBrowser
{
    JmsSession session;
    JmsQueue queue;
    String messageSelector;
    boolean closed = false;

    zb(JmsSession session, JmsQueue queue, String messageSelector)
    {
        this.session = session;
        this.queue = queue;
        this.messageSelector = messageSelector;
    }

    void checkIsClosed() throws javax.jms.IllegalStateException
    {
        if (closed)
        {
            throw new javax.jms.IllegalStateException("browser is closed");
        }
    }

    public Queue getQueue() throws JMSException
    {
        checkIsClosed();
        return queue;
    }

    public String getMessageSelector() throws JMSException
    {
        checkIsClosed();
        return messageSelector;
    }

    public Enumeration getEnumeration() throws JMSException
    {
        checkIsClosed();
        // A null provider session means the connection cannot reach the provider, so browsing
        // fails at once.
        A pt = session.getConnection().getJMSProviderSession();
        if (pt == null)
        {
            throw new JMSException("cannot connect to JMS provider");
        }
        final d[] messages;
        try
        {
            // The array is fixed at this call: messages that arrive or are consumed later do not
            // change an enumeration already returned.
            messages = pt.browse(queue, messageSelector);
        }
        catch (RemoteException ex)
        {
            JMSException je = new JMSException("cannot browse " + queue);
            je.setLinkedException(ex);
            throw je;
        }
        // Each enumeration has its own position into its own array, so two enumerations do not
        // affect each other.
        return new Enumeration() {
            int pos = 0;

            public boolean hasMoreElements()
            {
                return pos < messages.length;
            }

            public Object nextElement()
            {
                if (pos >= messages.length)
                {
                    throw new NoSuchElementException();
                }
                try
                {
                    return messages[pos++].toMessage();
                }
                catch (JMSException ex)
                {
                    // Enumeration cannot throw JMSException, so an unpacking failure becomes an
                    // unchecked exception carrying the message.
                    throw new IllegalStateException("cannot unpack message: " + ex.getMessage());
                }
            }
        };
    }

    public void close() throws JMSException
    {
        // A second close returns here, so the session is told of the closing only once.
        if (closed)
        {
            return;
        }
        closed = true;
        session.messageBrowserClosing(this);
    }
}
