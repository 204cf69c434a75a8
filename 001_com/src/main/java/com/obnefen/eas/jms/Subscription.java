/*
 * Records one client's subscription to a destination, with an optional message selector and an
 * active flag, and decides which wire messages it receives: matchesMessage requires the message's
 * destination to equal this one and, when a selector was compiled, the selector to match too.
 */
package com.obnefen.eas.jms;

import javax.jms.JMSException;

class Subscription {
    String clientID;
    transient W session;
    JmsDestination dest;
    String selectorString;
    Selector selector;
    boolean active=true;
    String name;
    /**
     * For example, an active subscription named s with selector "x=1" prints as
     * Subscription[dest=<dest>; selector="x=1"; name=s; active].
     */
    public String toString() {
        StringBuffer buf=new StringBuffer();
        buf.append("Subscription[");
        buf.append("dest=");
        buf.append(dest);
        buf.append("; ");
        if (selectorString!=null) {
            if (!selectorString.equals("")) {
                buf.append("selector=\"");
                buf.append(selectorString);
                buf.append("\"; ");
            }
        }
        buf.append("name=");
        buf.append(name);
        buf.append("; ");
        if (active) {
            buf.append("active");
        } else {
            buf.append("inactive");
        }
        buf.append(']');
        return buf.toString();
    }
    String getName() {
        return name;
    }
    void setName(String name) {
        this.name = name;
    }
    void setActive(boolean active) {
        this.active=active;
    }
    boolean isActive() {
        return active;
    }
    void setSession(W ses) {
        this.session=ses;
    }
    String getSelectorString() {
        return selectorString;
    }
    W getSession() {
        return session;
    }
    void setClientID(String clientID) {
        this.clientID=clientID;
    }
    String getClientID() {
        return clientID;
    }
    void setDestination(JmsDestination dest) {
        this.dest=dest;
    }
    JmsDestination getDestination() {
        return dest;
    }
    /**
     * Only a non-null, non-empty string is compiled into a Selector, which may throw JMSException;
     * the raw string is stored either way, so toString omits null and empty selectors alike.
     */
    void setSelector(String selector) throws JMSException {
        if (selector!=null) {
            if (!"".equals(selector)) {
                this.selector=new Selector(selector);
            }
        }
        this.selectorString=selector;
    }

    boolean matchesMessage(d msg)
        throws JMSException {
        // compare destinations
        if (!getDestination().equals(msg.jms_destination)) {
            return false;
        }
        // With no compiled selector every message on the destination matches.
        if (selector != null) {
            if (!selector.matches(msg)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Two subscriptions are equal when client ID and destination match; name, selector and active
     * state are ignored.
     */
    public boolean equals(Object obj) {
        if (obj instanceof Subscription) {
            Subscription sub = (Subscription)obj;
            if (getClientID().equals(sub.getClientID()) &&
                getDestination().equals(sub.getDestination())) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }
}
