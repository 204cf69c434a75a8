/*
 * Removes an HTTP endpoint by invoking remove on its management bean, named from the domain, the
 * endpoint name and the server. validate rejects a null or empty name.
 */
package com.obnefen.eas.toolcommands.http;

import com.obnefen.eas.api.l.C;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class HTTPRemoveEndpointCommandImpl extends AbstractToolCommand implements C
{
  protected String name;

  public void execute()
    throws Exception
  {
    // With domain "d", name "web" and server "s" this builds
    // "d:j2eeType=HTTPEndpoint,name=web,J2EEServer=s,HTTPResource=HTTP".
    ObjectName endpointName = new ObjectName(new StringBuffer().append(getDomainName()).append(":j2eeType=HTTPEndpoint,").append("name=").append(getName()).append(",J2EEServer=").append(getServerName()).append(",HTTPResource=HTTP").toString());

    getManagementEJB().invoke(endpointName, "remove", new Object[0], new String[0]);
  }

  public boolean validate()
  {
    if ((getName() == null) || (getName().length() == 0)) {
      commandLog.error("Endpoint name not specified");
      return false;
    }

    return true;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
}
