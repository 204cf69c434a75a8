package dk.allavan.corba.core;

import org.omg.CORBA.LocalObject;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Implementation of the OMG::PortableServer::Current interface. This
 * interface gives access to the following two operations:
 * <ul>
 * <li>get_POA()
 * <li>get_object_id()
 * </ul>
 * 
 */

class ServerCurrent extends LocalObject implements Current {
    private ORB orb;

    /**
     * Each thread keeps its own chain of frames, so nested or concurrent dispatches never see one
     * another's request state.
     */
    private ThreadLocal stack = new ThreadLocal();

    /** Creates the Current object that will be bound to the ORB */
    ServerCurrent(ORB orb) {
        this.orb = orb;
    }

    /**
     * Helper class that keeps the Current state information for a single
     * request.
     */
    static class Frame {
        Frame prev;

        POAImpl poa;

        Servant servant;

        Object cookie;

        byte[] oid;

        String operation;
    }

    /** Get the Frame associated with the current Thread */
    private Frame currentFrame() throws NoContext {
        Frame f = (Frame) stack.get();
        if (f == null) {
            throw new NoContext();
        }
        return f;
    }

    /** Push the new frame onto the stack of the Current */
    void push(Frame frame) {
        // Linking to the previous top lets a nested dispatch on the same thread restore the outer
        // request's frame when it finishes.
        frame.prev = (Frame) stack.get();
        stack.set(frame);
    }

    /**
     * Pop the current frame from the Current stack. After this call, the
     * previous frame value (for the current thread) is returned to the top of
     * the stack.
     */
    Frame pop() throws NoContext {
        // Popping with no frame throws NoContext, so every pop must match an earlier push on the
        // same thread.
        Frame frame = currentFrame();
        stack.set(frame.prev);
        // Clearing the link keeps a returned frame from holding the rest of the chain alive.
        frame.prev = null;
        return frame;
    }

    /**
     * Returns true if a server invocation is currently active on the current
     * thread.
     */
    boolean __serverInvocationActive() {
        if (stack.get() == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if a request dispatched through the given POA manager is
     * currently located on the call stack of the current thread.
     */
    boolean __serverInvocationCurrent(Ab poaMgrImpl) {
        Frame frame = (Frame) stack.get();
        while (frame != null) {
            // Walks every frame, not just the top, so a request nested inside a dispatch from this
            // manager still counts.
            Ab thisMgr = (Ab) frame.poa.the_POAManager();
            if (thisMgr == poaMgrImpl) {
                return true;
            }
            frame = frame.prev;
        }
        return false;
    }

    /**
     * Returns true if any frame on this thread's stack was dispatched through the given POA.
     */
    boolean __serverInvocationCurrent(POAImpl poaImpl) {
        Frame frame = (Frame) stack.get();
        while (frame != null) {
            if (frame.poa == poaImpl) {
                return true;
            }
            frame = frame.prev;
        }
        return false;
    }

    /**
     * Returns null rather than throwing when no request is active on this thread.
     */
    Servant __getServant() {
        var frame = (Frame) stack.get();
        if (frame == null) {
            return null;
        }
        return frame.servant;
    }

    public byte[] get_object_id() throws NoContext {
        return currentFrame().oid;
    }

    public POA get_POA() throws NoContext {
        return currentFrame().poa;
    }

    void __preinvoke(POAImpl myPoa, Servant myServant, String operation, byte[] oid,
            Object cookie) {
        Frame frame = new Frame();
        frame.poa = myPoa;
        frame.servant = myServant;
        frame.operation = operation;
        frame.oid = oid;
        frame.cookie = cookie;
        push(frame);
    }

    /**
     * An unmatched pop means preinvoke and postinvoke are out of step, which is reported to the
     * ORB as fatal.
     */
    Frame __postinvoke() {
        try {
            return pop();
        } catch (NoContext ex) {
            orb.__fatal(ex);
            return null;
        }
    }
}
