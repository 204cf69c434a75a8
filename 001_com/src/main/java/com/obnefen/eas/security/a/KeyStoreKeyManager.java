/*
 * Builds, when constructed, a map from each key entry's algorithm name to its alias by reading
 * every key entry of the KeyStore with one password; later TLS alias requests consult that map
 * rather than the store. Client and server alias selection both run through chooseKeyByAlgorithm,
 * the server side wrapping its single key type in a one-element array. Certificate chains and
 * private keys are fetched from the store on each request with the same stored password. Checked
 * KeyStore exceptions are printed and turned into a null return for the X509KeyManager caller.
 */
package com.obnefen.eas.security.a;

import java.net.Socket;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.X509KeyManager;

import org.apache.log4j.Category;

/**
 * A key manager that loads keys and certificates from a KeyStore.
 */
public class KeyStoreKeyManager implements X509KeyManager{
    /**
     * Shared by all instances; each debug message is guarded by isDebugEnabled, so its string is
     * only built when debug logging is on.
     */
    static Category log = Category.getInstance(KeyStoreKeyManager.class);

    /** The KeyStore that this key manager manages. */
    private KeyStore keyStore;
    
    /**
     * Both the constructor and getPrivateKey pass this one password to getKey, so a key entry
     * protected by a different password makes the constructor throw UnrecoverableKeyException.
     */
    private char [] password;
    
    /**
     * Maps algorithm names such as "RSA" to aliases; only one alias is kept per algorithm.
     */
    private Map mapKeyAlgorithmToAlias;
        
    /**
     * Constructs a new KeyStoreKeyManager using the supplied KeyStore.
     * 
     * @param keyStore
     * @param password to the KeyStore
     */
    public KeyStoreKeyManager(KeyStore keyStore, char [] password) throws KeyStoreException,UnrecoverableKeyException, NoSuchAlgorithmException{
        if(log.isDebugEnabled())
            log.debug("constructor: "+keyStore);
        this.keyStore = keyStore;
        this.password = password;
        // Filled once below and never changed afterwards, so entries added to the KeyStore later
        // are invisible to alias selection.
        this.mapKeyAlgorithmToAlias = new HashMap();
    
        //get all aliases
        Enumeration enumeration = keyStore.aliases();
        while(enumeration.hasMoreElements()){
            String alias = (String)enumeration.nextElement();
            //only interested in key entries
            if(keyStore.isKeyEntry(alias)){
                // Each key entry must hold a private key; an entry whose key is not a PrivateKey
                // makes this cast throw ClassCastException out of the constructor.
                PrivateKey key = (PrivateKey) keyStore.getKey(alias, password);
                String algorithmName = key.getAlgorithm();
                // put replaces any earlier alias, so with two RSA entries the one enumerated last
                // is the one kept.
                mapKeyAlgorithmToAlias.put(algorithmName,alias);
            }
                
        }

    }

    /**
     * Chooses an alias whose key algorithm matches one of the given ones.
     * 
     * @param keyAlgorithm for the plain text key (e.g. "RSA")
     */
    public String chooseClientAlias(
            String[] keyAlgorithm,
            Principal[] issuers, 
            Socket socket){
        if(log.isDebugEnabled())
            log.debug("chooseClientAlias ("+a.toString(keyAlgorithm)+", "+
                    a.toString(issuers)+", "+socket+")");
        // The checked exceptions caught below are printed to standard error, not to the logger,
        // and control falls through to return null.
        try{
            String alias = chooseKeyByAlgorithm(keyAlgorithm, issuers);
            if(log.isDebugEnabled())
                log.debug("chooseClientAlias => "+alias);
            return alias;
        }
        catch(KeyStoreException kse){
            kse.printStackTrace();
        }
        catch(UnrecoverableKeyException uke){
            uke.printStackTrace();
        }
        catch(NoSuchAlgorithmException nsa){
            nsa.printStackTrace();
        }
        if(log.isDebugEnabled())
            log.debug("chooseClientAlias => null");
        return null;
    }
    
    /**
     * Tries the requested algorithms in order; with null issuers the first one that has a mapped
     * alias wins, e.g. {"DSA","RSA"} with only RSA mapped returns the RSA alias.
     */
    private String chooseKeyByAlgorithm(String [] keyAlgorithms, Principal[] issuers) 
        throws KeyStoreException,UnrecoverableKeyException, NoSuchAlgorithmException{
        String result  = null;
        //search through available key algorithms
        for(int i = 0; i < keyAlgorithms.length; i++){
            //check that we have a registered alias 
            if(mapKeyAlgorithmToAlias.containsKey(keyAlgorithms[i])){
                // select corresponding alias
                String alias = (String)mapKeyAlgorithmToAlias.get(keyAlgorithms[i]);
                // check if alias is an issuer
                PrivateKey key = (PrivateKey) keyStore.getKey(alias,password);
                // With non-null issuers there is no early return; result keeps the alias from the
                // last issuer match, or null if none matched.
                if(issuers != null){
                    for(int j = 0; j < issuers.length; j++)
                        if(key.getAlgorithm().equals(issuers[j])){
                            result = alias;
                            // Leaves only the issuer loop; the outer loop goes on to the remaining
                            // algorithms.
                            break;
                        }
                }
                else{
                    //we select first alias that matches
                    return alias;
                }
            }
        }
        // keyAlgorithms must be non-null, since its length is read above; that
        // NullPointerException is not among the exceptions the callers catch.
        return result;        
    }
        
    public String chooseServerAlias(String keyType, Principal[] issuers,
            Socket socket){
        if(log.isDebugEnabled())
            log.debug("chooseServerAlias ("+keyType+", "+
                    a.toString(issuers)+", "+socket+")");
        try{
            // A keyType of "RSA" becomes the array {"RSA"}.
            String alias = chooseKeyByAlgorithm(new String [] { keyType }, issuers);
            if(log.isDebugEnabled())
                log.debug("chooseServerAlias => "+alias);
            return alias;
        }
        catch(KeyStoreException kse){
            kse.printStackTrace();
        }
        catch(UnrecoverableKeyException uke){
            uke.printStackTrace();
        }
        catch(NoSuchAlgorithmException nsa){
            nsa.printStackTrace();
        }
        if(log.isDebugEnabled())
            log.debug("chooseServerAlias => null");
        return null;
    }

    public X509Certificate[] getCertificateChain(String alias){
        if(log.isDebugEnabled())
            log.debug("getCertificateChain("+alias+")");
        // Stays null when the store has no chain for the alias or when the store throws.
        X509Certificate [] result = null;
        try {
            // get certificate(s) for a specific alias
            Certificate [] certificates = keyStore.getCertificateChain(alias);
            if(certificates != null){
                // Each certificate in the chain must be an X509Certificate, otherwise the cast
                // below throws ClassCastException.
                result =  new X509Certificate[certificates.length];
                for(int i = 0; i < certificates.length; i++)
                    result[i] = (X509Certificate)certificates[i];
            }
        }
        catch(KeyStoreException ke){
            ke.printStackTrace();
        }
        if(log.isDebugEnabled())
            log.debug("getCertificateChain => "+a.toString(result));
        return result;
    }

    public String [] getClientAliases(String keyType, Principal [] issuers){
        if(log.isDebugEnabled())
            log.debug("getClientAliases("+keyType+", "+a.toString(issuers)+") => String[0]");
        return new String[0]; // not implemented
    }

    public PrivateKey getPrivateKey(String alias){
        try{
            if(log.isDebugEnabled())
                log.debug("getPrivateKey("+alias+")");
            // getKey returns null for an unknown alias, and that null is returned unchanged by the
            // cast.
            Key key = keyStore.getKey(alias,password);
            if(log.isDebugEnabled())
                log.debug("getPrivateKey => "+(key != null ? key.getAlgorithm() : null));
            return (PrivateKey)key;
        }
        catch(KeyStoreException ke){
            ke.printStackTrace();
        }
        catch(NoSuchAlgorithmException ne){
            ne.printStackTrace();
        }
        catch(UnrecoverableKeyException ue){
            ue.printStackTrace();
        }
        // Reached only after one of the checked exceptions above has been printed.
        return null;
    }

    public String [] getServerAliases(String keyType, Principal[] issuers){
        if(log.isDebugEnabled())
            log.debug("getServerAliases("+keyType+", "+a.toString(issuers)+") => String[0]");
        return new String[0]; // not implemented
    }
}
