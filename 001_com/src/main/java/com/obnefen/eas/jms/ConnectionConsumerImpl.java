/*
 * Connection-level consumer that collects messages pushed to it and spreads them over sessions
 * taken from a ServerSessionPool. The constructor registers it with the connection. enqueueMessage
 * queues each message, and finishedMessageBatch asks the connection to list this consumer as
 * pending. consumeMessages then drains the queue in batches of up to maxMessages per server
 * session, starting each session once its batch is assigned. close marks the consumer closed and
 * detaches it from the connection.
 */
package com.obnefen.eas.jms;

import javax.jms.ConnectionConsumer;
import javax.jms.JMSException;
import javax.jms.ServerSession;
import javax.jms.ServerSessionPool;

import org.apache.log4j.Category;

import com.obnefen.util.D;

class ConnectionConsumerImpl extends g implements ConnectionConsumer
{
    ServerSessionPool pool;
    int maxMessages;
    D incoming = new D();
    String name;
    c conn;
    JmsDestination destination;
    String messageSelector ;
    /**
     * Set by close and never cleared; acknowledgements made through the sessions' acknowledge
     * targets fail once it is set.
     */
    boolean isClosed;

    JmsDestination getDestination() { return destination; }

    private static Category log = Category.getInstance(ConnectionConsumerImpl.class.getName());

    ConnectionConsumerImpl(c conn,
      JmsDestination destination,
      String name,
      String messageSelector,
      ServerSessionPool pool,
      int maxMessages)
    {
        this.conn = conn;
        this.pool = pool;
        this.maxMessages = maxMessages;
        this.name = name;
        this.destination = destination;
        this.messageSelector = messageSelector;
        isClosed=false;
        conn.addConnectionConsumer(this);
    }

    public ServerSessionPool getServerSessionPool() { return pool; }

    public void close() throws JMSException
    {
        if(log.isDebugEnabled())
            log.debug("close");
        // A repeated close returns here, so the connection is notified only once.
        if(isClosed)
            return;
        isClosed=true;
        conn.connectionConsumerClosed(this);
        conn.removeMessageConsumer(this);
    }

    synchronized void enqueueMessage(d OMessage)
    {
        if(log.isDebugEnabled())
            log.debug("enqueued "+OMessage);
        incoming.enqueue(OMessage);
    }

    void finishedMessageBatch(c connection) throws JMSException
    {
        if(log.isDebugEnabled())
            log.debug("finishedMessageBatch");
        connection.addPendingConsumer(this);
    }

    void consumeMessages() throws JMSException
    {
        if(log.isDebugEnabled())
            log.debug("consumeMessages");
        while(incoming.size()!=0)
        {
            log.debug("before ServerSessionPool.getServerSession");
            ServerSession s = pool.getServerSession();
            log.debug("before ServerSession.getSession");
            // The pool must supply JmsSession instances; any other Session type fails this cast
            // with ClassCastException.
            final JmsSession session = (JmsSession)s.getSession();
            log.debug("before Session.setAcknowledgeTarget");
            // The acknowledge target refuses acknowledgements once this consumer is closed,
            // otherwise forwards them to the pooled session, and reports this consumer as the
            // owner.
            session.setAcknowledgeTarget(new f() {
                  public void acknowledge(e m) throws JMSException
                  {
                      if(isClosed)
                          throw new JMSException("ConnectionConsumer is closed");
                      session.acknowledge(m);
                  }
                  public g getConsumer()
                  {
                      return ConnectionConsumerImpl.this;
                  }
              });
            // Dequeuing holds the same lock as enqueueMessage; with 7 queued messages and
            // maxMessages 3, three server sessions receive 3, 3 and 1 messages.
            synchronized(this)
            {
                for(int i=0; i<maxMessages && incoming.size()!=0;i++)
                {
                    log.debug("before Session.assignMessage");
                    session.assignMessage((d)incoming.dequeue());
                }
            }
            log.debug("before ServerSession.start");
            // The server session is started only after its whole batch has been assigned.
            s.start();
            log.debug("after ServerSession.start");
        }
    }

    void stopConsumption()
    {

    }

    void startConsumption()
    {
    }

    String getName() { return name; }

    void setName(String name) { this.name=name; }
}
