package com.obnefen.eas.api.service;

import java.rmi.RemoteException;

import javax.security.auth.login.LoginException;

public interface c {

	public boolean authenticate(String name, String name2, String name3) throws RemoteException, LoginException;
}
