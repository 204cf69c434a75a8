/*
 * Answers JAAS name and password callbacks from the values given at construction. For any value
 * that is null it prompts on the console and keeps the answer for later calls. Each value supplied
 * is also copied into the obnefen.login or obnefen.password system property. retry clears both
 * values, so the next handle call prompts again.
 */
package com.obnefen.eas.cmdlinedrivers;

import com.obnefen.util.Password;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Callback handler that supplies the login name and password, prompting on
 * the console for any that were not given.
 */
class ClientCallbackHandler implements CallbackHandler {

    /**
     * A null value means ask on the console the next time the matching callback arrives.
     */
    protected String login;
    protected String password;

    public ClientCallbackHandler(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {

        // Collect user input
        for (int i = 0; i < callbacks.length; i++) {
            // Console based approach :-(
            if (callbacks[i] instanceof NameCallback) {
                NameCallback nc = (NameCallback) callbacks[i];
                if (this.login == null) {
                    System.out.print("Please specify username to connect with [administrator]: ");
                    System.out.flush();
                    // At end of input readLine returns null, which is not replaced by the default
                    // name.
                    BufferedReader brStdIn = new BufferedReader(new InputStreamReader(System.in));
                    String customer = brStdIn.readLine();
                    //if no customer name specified - default to "administrator"
                    if ("".equals(customer)) {
                        customer = "administrator";
                    }
                    nc.setName(customer);
                    this.login = customer;
                    System.setProperty("obnefen.login", customer);
                } else {
                    nc.setName(this.login);
                    System.setProperty("obnefen.login", this.login);
                }
            } else if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) callbacks[i];
                if (this.password == null) {
                    try {
                        // Any failure while prompting is printed, and the callback is left without
                        // a password.
                        char[] password = Password.prompt("Please specify password to connect with");
                        pc.setPassword(password);
                        this.password = new String(password);
                        System.setProperty("obnefen.password", new String(password));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    pc.setPassword(this.password.toCharArray());
                    System.setProperty("obnefen.password", this.password);
                }

            } else {
                // Any other callback type stops handling here, so later callbacks in the array get
                // no answer.
                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
            }
        }
    }

    /**
     * Clears both values, so every later callback prompts on the console again.
     */
    public void retry() {
        // the login and password are reset
        this.login = null;
        this.password = null;
    }
}
