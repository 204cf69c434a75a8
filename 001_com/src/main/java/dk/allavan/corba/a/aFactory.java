/*
 * Reads each IIOP profile of an IOR and makes one IiopConnector per distinct host and port,
 * skipping profiles with another tag and those whose port is 0.
 */
package dk.allavan.corba.a;

import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.F;
import dk.allavan.corba.core.FFactory;
import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.PolicyList;

import java.util.ArrayList;

import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IOP.IOR;

/**
 * Makes an IIOP connector for each IIOP profile of an IOR that has a port (profiles that
 * are reachable only over SSL carry port 0).
 */
public class aFactory extends FFactory {
    private final ORB orb;

    public aFactory(ORB orb) {
        this.orb = orb;
    }

    public String protocol() {
        return "IIOP";
    }

    public int profileTag() {
        return 0;
    }

    public F[] create_connectors(IOR ior, PolicyList policies) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < ior.profiles.length; i++) {
            if (ior.profiles[i].tag != 0)
                continue;
            ProfileBody_1_0 body = ProfileBody_1_0Helper.read(new CdrInputStream(ior.profiles[i], orb));
            // The port is unsigned in the profile but held in a Java short; the mask gives a value
            // from 0 to 65535.
            int port = body.port & 0xFFFF;
            if (port == 0)
                continue;
            IiopConnector connector = new IiopConnector(orb, body.host, port);
            // contains uses IiopConnector.equals, so profiles with the same port and the same
            // host, or hosts resolving to one address, yield a single connector. Each new
            // connector resolves its host, so an unknown host fails the whole call.
            if (!list.contains(connector))
                list.add(connector);
        }
        F[] result = new F[list.size()];
        list.toArray(result);
        return result;
    }
}
