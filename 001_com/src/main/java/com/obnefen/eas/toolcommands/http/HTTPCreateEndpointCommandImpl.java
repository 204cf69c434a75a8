/*
 * Creates an HTTP endpoint on a server by invoking operations on management beans by ObjectName,
 * then configures its SSL settings. Callers set the bean-style properties first; validate checks
 * them, and execute does not call validate itself. execute invokes createEndpoint on the server's
 * HTTP resource, passing ports and backlogs turned from strings into Integer or null by the four
 * parsing helpers, then calls setSSLAttributes. SSL setup runs only when HTTPS is enabled: it
 * clears the endpoint's SSL configuration, then sends only values that are set or that differ from
 * system-property defaults.
 */
package com.obnefen.eas.toolcommands.http;

import com.obnefen.eas.api.l.B;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class HTTPCreateEndpointCommandImpl extends AbstractToolCommand implements B
{
  protected String name;
  /**
   * Defaults to empty, and getDescription also maps null to empty, so createEndpoint never
   * receives a null description.
   */
  protected String description = "";
  protected boolean httpEnabled = true;
  protected boolean httpsEnabled = true;
  protected boolean ajpEnabled = false;
  protected String virtualHost = "";
  protected String defaultHost = "";
  /**
   * Ports and backlogs are kept as text; an empty string means not specified, which validate
   * treats as absent and the parsing helpers turn into null.
   */
  protected String httpPort = "";
  protected String httpBacklog = "";
  protected String httpsPort = "";
  protected String httpsBacklog = "";
  /**
   * A null keystore, truststore or protocol is never sent to the endpoint, leaving whatever
   * clearSSLConfiguration left in place.
   */
  protected String keystoreName = null;
  protected String truststoreName = null;
  protected String sslProtocol = null;
  protected boolean requireConfidentiality = false;
  protected boolean requireIntegrity = false;
  protected boolean requireTrustInServer = false;
  protected boolean requireTrustInClient = false;

  public void execute()
    throws Exception
  {
    // With domain "d" and server "s" this builds "d:j2eeType=HTTPResource,name=HTTP,J2EEServer=s".
    ObjectName resourceName = new ObjectName(new StringBuffer().append(getDomainName()).append(":j2eeType=HTTPResource,").append("name=HTTP,").append("J2EEServer=").append(getServerName()).toString());

    // The argument and signature arrays must match position by position; flags are declared as
    // primitive boolean, while ports and backlogs are declared as Integer so that null can be
    // passed for an unspecified value.
    getManagementEJB().invoke(resourceName, "createEndpoint", new Object[] { getName(), getDescription(), getVirtualHost(), getDefaultHost(), new Boolean(isHttpEnabled()), getHttpPortInt(), getHttpBacklogInt(), new Boolean(isHttpsEnabled()), getHttpsPortInt(), getHttpsBacklogInt(), new Boolean(isAjpEnabled()) }, new String[] { String.class.getName(), String.class.getName(), String.class.getName(), String.class.getName(), Boolean.TYPE.getName(), Integer.class.getName(), Integer.class.getName(), Boolean.TYPE.getName(), Integer.class.getName(), Integer.class.getName(), Boolean.TYPE.getName() });

    // Runs after creation because it targets the endpoint bean that createEndpoint just made.
    setSSLAttributes();
  }

  protected void setSSLAttributes()
    throws Exception
  {
    if (isHttpsEnabled())
    {
      // With domain "d", name "web" and server "s" this builds
      // "d:j2eeType=HTTPEndpoint,HTTPResource=HTTP,name=web,J2EEServer=s".
      ObjectName endpointName = new ObjectName(new StringBuffer().append(getDomainName()).append(":j2eeType=HTTPEndpoint,HTTPResource=HTTP,").append("name=").append(getName()).append(",J2EEServer=").append(getServerName()).toString());

      // Only settings that differ from the system-wide defaults are pushed to the endpoint
      String sslProtocolDefault = System.getProperty("obnefen.ssl.protocol", "TLS");
      // Boolean.getBoolean is true only when the property exists and equals "true" ignoring case,
      // so an unset property counts as false.
      boolean confidentialityRequired = Boolean.getBoolean("obnefen.ssl.require_confidentiality");
      boolean integrityRequired = Boolean.getBoolean("obnefen.ssl.require_integrity");
      boolean trustInServerRequired = Boolean.getBoolean("obnefen.ssl.require_trust_in_server");
      boolean trustInClientRequired = Boolean.getBoolean("obnefen.ssl.require_trust_in_client");

      // Clearing first means that any setting skipped below keeps the endpoint's cleared value,
      // not a value left from an earlier configuration.
      getManagementEJB().invoke(endpointName, "clearSSLConfiguration", new Object[0], new String[0]);

      if (getKeystoreName() != null) {
        getManagementEJB().invoke(endpointName, "setKeystoreName", new Object[] { getKeystoreName() }, new String[] { String.class.getName() });
      }

      if (getTruststoreName() != null) {
        getManagementEJB().invoke(endpointName, "setTruststoreName", new Object[] { getTruststoreName() }, new String[] { String.class.getName() });
      }

      // A protocol equal to the system default is not sent. For example, with no
      // obnefen.ssl.protocol property set, "TLS" is skipped and "SSLv3" is sent.
      if ((getSslProtocol() != null) && (!sslProtocolDefault.equals(getSslProtocol()))) {
        getManagementEJB().invoke(endpointName, "setSslProtocol", new Object[] { getSslProtocol() }, new String[] { String.class.getName() });
      }

      // A flag is sent only when it differs from its property; with the property unset and the
      // field true, true is sent, and with both false nothing is sent.
      if (isRequireConfidentiality() != confidentialityRequired)
      {
        getManagementEJB().invoke(endpointName, "setRequireConfidentiality", new Object[] { new Boolean(isRequireConfidentiality()) }, new String[] { Boolean.TYPE.getName() });
      }

      if (isRequireIntegrity() != integrityRequired) {
        getManagementEJB().invoke(endpointName, "setRequireIntegrity", new Object[] { new Boolean(isRequireIntegrity()) }, new String[] { Boolean.TYPE.getName() });
      }

      if (isRequireTrustInClient() != trustInClientRequired) {
        getManagementEJB().invoke(endpointName, "setRequireTrustInClient", new Object[] { new Boolean(isRequireTrustInClient()) }, new String[] { Boolean.TYPE.getName() });
      }

      if (isRequireTrustInServer() != trustInServerRequired)
        getManagementEJB().invoke(endpointName, "setRequireTrustInServer", new Object[] { new Boolean(isRequireTrustInServer()) }, new String[] { Boolean.TYPE.getName() });
    }
  }

  /**
   * Logs the first rule that fails and returns false at once. It needs a non-empty name and allows
   * no port or backlog for a disabled protocol.
   */
  public boolean validate()
  {
    if ((getName() == null) || (getName().length() == 0)) {
      commandLog.error("Name not specified");
      return false;
    }

    // For example, httpEnabled false with httpPort "8080" is rejected, while an empty httpPort
    // passes.
    if ((!isHttpEnabled()) && (getHttpPort().length() != 0)) {
      commandLog.error("You cannot specify a http port when http is disabled");
      return false;
    }

    if ((!isHttpEnabled()) && (getHttpBacklog().length() != 0)) {
      commandLog.error("You cannot specify a http backlog when http is disabled");
      return false;
    }

    if ((!isHttpsEnabled()) && (getHttpsPort().length() != 0)) {
      commandLog.error("You cannot specify a https port when https is disabled");
      return false;
    }

    if ((!isHttpsEnabled()) && (getHttpsBacklog().length() != 0)) {
      commandLog.error("You cannot specify a https backlog when https is disabled");
      return false;
    }

    return true;
  }

  /**
   * Returns null for an empty value or one that does not parse as an integer, e.g. "8080" gives
   * 8080 and "80a" gives null, so bad text reaches createEndpoint as unspecified rather than
   * failing here.
   */
  protected Integer getHttpPortInt()
  {
    if ((getHttpPort() == null) || (getHttpPort().length() == 0)) return null;
    try {
      return new Integer(getHttpPort());
    }
    catch (NumberFormatException e) {
    }
    return null;
  }

  /**
   * Same parsing rule as getHttpPortInt, applied to the HTTP backlog.
   */
  protected Integer getHttpBacklogInt()
  {
    if ((getHttpBacklog() == null) || (getHttpBacklog().length() == 0)) return null;
    try {
      return new Integer(getHttpBacklog());
    }
    catch (NumberFormatException e) {
    }
    return null;
  }

  /**
   * Same parsing rule as getHttpPortInt, applied to the HTTPS port.
   */
  protected Integer getHttpsPortInt()
  {
    if ((getHttpsPort() == null) || (getHttpsPort().length() == 0)) return null;
    try {
      return new Integer(getHttpsPort());
    }
    catch (NumberFormatException e) {
    }
    return null;
  }

  /**
   * Same parsing rule as getHttpPortInt, applied to the HTTPS backlog.
   */
  protected Integer getHttpsBacklogInt()
  {
    if ((getHttpsBacklog() == null) || (getHttpsBacklog().length() == 0)) return null;
    try {
      return new Integer(getHttpsBacklog());
    }
    catch (NumberFormatException e) {
    }
    return null;
  }

  public boolean isAjpEnabled()
  {
    return this.ajpEnabled;
  }

  public String getDefaultHost() {
    return this.defaultHost;
  }

  public String getDescription() {
    // Covers a null passed to setDescription, which would otherwise override the empty default.
    if (this.description == null) return ""; 
    return this.description;
  }

  public String getHttpBacklog() {
    return this.httpBacklog;
  }

  public boolean isHttpEnabled() {
    return this.httpEnabled;
  }

  public String getHttpPort() {
    return this.httpPort;
  }

  public String getHttpsBacklog() {
    return this.httpsBacklog;
  }

  public boolean isHttpsEnabled() {
    return this.httpsEnabled;
  }

  public String getHttpsPort() {
    return this.httpsPort;
  }

  public String getName() {
    return this.name;
  }

  public String getVirtualHost() {
    return this.virtualHost;
  }

  public void setAjpEnabled(boolean ajpEnabled) {
    this.ajpEnabled = ajpEnabled;
  }

  public void setDefaultHost(String defaultHost) {
    this.defaultHost = defaultHost;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setHttpBacklog(String httpBacklog) {
    this.httpBacklog = httpBacklog;
  }

  public void setHttpEnabled(boolean httpEnabled) {
    this.httpEnabled = httpEnabled;
  }

  public void setHttpPort(String httpPort) {
    this.httpPort = httpPort;
  }

  public void setHttpsBacklog(String httpsBacklog) {
    this.httpsBacklog = httpsBacklog;
  }

  public void setHttpsEnabled(boolean httpsEnabled) {
    this.httpsEnabled = httpsEnabled;
  }

  public void setHttpsPort(String httpsPort) {
    this.httpsPort = httpsPort;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setVirtualHost(String virtualHost) {
    this.virtualHost = virtualHost;
  }

  public String getKeystoreName()
  {
    return this.keystoreName;
  }

  public void setKeystoreName(String keystore)
  {
    this.keystoreName = keystore;
  }

  public boolean isRequireConfidentiality()
  {
    return this.requireConfidentiality;
  }

  public void setRequireConfidentiality(boolean requireConfidentiality)
  {
    this.requireConfidentiality = requireConfidentiality;
  }

  public boolean isRequireIntegrity()
  {
    return this.requireIntegrity;
  }

  public void setRequireIntegrity(boolean requireIntegrity)
  {
    this.requireIntegrity = requireIntegrity;
  }

  public boolean isRequireTrustInClient()
  {
    return this.requireTrustInClient;
  }

  public void setRequireTrustInClient(boolean requireTrustInClient)
  {
    this.requireTrustInClient = requireTrustInClient;
  }

  public boolean isRequireTrustInServer()
  {
    return this.requireTrustInServer;
  }

  public void setRequireTrustInServer(boolean requireTrustInServer)
  {
    this.requireTrustInServer = requireTrustInServer;
  }

  public String getSslProtocol()
  {
    return this.sslProtocol;
  }

  public void setSslProtocol(String sslProtocol)
  {
    this.sslProtocol = sslProtocol;
  }

  public String getTruststoreName()
  {
    return this.truststoreName;
  }

  public void setTruststoreName(String truststore)
  {
    this.truststoreName = truststore;
  }
}
