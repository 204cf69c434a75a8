/*
 * Builds SSL acceptors, but only when the policies include a trust policy (39) or a QOP policy
 * (15); otherwise it returns null. The port comes from policy 8082 if present, else 0. The backlog
 * comes from the named property, then "server.backlog", then the default 200.
 */
package dk.allavan.corba.c;

import com.obnefen.eas.util.Util;

import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.Transport;
import dk.allavan.corba.core.TransportFactory;
import dk.allavan.corba.core.PolicyList;

/**
 * Acceptor factory for making SSL transport protocol acceptors.
 */
public class SslAcceptorFactory extends TransportFactory
{
  public SslAcceptorFactory(ORB o) { super(o); }

  public String protocol() { return "SSLIOP"; }

  public Transport getAcceptor(String name, PolicyList policies)
  {
    if (policies.get(15) == null &&
        policies.get(39) == null)
      return null;

    String host = Util.getLocalHost();

    int port = 0;
    com.obnefen.eas.api.c.b p =
      (com.obnefen.eas.api.c.b)policies.get(8082);
    if (p != null) port = p.port();

    int backlog = orb.__getIntProperty(name + ".backlog", -1);
    if (backlog == -1)
      backlog = orb.__getIntProperty("server.backlog", 200);
    return new SslAcceptor(orb, host, port, backlog, policies);
  }
}
