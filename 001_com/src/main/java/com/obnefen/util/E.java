/*
 * Fills JAAS name and password callbacks, in array order, from the two values given at
 * construction; the first callback of any other kind ends the walk with an exception, leaving the
 * earlier callbacks already filled.
 */
package com.obnefen.util;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers a login module's name and password callbacks with a fixed name and password.
 */
public class E implements CallbackHandler {
    protected String name;
    /**
     * Kept as a String; each password callback gets a fresh char array made from it, and a null
     * password is passed on as null.
     */
    protected String password;

    public E(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof NameCallback) {
                ((NameCallback) callbacks[i]).setName(name);
            } else if (callbacks[i] instanceof PasswordCallback) {
                ((PasswordCallback) callbacks[i]).setPassword(password == null ? null : password.toCharArray());
            } else {
                throw new UnsupportedCallbackException(callbacks[i]);
            }
        }
    }
}
