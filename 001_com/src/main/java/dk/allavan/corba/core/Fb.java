/*
 * A server request that is also its own ResponseHandler: invoke passes the stored object id and
 * itself to the POA, and createReply and createExceptionReply give the skeleton its output
 * streams. The seven-argument constructor sets neither poa nor oid.
 */
package dk.allavan.corba.core;

import org.apache.log4j.Category;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.IOP.ServiceContext;
import org.omg.PortableServer.Servant;

class Fb extends ServerRequest implements ResponseHandler
{
    static final Category log =
            Category.getInstance(Fb.class.getName());
    byte[] oid;

    Fb(ORB orb,
            ReplyTerminator transport,
            ProfileInfo profile,
            int requestId,
            String operation,
            CdrInputStream rep,
            ServiceContext[] ctx,
            POAImpl poa,
            byte[] oid)
    {
        super(orb, transport, profile, requestId, operation, rep, ctx);
        this.poa = poa;
        this.oid = oid;
    }

    Fb(ORB orb,
            ReplyTerminator transport,
            ProfileInfo profile,
            int requestId,
            String operation,
            CdrInputStream rep,
            ServiceContext[] ctx)
    {
        super(orb, transport, profile, requestId, operation, rep, ctx);
    }

    /**
     * Does nothing when a reply has already been sent, so the request is dispatched at most once
     * after that.
     */
    public void invoke()
    {
        if (reply_sent)
        {
            if (log.isDebugEnabled())
                log.debug("reply already sent - ignoring invocation");
            return;
        }

        try
        {
            // Without a POA the INTERNAL below is caught and only logged.
            if (poa == null)
                throw new INTERNAL();

            poa.__invoke(oid, this);
        }
        catch (Throwable ex)
        {
            log.error("exception in invoke", ex);
        }
    }

    void setServant(Servant servant)
    {
        // Keeps the current poa and replaces only the servant.
        setServantAndPOA(servant, poa);
    }

    public OutputStream createReply()
    {
        try
        {
            return preMarshal();
        }
        catch (y se)
        {
            throw new NO_IMPLEMENT("implementation limitation");
        }
    }

    public OutputStream createExceptionReply()
    {
        CdrOutputStream os = beginUserException();

        // A null stream from beginUserException is turned into a thrown J.
        if (os == null)
            throw new J();

        return os;
    }
}
