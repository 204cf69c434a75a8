/*
 * Declares only a setter that takes an SSLKeyStore; there is no matching getter.
 */
package com.obnefen.eas.api.l;

import com.obnefen.eas.security.SSLKeyStore;

/**
 * @exclude
 */
public interface xb extends b {

	public void setSSLKeystore(SSLKeyStore keystore);
}
