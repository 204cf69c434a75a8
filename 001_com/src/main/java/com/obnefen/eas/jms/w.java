package com.obnefen.eas.jms;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.jms.JMSException;

/**
 * The JMS provider as bound in the naming service: clients connect to it and receive their
 * provider session.
 */
public interface w extends Remote
{
    A connect(y client, String clientID, boolean isDurable, boolean isTopicSession,
            String user, String password) throws RemoteException, JMSException;

    A connect(y client, String clientID, boolean isDurable, boolean isTopicSession)
            throws RemoteException, JMSException;
}
