package com.obnefen.eas.jms;

import javax.jms.JMSException;

/**
 * Subscriptions are equal when client ID and destination are equal; name and selector do not
 * count.
 */
class Subscription extends U {

  /**
   * The destination must be equal before the selector is evaluated at all; a null selector accepts
   * every message.
   */
  boolean matchesMessage(d msg)
    throws JMSException {
    // compare destinations
    if (!getDestination().equals(msg.jms_destination)) {
      return false;
    }
    if (selector != null) {
      if (!selector.matches(msg)) {
	return false;
      }
    }
    return true;
  }


  /**
   * equals is overridden without hashCode, so hashed collections can treat equal subscriptions as
   * different.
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
