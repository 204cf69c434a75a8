package dk.allavan.corba.core;

import java.util.ArrayList;

import org.apache.log4j.Category;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.IOP.IOR;
import org.omg.IOP.ServiceContext;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;

/**
 * Creates the m instance for server-side invocations addressed to the POAs
 * of a POA manager.
 * 
 */

class PoaRequestHandler implements ServerAdapter
{
    Ab manager;
    boolean active;
    ORB orb;

    PoaRequestHandler(Ab manager, ORB orb)
    {
        this.manager = manager;
        this.orb = orb;
        active = true;
    }

    static Category log;

    static
    {
        log = Category.getInstance(PoaRequestHandler.class);
    }

    /**
     * Create a server-side invocation. The invocation will be derived from the
     * product of a call to locatePOA (if successful). If any SystemException is
     * raised in locatePOA then that exception is returned as the result of the
     * invocation. If the POA cannot be found by locatePOA then the root POA
     * chain is searched. If the OID cannot be found in the root key an
     * OBJECT_NOT_EXIST exception is returned, otherwise a LOCATION_FORWARD to
     * the object key is returned.
     */
    public ServerRequest createServerInvocation(ReplyTerminator transport,
            ProfileInfo request, int request_id, String result_type,
            CdrInputStream first_packet, ServiceContext[] contexts)
    {
        ServerRequest invocation = null;

        try
        {
            // While discarding, every request fails with TRANSIENT, so clients can retry later.
            if (!active)
                throw new TRANSIENT("POA is discarding requests");

            POAImpl.ObjectKey id = new POAImpl.ObjectKey();
            boolean valid = id.parse(orb, request.key);

            // Try to create the invocation

            if (!valid)
            {
                if (log.isDebugEnabled())
                    log.debug("cannot parse key");
            }
            else
            {
                POAImpl poa = manager.__locatePOA(id);

                if (poa == null)
                {
                    if (log.isDebugEnabled())
                        log.debug("cannot locate poa " + id.getPOAName());
                }
                else
                {
                    // POA found
                    invocation = poa.__createServerInvocation(id.getOID(),
                            transport, request, request_id, result_type,
                            first_packet, contexts);
                }
            }

            // At this point invocation might be null - this means that the
            // request targets an object that is not active in this POA.
            // However, the key might belong to a root POA (the POA chain
            // root). If this is the case, we LocationForward to it.

            if (invocation == null)
            {
                IOR ior = orb.__locate_root(request.key);
                if (ior != null)
                    throw new y(ior, false);
            }

            if (invocation == null)
                throw new OBJECT_NOT_EXIST();

            return invocation;
        }
        catch (SystemException ex)
        {
            new Fb(orb, transport, request, request_id, result_type,
                    first_packet, contexts).setSystemException(ex);
            return null;
        }
        catch (y ex)
        {
            IOR ior = ex.getIor();
            new Fb(orb, transport, request, request_id, result_type,
                    first_packet, contexts).setLocationForward(ior, ex
                    .isPermanent());
            return null;
        }
    }

    /**
     * Makes incoming requests fail with TRANSIENT.
     */
    public void discard()
    {
        active = false;
    }

    /**
     * Resumes accepting incoming requests.
     */
    public void activate()
    {
        active = true;
    }

    /**
     * Return a list of local profiles that match a profile in the target IOR.
     */

    public ProfileInfo[] getUsableProfiles(IOR target,
            PolicyList policy)
    {
        // Profiles are collected from all acceptors in acceptor order; an empty array means no
        // acceptor can serve the target.
        try
        {
            Transport[] acceptors = manager.getAcceptors();

            ArrayList list = new ArrayList();

            for (int i = 0; i < acceptors.length; i++)
            {
                ProfileInfo[] profiles = acceptors[i].get_local_profiles(target);

                for (int j = 0; j < profiles.length; j++)
                    list.add(profiles[j]);
            }

            ProfileInfo[] result = new ProfileInfo[list
                    .size()];

            list.toArray(result);
            return result;
        }
        catch (AdapterInactive ex)
        {
            // An inactive adapter here is treated as fatal, and null is returned only when __fatal
            // returns.
            orb.__fatal(ex);
            return null;
        }
    }
}
