package dk.allavan.corba.c;

import dk.allavan.corba.b_2;
import dk.allavan.corba.core.F;
import dk.allavan.corba.core.FFactory;
import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.PolicyList;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Category;
import org.omg.CSIIOP.CompoundSecMech;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CSIIOP.TransportAddress;
import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IOP.IOR;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedComponentSeqHelper;
import org.omg.IOP.TaggedProfile;
import org.omg.SSLIOP.SSL;

/**
 * Factory creating {@link SslConnector} instances.
 */

public class SslConnectorFactory
  extends FFactory
{
    static final Category log = Category.getInstance(SslConnectorFactory.class);

    ORB orb;

    /**
     * Initialize this <tt>SslConnectorFactory</tt>.
     *
     * @param orb The <tt>ORB</tt> instance this factory should be associated
     * 		  with.
     */
    public SslConnectorFactory(ORB orb)
    {
        this.orb = orb;
    }

    /**
     * Get the name of protocol that this factory implements.
     * @return "SSLIOP".
     */
    public String protocol()
    {
        return "SSLIOP";
    }

    /**
     * Get the IOP profile tag used by this factory.
     *
     * @return 0, the TAG_INTERNET_IOP value.
     */
    public int profileTag()
    {
        return 0;
    }

    /**
     * Create SslConnectors for the usable profiles of an IOR.
     */
    public F[] create_connectors(IOR ior, PolicyList p)
    {
        ArrayList l = new ArrayList();

        // Each usable profile may contribute several connectors; duplicates are not removed here.
        for(int i = 0;i < ior.profiles.length;i++)
            process(ior.profiles[i], l);

        F[] arr = new F[l.size()];
        l.toArray(arr);
        return arr;
    }

    /**
     * Checks whether a profile is usable, and if so adds
     * connectors for it to a collection. Note that it is only
     * checked whether the profile <i>looks</i> usable; its
     * addresses do not actually have to be bindable.
     *
     * @param coll a <tt>Collection</tt> to add the resulting
     * 		   F objects to.
     */
    void process(TaggedProfile profile,
                 Collection coll)
    {
        // TAG_INTERNET_IOP
        if(profile.tag != 0)
            return;

        // The profile bytes are decoded as an encapsulation via b_2, unlike SslConnector, which
        // builds the stream itself.
        CdrInputStream data = b_2.input(orb, profile.profile_data);

        ProfileBody_1_0 prof100 = ProfileBody_1_0Helper.read(data);

        // Only IIOP 1.1 and later profile bodies carry a tagged component list after the object
        // key.
        if(prof100.iiop_version.minor >= 1 && prof100.iiop_version.major == 1)
        {
            TaggedComponent[] tc = TaggedComponentSeqHelper.read(data);
            processComponentList(prof100, tc, coll);
        }
    }

    /**
     * Process a component list for a profile; find CSI security
     * mechanism list components and process those.
     *
     * @param coll a <tt>Collection</tt> to add the resulting
     * 		   F objects to.
     */
    void processComponentList(ProfileBody_1_0 prof,
                              TaggedComponent[] components,
                              Collection coll)
    {
        for(int i = 0;i < components.length;i++)
        {
            // TAG_CSI_SEC_MECH_LIST
            if(components[i].tag == 33)
            {
                CompoundSecMechList mlist = b_2.unmarshalCompoundSecMechList(orb, components[i]);
                // Unlike SslConnector, the unmarshalled list is not checked for null before use.
                for(int j = 0;j < mlist.mechanism_list.length;j++)
                {
                    CompoundSecMech mech = mlist.mechanism_list[j];

                    // transport_mech values:
                    // TAG_SSL_SEC_TRANS = 20;
                    // TAG_TLS_SEC_TRANS = 36;

                    if(mech.transport_mech.tag == 20)
                    {
                        SSL ssl = b_2.unmarshalSSL(orb, mech.transport_mech);

                        // An SSL mechanism carries only a port, so the host comes from the IIOP
                        // profile body.
                        SslConnector ssl_connector = new SslConnector(orb, prof.host, us2i(ssl.port));

                        if(com.obnefen.eas.a.a.isDebugEnabled(log))
                            log.debug("adding SSL connector " + prof.host + ":" + ssl.port);

                        coll.add(ssl_connector);
                    }
                    else if(mech.transport_mech.tag == 36)
                    {
                        TLS_SEC_TRANS tls = b_2.unmarshalTLS(orb, mech.transport_mech);

                        for(int k = 0;k < tls.addresses.length;k++)
                        {
                            TransportAddress addr = tls.addresses[k];
                            // A TLS mechanism names its own hosts, so one connector is created per
                            // listed address rather than using the profile host.
                            SslConnector ssl_connector = new SslConnector(orb, addr.host_name, us2i(addr.port));

                            if(com.obnefen.eas.a.a.isDebugEnabled(log))
                                log.debug("adding TLS connector " + addr.host_name + ":" + us2i(addr.port));

                            coll.add(ssl_connector);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unsigned short to int.
     */
    private int us2i(short i)
    {
        // Widens the signed wire short to its unsigned value, e.g. -1 becomes 65535.
        return ((int)i) & 0xFFFF;
    }
}
