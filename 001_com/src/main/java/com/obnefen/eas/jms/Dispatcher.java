/*
 * Hands deliveries from calling threads to one background thread that sends them to clients.
 * deliver adds deliveries of active sessions to a shared buffer under its lock and notifies; the
 * thread started in the constructor runs dispatch forever, taking the whole buffer at once via
 * getDeliveries, grouping it by client ID, registering each delivery with its session and making
 * one deliver call per client.
 */
package com.obnefen.eas.jms;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;

import org.apache.log4j.Category;

class Dispatcher extends Thread {
	Category log=Category.getInstance(Dispatcher.class);
		
	JMSProviderImpl provider;
    com.obnefen.util.D buffer;
    
	Dispatcher(JMSProviderImpl provider) {
		super("JMS:Dispatcher");
		// The comparator given to the buffer ranks a delivery with a lower wire-message ack ID
		// before one with a higher ID, and equal IDs as 0.
		buffer=new com.obnefen.util.D(new Comparator() {
                public int compare(Object a, Object b) {
                Delivery da=(Delivery)a;
                Delivery db=(Delivery)b;
                d ma=da.getJMSWireMessage();
                d mb=db.getJMSWireMessage();
                if (ma.getAckID()<mb.getAckID()) {
                    return -1;
                }
                if (ma.getAckID()==mb.getAckID()) {
                    return 0;
                }
                return 1;
            }
        });
		this.provider = provider;
		// The thread starts last, so run sees buffer and provider already assigned.
		start();
	}
    
	/**
	 * Logs and swallows any Throwable so callers never see a failure from queueing.
	 */
	void deliver(ArrayList deliveries) {
		try {
			deliver0(deliveries);
		} catch(Throwable t) {
			log.error("", t);
		}
		
	}
	void deliver0(ArrayList deliveries) {
		log.debug("deliver count=" + deliveries.size());
        synchronized(buffer) {
			log.debug("got lock");
            for(int i = 0; i < deliveries.size(); i++) {
                Delivery delivery=(Delivery)deliveries.get(i);
				String clientid = delivery.getSubscription().getClientID();
				W ses = provider.getSession(clientid);
				// Deliveries for a client with no session or an inactive one are dropped here, not
				// buffered.
				if(ses == null || !ses.isActive) {
					log.debug("IGNORING: " + delivery);
					continue;
				}
                log.debug("DELIVERY " + delivery );
                buffer.enqueue(delivery);
            }
            buffer.notify();
        }
	}
    Delivery[] getDeliveries() {
        synchronized(buffer) {
            // Waits in a loop, so a wakeup or interrupt with an empty buffer just waits again.
            while(buffer.size()==0) {
                try {
                    buffer.wait();
                } catch (InterruptedException e) {
					// is ok
                }
            }
            log.debug("dispatcher receiving " + buffer.size() + " elements");
            // Copying and clearing under the same lock hands each delivery to exactly one call.
            Delivery[] result = new Delivery[buffer.size()];
            buffer.toArray(result);
            buffer.clear();
            log.debug("buffersize is now " + buffer.size());
            return result;
        }
    }
	public void run() {
		while (true) {
			try {
				dispatch();
            } catch (ThreadDeath t) {
                return;
            } catch (Throwable t) {
                log.error("JMS dispatcher", t);
                // Keep dispatching after unexpected errors.
            }
		}
	}
	void dispatch() throws JMSException {
        // atomically wait for deliveries and get/clear them
        Delivery[] deliveries = getDeliveries();
    	// Map with all Deliveries, split into lists for each client.
    	// The map's keys are the client IDs.
    	Map by_client_map = new HashMap();
    	for(int i = 0; i < deliveries.length; i++) {
    		Delivery delivery = deliveries[i];
    		String key = delivery.getSubscription().getClientID();
    		ArrayList alist = (ArrayList)by_client_map.get(key);
    		if(alist == null) {
    			alist = new ArrayList();
    			by_client_map.put(key, alist);
    		}
    		// Only null is checked here; a delivery whose session is gone still leaves its
    		// client's possibly empty list in the map.
    		W se = provider.getSession(key);
    		if (se!=null) {
                se.registerDeliverable(delivery);
    			alist.add(delivery.getJMSWireMessage());
    		} else {
                log.debug("no current session " + key + " for delivery " + delivery);
            }
    	}
    	// For each session: put the deliveries into one single array that can
    	// be sent as one RMI method call per client.
    	for(Iterator i = by_client_map.keySet().iterator(); i.hasNext();) {
            String key=(String)i.next();
    		ArrayList alist = (ArrayList)by_client_map.get(key);
    		d[] array = new d[alist.size()];
    		alist.toArray(array);
    		// getClient returns null for a missing or inactive session, so such clients are
    		// skipped and their registered deliveries are not sent.
    		y client=provider.getClient(key);
    		if (client!=null) {
                try {
                    log.debug("sending to client " + key);
    				client.deliver(array);
                    log.debug("done " + key);
                }
                catch(RemoteException x) {
    				log.error("failed to deliver messages to " + key + "; closing it's provider session", x);
                    W ses=provider.getSession(key);
                        if (ses!=null) {
                        ses.close();
                    }
                }
             }
             else {
                 log.debug("no such client: " + key);
             }
         }
    }
}
