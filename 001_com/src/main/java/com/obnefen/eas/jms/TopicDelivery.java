/*
 * A delivery bound to a topic subscription, whose ack ID doubles as the CID returned by getCID and
 * printed by toString.
 */
package com.obnefen.eas.jms;

class TopicDelivery extends Delivery {
    TopicDelivery(JmsTopicSubscription sub,d wm, long cid) {
        super(sub,wm,cid);
    }
    JmsTopicSubscription getTopicSubscription() {
        return (JmsTopicSubscription)sub;
    }
    long getCID() {
        return getAckID();
    }
    public String toString() {
        return "JMSTopicDelivery sub="+sub+"; msg="+wm+"; cid="+ackID;
    }
}
