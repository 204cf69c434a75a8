/*
 * Declares remote authentication of a user and password with a type argument, reporting success as
 * a boolean.
 */
package com.obnefen.eas.api.service;

import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

/**
 * Authenticates a user remotely.
 */
public interface c {

	public boolean authenticate(String user, String password, String type) throws RemoteException, LoginException;
}
