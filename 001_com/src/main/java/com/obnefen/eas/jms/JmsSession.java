/*
 * Implements one JMS session that acts as either a queue or a topic session, depending on
 * connection.kind. Creation calls that belong only to the other kind are rejected. Transaction,
 * acknowledgement and consumption events go to the control object after a checkOpen gate, so
 * setConnection and setSessionControl must be called before use. Producers, consumers and browsers
 * are kept in sets so that close() can shut them down and then tell control and the connection.
 * Messages queued with assignMessage are dispatched by run() to the MessageListener, and each
 * unpacked message is wrapped in beforeConsumption and afterConsumption.
 */
package com.obnefen.eas.jms;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;

import org.apache.log4j.Category;

public class JmsSession implements
                            Session,
                            QueueSession,
                            TopicSession {

  /**
   * Named after this class by the static initializer below. The debug calls test isDebugEnabled
   * first, so strings that call toString are built only when debugging.
   */
  static Category log;

  /**
   * Receives transaction, acknowledgement and consumption calls. It is set by setSessionControl
   * and must be set before toString or any delegating method runs.
   */
  a control;

  /**
   * Owning connection. Its kind flag decides the session type, and it issues message IDs,
   * registers consumers and is told when the session closes.
   */
  private c connection;

  /**
   * Returns connection.kind directly. isQueueSession is its exact negation, so a session is always
   * exactly one of the two kinds.
   */
  boolean isTopicSession() {
    if(connection.kind) {
      return true;
    }
    else {
      return false;
    }
  }

  boolean isQueueSession() {
    if(!connection.kind) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Builds a label such as TopicSession[AUTO] or QueueSession[XA]. XA wins over TX, and the
   * acknowledge mode appears only when neither applies.
   */
  public String toString() {
    StringBuffer s = new StringBuffer();
    
    if (isTopicSession()) {
      s.append("TopicSession");
    }
    else {
      s.append("QueueSession");
    }
    
    s.append('[');

    if (control.isXAAware()) {
      s.append("XA");
    }
    else if (control.getTransacted()) {
      s.append("TX");
    }
    else {
      // A mode other than the three listed appends nothing, giving QueueSession[] for example. A
      // failing getAcknowledgeMode shows <EX> and the label is still returned.
      try {
	switch(control.getAcknowledgeMode()) {
	case Session.CLIENT_ACKNOWLEDGE:
	  s.append("CLIENT"); break;
	case Session.AUTO_ACKNOWLEDGE:
	  s.append("AUTO"); break;
	case Session.DUPS_OK_ACKNOWLEDGE:
	  s.append("DUPS"); break;
	}
      }
      catch (JMSException e) {
	s.append("<EX>");
      }
    }

    s.append(']');

    return s.toString();
  }

  //
  // Session control
  //

  void setSessionControl(a c) {
    this.control = c;
  }

  public boolean getTransacted() throws JMSException {
    checkOpen();
    return control.getTransacted();
  }

  public int getAcknowledgeMode() throws JMSException {
    return control.getAcknowledgeMode();
  }

  //
  // Consumption control
  //

  c getConnection() {
    return connection;
  }

  void setConnection(c c) {
    connection = c;
  }

  //
  // Check that this session can receive or listen, not both
  //

  private int consumptionMode = 0;

  int getConsumptionMode() {
    return consumptionMode;
  }

  /**
   * Blocks switching between receiving (1) and listening (2). With 1 stored, passing 2 throws
   * concurrent receive; with 2 stored, passing 1 throws concurrent listen. Repeating the stored
   * mode or passing 0 always succeeds, and 0 clears the mode so the other one can be chosen next.
   */
  void setConsumptionMode(int mode) throws javax.jms.IllegalStateException {
    if (consumptionMode != 0 && // already set
	mode != 0 && // valid
	consumptionMode != mode    // different
	) {
      // 1 = receiving, 2 = listening
      if (consumptionMode == 1) {
	throw new javax.jms.IllegalStateException("concurrent receive");
      }
      else if (consumptionMode == 2) {
	throw new javax.jms.IllegalStateException("concurrent listen");
      }
    }
    consumptionMode = mode;
  }

  //
  // Events around consumption
  //

  void beforeConsumption(e msg) throws JMSException {
    if (log.isDebugEnabled()) {
      log.debug("beforeConsumption " + this + " " + msg);
    }
    // Stamps JMSXRcvTimestamp with the current millisecond time, lifting the property read-only
    // flag just for that write. The finally restores the caller's flag even on failure, and a
    // JMSException becomes InternalError, which JMSException handlers do not catch.
    boolean ro = msg.isPropsReadOnly();
    try {
      msg.setPropsReadOnly(false);
      msg.setLongProperty("JMSXRcvTimestamp", System.currentTimeMillis());
    }
    catch (JMSException e) {
      // serious implementation error
      throw new InternalError("cannot set property");
    }
    finally {
      msg.setPropsReadOnly(ro);
    }
    // Control sees the message only after the timestamp is set.
    control.beforeConsumption(msg);
  }

  void afterConsumption(e msg) throws JMSException {
    if (log.isDebugEnabled()) {
      log.debug("afterConsumption " + this + " " + msg);
    }
    try {
      control.afterConsumption(msg);
    }
    catch (JMSException e) {
      log.debug("afterConsumption yields exception", e);
      throw e;
    }
  }

  void onConsumption(e msg) throws JMSException {
    beforeConsumption(msg);
    afterConsumption(msg);
  }

  public String createUniqueMessageID() throws JMSException {
    checkOpen();
    return getConnection().createUniqueMessageID();
  }

  /**
   * Acknowledge, commit, rollback and recover all fail on a closed session before control is
   * consulted.
   */
  public final void acknowledge(e msg) throws JMSException {
    checkOpen();
    control.acknowledge(msg);
  }

  final boolean isXAAware() {
    return control.isXAAware();
  }

  /**
   * The debug line is written before checkOpen, so a send attempt on a closed session is logged
   * and then rejected.
   */
  final void messageFromProducer(d msg) throws JMSException {
    if (log.isDebugEnabled()) {
      log.debug("messageFromProducer " + this + " " + msg);
    }
    checkOpen();
    control.messageFromProducer(msg);
  }

  public final void commit() throws JMSException {
    if (log.isDebugEnabled()) {
      log.debug("commit " + this);
    }
    checkOpen();
    control.commit();
  }

  public final void rollback() throws JMSException {
    if (log.isDebugEnabled()) {
      log.debug("rollback " + this);
    }
    checkOpen();
    control.rollback();
  }

  public final void recover() throws JMSException {
    if (log.isDebugEnabled()) {
      log.debug("recover " + this);
    }
    checkOpen();
    control.recover();
  }

  //
  // Factory methods
  //

  public BytesMessage createBytesMessage() throws JMSException {
    // Each message factory checks that the session is open, then returns a new message instance.
    checkOpen();
    return new BytesMessageImpl();
  }

  public MapMessage createMapMessage() throws JMSException {
    checkOpen();
    return new MapMessageImpl();
  }

  public Message createMessage() throws JMSException {
    checkOpen();
    return new kb();
  }

  public ObjectMessage createObjectMessage() throws JMSException {
    checkOpen();
    return new jb();
  }

  public ObjectMessage createObjectMessage(Serializable obj)
    throws JMSException {
    checkOpen();
    jb o = new jb();
    o.setObject(obj);
    return o;
  }

  public StreamMessage createStreamMessage() throws JMSException {
    checkOpen();
    return new StreamMessageImpl();
  }

  public TextMessage createTextMessage() throws JMSException {
    checkOpen();
    return new TextMessageImpl();
  }

  public TextMessage createTextMessage(String txt)
    throws JMSException {
    checkOpen();
    TextMessageImpl tmi = new TextMessageImpl();
    tmi.setText(txt);
    return tmi;
  }

  //
  // check open
  //

  boolean isOpen = true;

  /**
   * isOpen starts true and only close() clears it. After that, every method that calls this throws
   * IllegalStateException.
   */
  protected void checkOpen() throws javax.jms.IllegalStateException {
    if (!isOpen) {
      throw new javax.jms.IllegalStateException("session is closed");
    }
  }

  //
  // Resource tracking
  //

  Set consumers = new com.obnefen.util.H();
  /**
   * Created producers, consumers and browsers are recorded for close(). close() sets each set to
   * null, which makes the matching *Closing callback skip its removal.
   */
  Set producers = new com.obnefen.util.H();
  Set browsers = new com.obnefen.util.H();

  //
  // Session
  //

  public synchronized void close() throws JMSException {
    // A second close, including the one from finalize, returns at once. isOpen is cleared first so
    // that later creations fail checkOpen. After all resources are closed, control and then the
    // connection are told.
    if (!isOpen) {
      return;
    }
    isOpen = false; 
    // close consumers
    Iterator i = consumers.iterator();
    // With consumers null, messageConsumerClosing does nothing, so a consumer that reports its own
    // closing from inside this loop does not change the set being iterated. That is why the
    // connection deregistration happens here.
    consumers = null; // no more growth
    while (i.hasNext()) {
      ob c = (ob)i.next();
      try {
	c.close();
	connection.removeMessageConsumer(c);
      }
      catch (JMSException e) {
	// too late to do anything
      }
    }
    // close producers
    Iterator j = producers.iterator();
    producers = null; // no more growth
    while (j.hasNext()) {
      AbstractProducer p = (AbstractProducer)j.next();
      // A failure closing one resource does not stop the others from being closed.
      try {
	p.close();
      }
      catch (JMSException e) {
	// too late to do anything
      }
    }
    // close browsers
    Iterator k = browsers.iterator();
    browsers = null; // no more growth
    while (k.hasNext()) {
      zb b = (zb)k.next();
      try {
	b.close();
      }
      catch (JMSException e) {
	// too late to do anything
      }
    }
    // let control know
    control.sessionClosed();
    // tell connection to forget about this session
    getConnection().sessionClosed(this);
  }

  /**
   * Drops a self-closing consumer from this session and from the connection. Because it is
   * synchronized with close(), it runs either before close or after the sets are nulled, when it
   * does nothing.
   */
  synchronized void messageConsumerClosing(ob consumer) throws JMSException {
    if (consumers != null) {
      consumers.remove(consumer);
      connection.removeMessageConsumer(consumer);
    }
  }

  synchronized void messageProducerClosing(AbstractProducer producer) throws JMSException {
    if (producers != null) {
      producers.remove(producer);
    }
  }

  synchronized void messageBrowserClosing(zb browser) throws JMSException {
    if (browsers != null) {
      browsers.remove(browser);
    }
  }

  //
  // MessageListener management
  //

  MessageListener listener;

  /**
   * Messages waiting for the next run(). The list is created on the first assignMessage and
   * emptied, not nulled, at the end of run0.
   */
  ArrayList assignedMessages;
  /**
   * Acknowledge target handed to each dispatched message. setAcknowledgeTarget refuses to change
   * it while running is true.
   */
  f ack;

  boolean running = false;

  static Class loggerClass;

  static {
    // Resolves this class by name once and caches it in loggerClass. A missing class surfaces as
    // NoClassDefFoundError during class initialisation.
    Class c = loggerClass;
    if (c == null) {
      try {
	c = Class.forName("com.obnefen.eas.jms.JmsSession");
      }
      catch (ClassNotFoundException ex) {
	throw new NoClassDefFoundError(ex.getMessage());
      }
      loggerClass = c;
    }
    log = Category.getInstance(c.getName());
  }

  void setAcknowledgeTarget(f ack) throws JMSException {
    if (running) {
      throw new javax.jms.IllegalStateException("concurrent processing");
    }
    this.ack = ack;
  }

  void assignMessage(d msg) {
    if (assignedMessages == null) {
      assignedMessages = new ArrayList();
    }
    assignedMessages.add(msg);
  }

  /**
   * synchronized already excludes other threads, so the running check catches only re-entry on the
   * same thread, for example a listener calling run(). The finally resets the flag even when
   * dispatch throws.
   */
  public synchronized void run() {
    if (running) {
      throw new InternalError("concurrent processing");
    }
    try {
      running = true;
      run0();
    }
    finally {
      running = false;
    }
  }

  /**
   * Dispatches in assignment order. Each message is unpacked with toMessage, given the ack target,
   * passed through beforeConsumption, the listener and afterConsumption. The size is reread on
   * every pass, so messages added during dispatch are handled in this same run.
   */
  public void run0() {
    int pos = 0;
    while (pos < assignedMessages.size()) {
      // get message
      d om = (d)(assignedMessages.get(pos));
      // pos advances before unpacking, so the continue below skips a message that cannot be
      // unpacked instead of retrying it forever.
      pos += 1;
      // prepare e
      e m = null;
      try {
	m = om.toMessage();
      }
      catch (JMSException e) {
	log.error("unpacking JMSWireMessage - discarded", e);
	continue;
      }
      m.setAcknowledgeTarget(ack);
      try {
	beforeConsumption(m);
  	// A RuntimeException from the listener is logged and swallowed, so afterConsumption still runs
  	// for that message.
  	try {
	  listener.onMessage(m);
	}
	catch (RuntimeException ex) {
	  log.error("exception during message dispatch", ex);
	}
	afterConsumption(m);
      }
      catch (JMSException e) {
	// A JMSException from either hook abandons only the current message, and the loop moves on.
	log.warn("exception during message dispatch", e);
      }
    }
    // Failed entries are dropped too, so the next run starts empty.
    assignedMessages.clear();
  }

  public void setMessageListener(MessageListener listener) throws JMSException {
    checkOpen();
    this.listener = listener;
  }

  public MessageListener getMessageListener() throws JMSException {
    checkOpen();
    return listener;
  }

  //
  // Lifecycle
  //

  protected void finalize() throws Throwable {
    super.finalize();
    close();
  }

  //
  // Helpers
  //

  // return a valid queue object or throw InvalidDestinationException
  static JmsQueue checkQueue(Queue queue) throws InvalidDestinationException {
    if ((queue instanceof JmsQueue) && (queue != null)) {
      return ((JmsQueue)queue);
    }
    else {
      throw new InvalidDestinationException("Foreign Queue object");
    }
  }

  // return a valid topic object or throw InvalidDestinationException
  static JmsTopic checkTopic(Topic topic) throws InvalidDestinationException {
    if ((topic instanceof JmsTopic) && (topic != null)) {
      return ((JmsTopic)topic);
    }
    else {
      throw new InvalidDestinationException("Foreign Topic object");
    }
  }

  //
  // TopicSession API
  //

  public Topic createTopic(String topicName) throws JMSException {
    checkOpen();
    if (isQueueSession()) {
      throw new javax.jms.IllegalStateException("operation not allowed using a TopicSession");
    }
    return new JmsTopic(topicName);
  }
  
  public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException {
    return createDurableSubscriber(topic, name, null, false);
  }
  
  public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException {
    // A null name fails before checkOpen, with IllegalArgumentException rather than a JMS
    // exception.
    if (name == null) {
      throw new IllegalArgumentException("null subscription name");
    }
    return createAnySubscriber(topic, name, messageSelector, noLocal, true);
  }
  
  public TemporaryTopic createTemporaryTopic() throws JMSException {
    checkOpen();
    if (isQueueSession()) {
      throw new javax.jms.IllegalStateException("cannot create temporary topics using a QueueSession");
    }
    return new TemporaryTopicImpl(getConnection());
  }
  
  /**
   * Checks run in this order: open session, durable on a queue session, foreign topic, topic not
   * valid for this connection, then durable on an Eb topic. The subscriber is registered with the
   * connection before it is added to consumers.
   */
  public TopicSubscriber createAnySubscriber(Topic topic, String name, String messageSelector, boolean noLocal, boolean durable) throws JMSException {
    checkOpen();
    // check params
    if (durable) {
      if (isQueueSession()) {
	throw new javax.jms.IllegalStateException("cannot create durable subscribers using a QueueSession");
      }
    }
    JmsTopic jt = checkTopic(topic);
    // check if topic belongs to us
    c c = getConnection();
    if (!jt.isValidForConsumption(c)) {
      throw new JMSException("Topic is not valid for this connection");
    }
    // trivial checks
    if (durable) {
      if (topic instanceof Eb) {
	throw new JMSException("cannot create durable subscription for a temporary destination");
      }
    }
    
    TopicSubscriberImpl sub = new TopicSubscriberImpl(jt,
							 name,
							 messageSelector,
							 noLocal,
							 durable);
    sub.setSession(this);
    
    // tell connection about it
    c.addTopicConsumer(sub, name, jt, noLocal, messageSelector, durable);
    // store it, for later closing
    consumers.add(sub);
    // start
    if (c.isRunning()) {
      // If the connection is not running, the subscriber is returned unstarted.
      sub.startConsumption();
    }
    return sub;
  }
  
  /**
   * Requires an open topic session and a non-null name, then asks the connection's provider
   * session to unsubscribe that name.
   */
  public void unsubscribe(String name) throws JMSException {
    // check connection open
    checkOpen();
    // check params
    if (name == null) {
      throw new InvalidDestinationException("null subscription name");
    }
    if (isQueueSession()) {
      throw new javax.jms.IllegalStateException("cannot unsubscribe using a QueueSession");
    }

    A pt = getConnection().getJMSProviderSession();
    if (pt != null) {
      try {
	pt.unsubscribe(name);
      }
      catch (RemoteException e) {
	// The RemoteException becomes the linked exception, so callers see only JMSException. A
	// missing provider session also fails as JMSException.
	JMSException x = new JMSException("cannot unsubscribe");
	x.setLinkedException(e);
	throw x;
      }
    }
    else {
      throw new JMSException("cannot connect to JMS provider");
    }
  }
  
  //
  // QueueSession API
  //

  public Queue createQueue(String queueName) throws JMSException {
    checkOpen();
    if (isTopicSession()) {
      throw new javax.jms.IllegalStateException("operation not allowed using a QueueSession");
    }
    else {
      return new JmsQueue(queueName);
    }
  }

  public TemporaryQueue createTemporaryQueue() throws JMSException {
    checkOpen();
    if (isTopicSession()) {
      throw new javax.jms.IllegalStateException("operation not allowed using a QueueSession");
    }
    else {
      return new TemporaryQueueImpl(getConnection());
    }
  }

  public QueueBrowser createBrowser(Queue queue) throws JMSException {
    return createBrowser(queue, null);
  }

  /**
   * The queue must pass checkQueue. Browsers are tracked for close() but are not registered with
   * the connection.
   */
  public QueueBrowser createBrowser(Queue queue, String selector) throws JMSException {
    checkOpen();
    if (isTopicSession()) {
      throw new javax.jms.IllegalStateException("operation not allowed using a QueueSession");
    }
    else {
      zb b = new zb(this, checkQueue(queue), selector);
      browsers.add(b);
      return b;
    }
  }

  //
  // Common to TopicSession and QueueSession
  //

  public TopicSubscriber createSubscriber(Topic topic) throws JMSException {
    return createSubscriber(topic, null, false);
  }

  public TopicSubscriber createSubscriber(Topic topic, String messageSelector, boolean noLocal) throws JMSException {
    return createAnySubscriber(topic, null, messageSelector, noLocal, false);
  }

  /**
   * A null topic is accepted and passed to the publisher; any other topic must be a JmsTopic.
   */
  public TopicPublisher createPublisher(Topic topic) throws JMSException {
    checkOpen();
    // reject foreign topic objects
    if (topic == null || topic instanceof JmsTopic) {
      TopicPublisherImpl bTopicPublisher = new TopicPublisherImpl(this, topic);
      producers.add(bTopicPublisher);
      return bTopicPublisher;
    }
    else {
      throw new InvalidDestinationException("foreign topic object");
    }
  }

  public QueueReceiver createReceiver(Queue queue) throws JMSException {
    return createReceiver(queue, null);
  }
  
  /**
   * Follows the same steps as createAnySubscriber without the durability checks: validate,
   * register with the connection, track for close(), and start only if the connection is running.
   */
  public QueueReceiver createReceiver(Queue queue, String selector) throws JMSException {
    checkOpen();
    // check params
    JmsQueue jq = checkQueue(queue);
    // check if supplied object is valid
    c c = getConnection();
    if (!jq.isValidForConsumption(c)) {
      throw new JMSException("Queue is not valid for this connection");
    }

    JmsQueueReceiver bQueueReceiver = new JmsQueueReceiver(jq,
							  null,
							  selector);
    bQueueReceiver.setSession(this);
    // tell connection about it
    c.addQueueConsumer(bQueueReceiver, jq, selector);
    // store it, for later closing
    consumers.add(bQueueReceiver);
    // start
    if (c.isRunning()) {
      bQueueReceiver.startConsumption();
    }
    return bQueueReceiver;
  }
  
  public QueueSender createSender(Queue queue) throws JMSException {
    checkOpen();
    JmsQueueSender s = new JmsQueueSender(this, queue);
    producers.add(s);
    return s;
  }
  
  //
  // Omnibus
  //

  public MessageProducer createProducer(Destination dest) throws JMSException {
    // Anything that is not a Topic is cast to Queue. Null reaches createSender, and a destination
    // that is neither a Topic nor a Queue throws ClassCastException.
    if (dest instanceof Topic) {
      return createPublisher((Topic)dest);
    }
    else {
      return createSender((Queue)dest);
    }
  }

  /**
   * A null destination reaches createReceiver, where checkQueue rejects it with
   * InvalidDestinationException.
   */
  public MessageConsumer createConsumer(Destination dest) throws JMSException {
    if (dest instanceof Topic) {
      return createSubscriber((Topic)dest);
    }
    else {
      return createReceiver((Queue)dest);
    }
  }

  public MessageConsumer createConsumer(Destination dest, String selector) throws JMSException {
    if (dest instanceof Topic) {
      return createSubscriber((Topic)dest, selector, false);
    }
    else {
      return createReceiver((Queue)dest, selector);
    }
  }

  /**
   * noLocal applies only to topics and is dropped for queues.
   */
  public MessageConsumer createConsumer(Destination dest, String selector, boolean noLocal) throws JMSException {
    if (dest instanceof Topic) {
      return createSubscriber((Topic)dest, selector, noLocal);
    }
    else {
      return createReceiver((Queue)dest, selector);
    }
  }
}
