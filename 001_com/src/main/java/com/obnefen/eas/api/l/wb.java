package com.obnefen.eas.api.l;

/**
 * These are the inputs for generating a key pair and its certificate: the subject fields, the
 * algorithms, the size, the validity period and the keystore details.
 */
public interface wb extends b {

	/**
	 * Get the algorithm for generating the key-pair.
	 * 
	 * @return String with algorithm
	 */
	public String getAlgorithm();
	
	
	/**
	 * Set the algorithm for generating the key-pair.<br>
	 * Some algorithms are;
	 * <ul>
	 * <li>RSA</li>
	 * <li>DSA</li>
	 * <li>DH</li>
	 * </ul>
	 * 
	 * @param algorithm
	 * 			The algorithm to use to generate the keypair.
	 */
	public void setAlgorithm(String algorithm);
	
	
	public String getCity();


	/**
	 * City is one of the subject fields, alongside country, department, organisation and zip.
	 */
	public void setCity(String value);


	/**
	 * Get the country for generating the key-pair.
	 * 
	 * @return String with the country
	 */
	public String getCountry();
	
	
	/**
	 * Set the country for generating the key-pair.
	 * 
	 * @param country
	 * 			The country to include in generation of keypair.
	 */
	public void setCountry(String country);
	
	
	public String getDepartment();


	public void setDepartment(String value);


	/**
	 * get the email for included in generated keypair.
	 * 
	 * @return String with email.
	 */
	public String getEmail();
	
	
	/**
	 * Set email for the certificate and included in generated key-pair
	 * 
	 * @param email
	 * 			The email to include in key-pair
	 */
	public void setEmail(String email);
	
	
	public int getKeysize();


	/**
	 * The key size is an int, and this interface places no bound on it.
	 */
	public void setKeysize(int value);


	/**
	 * Get the common name for certificate.<br>
	 * If the entity is a web-container server this would be the URL.
	 * 
	 * @return String with common name.
	 */
	public String getName();
	
	
	/**
	 * Set the common name for certificate.<br>
	 * If the entity is a web-container server this would be the URL to the service.
	 * 
	 * @param name
	 * 			The common name to include in the certificate.
	 */
	public void setName(String name);
	
	
	public String getOrganisation();


	public void setOrganisation(String value);


	/**
	 * Get the password for the certificate.
	 * 
	 * @return String with password for store
	 */
	public String getCertPassword();
	
	
	/**
	 * Set the password for the certificate generated.
	 * 
	 * @param password
	 * 			The password for keystore.
	 */
	public void setCertPassword(String password);
	
	
	public String getSignAlgorithm();


	/**
	 * The signing algorithm is kept apart from the key-pair algorithm set by setAlgorithm.
	 */
	public void setSignAlgorithm(String value);


	public int getValidMonths();


	/**
	 * The validity is counted in whole months, for example 24 for two years.
	 */
	public void setValidMonths(int value);


	public String getZip();


	public void setZip(String value);


	public String getKeyStoreName();


	/**
	 * This names the keystore, which is distinct from the certificate common name set by setName.
	 */
	public void setKeyStoreName(String keyStoreName);


	public String getKeyStorePassword();


	/**
	 * The keystore password is separate from the certificate password set by setCertPassword.
	 */
	public void setKeyStorePassword(String keystorePassword);
}
