/*
 * Pairs a wire message with its subscription and an ack ID, stamping the subscription's name and
 * that ack ID onto the message at construction.
 */
package com.obnefen.eas.jms;

import java.io.Serializable;

class Delivery implements Serializable {
    final long ackID;
    final transient Subscription sub;
    final d wm;
    Delivery(Subscription sub, d wm, long ackID) {
        this.sub=sub;
        this.wm=wm;
        this.ackID=ackID;
        wm.setConsumerName(sub.getName());
        wm.setAckID(ackID);
    }
    d getJMSWireMessage() {
        return wm;
    }
    Subscription getSubscription() {
        return sub;
    }
    long getAckID() {
        return ackID;
    }
}
