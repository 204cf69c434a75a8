/*
 * Changes an existing HTTP endpoint through the management EJB, reusing the options and SSL
 * handling inherited from HTTPCreateEndpointCommandImpl. execute builds the endpoint's JMX
 * ObjectName from the domain, endpoint name and server. It calls a setter for each string-valued
 * option that was supplied and skips the ones left null. It always sends the three enabled flags,
 * then applies the SSL attributes. validate is narrowed so that only the endpoint name is
 * required.
 */
package com.obnefen.eas.toolcommands.http;

import com.obnefen.eas.api.l.A;

import javax.management.ObjectName;

public class HTTPChangeEndpointCommandImpl extends HTTPCreateEndpointCommandImpl
        implements A {
  public void execute()
          throws Exception {
    // For domain "D", name "web" and server "s1" this gives
    // "D:j2eeType=HTTPEndpoint,HTTPResource=HTTP,name=web,J2EEServer=s1".
    ObjectName objectName = new ObjectName(new StringBuffer().append(getDomainName()).append(":j2eeType=HTTPEndpoint,HTTPResource=HTTP,").append("name=").append(getName()).append(",J2EEServer=").append(getServerName()).toString());

    if (getDescription() != null)
      getManagementEJB().invoke(objectName, "setDescription", new Object[]{getDescription()}, new String[]{String.class.getName()});
    if (getVirtualHost() != null)
      getManagementEJB().invoke(objectName, "setVirtualHost", new Object[]{getVirtualHost()}, new String[]{String.class.getName()});
    if (getDefaultHost() != null)
      getManagementEJB().invoke(objectName, "setDefaultHost", new Object[]{getDefaultHost()}, new String[]{String.class.getName()});
    // A null option leaves that attribute unchanged. The number is sent as an Integer, with the
    // matching Integer class name as the signature.
    if (getHttpBacklog() != null)
      getManagementEJB().invoke(objectName, "setHttpBacklog", new Object[]{getHttpBacklogInt()}, new String[]{Integer.class.getName()});
    if (getHttpPort() != null)
      getManagementEJB().invoke(objectName, "setHttpPort", new Object[]{getHttpPortInt()}, new String[]{Integer.class.getName()});
    if (getHttpsBacklog() != null)
      getManagementEJB().invoke(objectName, "setHttpsBacklog", new Object[]{getHttpsBacklogInt()}, new String[]{Integer.class.getName()});
    if (getHttpsPort() != null)
      getManagementEJB().invoke(objectName, "setHttpsPort", new Object[]{getHttpsPortInt()}, new String[]{Integer.class.getName()});

    // The flags are sent on every run whether or not they were given, so each one is set to
    // whatever its isXxxEnabled getter returns. They use the primitive boolean signature, which
    // must match the MBean setter for invoke to find it.
    getManagementEJB().invoke(objectName, "setAjpv13Enabled", new Object[]{new Boolean(isAjpEnabled())}, new String[]{Boolean.TYPE.getName()});

    getManagementEJB().invoke(objectName, "setHttpEnabled", new Object[]{new Boolean(isHttpEnabled())}, new String[]{Boolean.TYPE.getName()});

    getManagementEJB().invoke(objectName, "setHttpsEnabled", new Object[]{new Boolean(isHttpsEnabled())}, new String[]{Boolean.TYPE.getName()});

    setSSLAttributes();
  }

  /**
   * Overrides the inherited validation, so a change needs only the endpoint name; other options
   * may be left out.
   */
  public boolean validate() {
    if ((getName() == null) || (getName().length() == 0)) {
      this.commandLog.error("Name not specified");
      return false;
    }

    return true;
  }
}
