/*
 * Builds IiopAcceptors for the ORB on the local host name, taking the port from a policy option
 * and the backlog from ORB properties.
 */
package dk.allavan.corba.a;

import com.obnefen.eas.util.Util;

import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.Transport;
import dk.allavan.corba.core.TransportFactory;
import dk.allavan.corba.core.PolicyList;

public class IiopAcceptorFactory extends TransportFactory {
    public IiopAcceptorFactory(ORB orb) {
        super(orb);
    }

    public String protocol() {
        return "IIOP";
    }

    /**
     * The port is 0 when the option under key 8081 is absent, letting the acceptor take any free
     * port. The backlog comes from "<name>.backlog" and falls back to "server.backlog", then to
     * 200; -1 marks the first property as unset.
     */
    public Transport getAcceptor(String name, PolicyList options) {
        String host = Util.getLocalHost();
        com.obnefen.eas.api.c.b portOption = (com.obnefen.eas.api.c.b)options.get(8081);
        int port = 0;
        if(portOption != null)
            port = portOption.port();
        int backlog = orb.__getIntProperty(name+".backlog", -1);
        if(backlog == -1)
            backlog = orb.__getIntProperty("server.backlog", 200);
        return new IiopAcceptor(orb, host, port, backlog);
    }
}
