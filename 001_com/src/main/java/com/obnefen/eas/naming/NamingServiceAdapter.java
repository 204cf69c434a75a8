/*
 * Exposes a NamingService as a CORBA CosNaming naming context. At construction a child POA is set
 * up whose servant manager builds a fresh ContextServant on every request. It reads the request's
 * object id as a UTF-8 path and looks that path up in the NamingService, and no servant is kept
 * between calls. Context references handed out are POA references whose id is the slash-joined
 * path, so nothing is created on the server for a context until a request reaches it. Each
 * ContextServant walks CosNaming names through javax.naming contexts and turns javax.naming
 * failures into CosNaming exceptions, and the root reference is also bound as "obnefen" in the
 * ORB's NameService when one is available.
 */
package com.obnefen.eas.naming;

import com.obnefen.eas.api.container.NamingService;

import java.io.UnsupportedEncodingException;
import java.rmi.Remote;

import javax.naming.CannotProceedException;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.Policy;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPOA;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAPackage.AdapterAlreadyExists;
import org.omg.PortableServer.POAPackage.InvalidPolicy;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.RequestProcessingPolicyValue;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;
import org.omg.PortableServer.ServantRetentionPolicyValue;
import org.omg.PortableServer.ThreadPolicyValue;

/**
 * Holds the ORB, the POA and the NamingService that every ContextServant reaches through its
 * adapter field; the constructor does all setup, so an instance is ready once built.
 */
class NamingServiceAdapter
{
  private final static Category log = Category.getInstance(NamingServiceAdapter.class.getName());

  ORB orb;
  /**
   * Child POA created in init; its object ids are UTF-8 paths into ns, and every context reference
   * comes from it.
   */
  POA poa;
  /**
   * Kept after init because list hands it to BindingEnumeration.
   */
  POA _rootPOA;
  /**
   * Backing store that each ContextServant resolves its decoded path against.
   */
  NamingService ns;
  /** the root object. */
  org.omg.CORBA.Object root;

  /**
   * Runs init at once, so orb must already be initialised; failing to get RootPOA or to create the
   * POA surfaces as an Error from this constructor.
   */
  NamingServiceAdapter(ORB orb, NamingService ns)
  {
    this.orb = orb;
    this.ns = ns;

    init();
  }

  private void init()
  {
    try
    {
      this._rootPOA = (POA)orb.resolve_initial_references("RootPOA");
    }
    catch(InvalidName in)
    {
      throw new Error("invalid name: " + in);
    }

    // USE_SERVANT_MANAGER with NON_RETAIN makes the POA call the ServantLocator on every request
    // instead of keeping an active object map, and USER_ID lets create_reference_with_id take path
    // bytes chosen here as object ids; changing either breaks the id-to-path scheme.
    Policy [] policys = new Policy[] {
      this._rootPOA.create_request_processing_policy(RequestProcessingPolicyValue.USE_SERVANT_MANAGER),
      this._rootPOA.create_servant_retention_policy(ServantRetentionPolicyValue.NON_RETAIN),
      this._rootPOA.create_id_assignment_policy(IdAssignmentPolicyValue.USER_ID),
      this._rootPOA.create_thread_policy(ThreadPolicyValue.ORB_CTRL_MODEL),
    };

    try
    {
      // The POA name is fixed, so a second adapter on the same root POA ends in
      // AdapterAlreadyExists and an Error.
      this.poa = _rootPOA.create_POA("NameServicePOA", _rootPOA.the_POAManager(), policys);
    }
    catch(AdapterAlreadyExists aae)
    {
      throw new Error("adapter already exists: " + aae);
    }
    catch(InvalidPolicy ip)
    {
      throw new Error("invalid policy: " + ip);
    }

    try
    {
        // Must be set before any request arrives, since with USE_SERVANT_MANAGER the POA has no
        // other way to find a servant.
        poa.set_servant_manager( new ServantLocatorImpl( this));
    }
    catch(WrongPolicy wp)
    {
      throw new Error("wrong policy: " + wp);
    }

    try
    {
      // The empty id decodes to the empty path, so requests on root make ContextServant look up ""
      // in ns, and makeContextRef adds no leading slash; if this call fails, root stays null.
      this.root = poa.create_reference_with_id(new byte[] {}, "IDL:omg.org/CosNaming/NamingContext:1.0");
    }
    catch(org.omg.CORBA.BAD_PARAM bp)
    {
      log.error("bad policy", bp);
    }

    try
    {
      // If activation fails the method returns before publishing root.
      poa.the_POAManager().activate();
    }
    catch(AdapterInactive ia)
    {
      log.error("adapter inactive", ia);
      return;
    }

    try
    {
      // Publishing under "obnefen" in the ORB's own name service is optional; without a
      // NameService the adapter still works through the root reference.
      NamingContext nc = NamingContextHelper.narrow(orb.resolve_initial_references("NameService"));
      // Only a missing NameService is handled here; bind failures, such as an existing "obnefen"
      // entry, are logged below without stopping construction.
      if(nc == null)
      {
        log.warn("orb has no NameService");
        return;
      }
      else
      {
        nc.bind(new NameComponent[] {
          new NameComponent("obnefen","")
        }, this.root);
      }
    }
    catch(InvalidName ex)
    {
      log.error("invalid name", ex);
    }
    catch(NotFound ex)
    {
      log.error("not found", ex);
    }
    catch(AlreadyBound ex)
    {
      log.error("already bound", ex);
    }
    catch(CannotProceed ex)
    {
      log.error("cannot proceed", ex);
    }
    catch(org.omg.CosNaming.NamingContextPackage.InvalidName ex)
    {
      log.error("invalid name", ex);
    }
  }

  // -------------------------------------
  // Context POA
  // -------------------------------------
  static class ServantLocatorImpl extends LocalObject
    implements ServantLocator
  {
    final NamingServiceAdapter adapter;

    ServantLocatorImpl( NamingServiceAdapter adapter)
    {
      this.adapter = adapter;
    }

    /**
     * Called by the POA before each request: the object id is read back as UTF-8, the same
     * encoding makeContextRef writes, and a new ContextServant is built for that path. A path that
     * ns does not map to a Context becomes INV_OBJREF for the caller.
     */
    public Servant preinvoke(byte[] oid, POA poa, String operation,
			     CookieHolder cookie) {
      try {
      	String key = new String(oid, "UTF-8");
      	return new ContextServant(adapter, key);
      } catch(NamingException ex) {
      	throw new INV_OBJREF(ex.getMessage());
      } catch(UnsupportedEncodingException ex)  {
        log.error("cannot decode ", ex);
      	throw new INTERNAL("cannot decode name");
      }
    }

    /**
     * Nothing to release: with NON_RETAIN the servant from preinvoke is simply dropped after the
     * call.
     */
    public void postinvoke( byte[] oid, POA adapter, String operation,
			    Object cookie, Servant servant)
    {
    }
  }

  /**
   * Serves requests for one path; ctx is resolved once in the constructor and all names are walked
   * relative to it.
   */
  static class ContextServant extends NamingContextPOA
  {
    String path;
    javax.naming.Context ctx;
    final NamingServiceAdapter adapter;

    /**
     * Throws NamingException when the path names anything other than a Context, which preinvoke
     * turns into INV_OBJREF.
     */
    ContextServant( NamingServiceAdapter adapter, String path) throws NamingException
    {
      this.adapter = adapter;
      this.path = path;

      Object ctx = adapter.ns.lookup(this.path);
      if (ctx instanceof javax.naming.Context) {
        this.ctx = (javax.naming.Context)ctx;
      } else {
      	throw new NamingException("not a context");
      }
    }

    /**
     * Builds the object id of the context reached by following nc from this context, so a later
     * request on the returned reference rebuilds a servant for it. Example: path "a" and
     * components (b,"") and (c,"x") give "a/b/c.x"; with an empty path the same components give
     * "b/c.x". Returns null if encoding or reference creation fails.
     */
    org.omg.CORBA.Object makeContextRef(NameComponent [] nc)
    {
      StringBuffer buf = new StringBuffer(path);
      // Skipping the separator for the root's empty path keeps ids from starting with '/'.
      if(!path.equals(""))
        buf.append('/');
      for(int i = 0; i < nc.length; ++i)
      {
        buf.append( key(nc[i]) );
        if(i != nc.length - 1)
          buf.append('/');
      }

      byte [] bs = null;
      try
      {
        bs = buf.toString().getBytes("UTF-8");
      }
      catch(UnsupportedEncodingException ex)
      {
        log.error("cannot handle UTF8?", ex);
        return null;
      }

      try
      {
        return adapter.poa.create_reference_with_id(bs, "IDL:omg.org/CosNaming/NamingContext:1.0");
      }
      catch(org.omg.CORBA.BAD_PARAM bp)
      {
        log.error("bad policy", bp);
      }
      return null;
    }

    /**
     * Flattens a component into one javax.naming atom: an empty kind gives the id, an empty id
     * gives ".kind", otherwise "id.kind"; e.g. ("log","txt") gives "log.txt". A null kind counts
     * as empty.
     */
    String key(NameComponent nc)
    {
      if(nc.kind == null || nc.kind.length()==0)
        return nc.id;
      else if(nc.id == null || nc.id.length() == 0)
        return "." + nc.kind;
      else
        return nc.id + "." + nc.kind;
    }

    /**
     * Turns each component into one atom of a CompositeName, using key for each.
     */
    Name name(NameComponent [] nc) throws InvalidNameException
    {
      Name res = new CompositeName();
      for(int i = 0; i < nc.length; ++i)
	    {
	      res.add((String)key(nc[i]));
	    }
      return res;
    }

    // generates a sub-sequence, starting from index s
    NameComponent [] rest(NameComponent [] nc, int s)
    {
      // For nc of length 4 and s of 1 the copy holds elements 1 to 3; s must not exceed nc.length
      // or the array size goes negative.
      NameComponent [] res = new NameComponent[nc.length - s];
      for(int i = s; i < nc.length; ++i)
      {
        res[i-s] = nc[i];
      }
      return res;
    }

    String lastName(NameComponent [] nc)
    {
      // nc must be non-empty; the public operations call lastContext first, which rejects an empty
      // name with InvalidName before this is reached.
      return key(nc[nc.length-1]);
    }

    /**
     * Resolves all components but the last, giving the context in which the last one is bound,
     * looked up, created or removed.
     */
    Context lastContext(NameComponent [] nc) throws NotFound,org.omg.CosNaming.NamingContextPackage.InvalidName,CannotProceed
    {
      return nthContext(nc, nc.length-1);
    }

    /**
     * Walks the first level components down from ctx; e.g. for [a,b,c] and level 2 it looks up a
     * in ctx, then b in a, and returns b. Level 0 returns ctx itself, and a negative level, which
     * comes from an empty name, is InvalidName.
     */
    Context nthContext(NameComponent [] nc, int level) throws NotFound,org.omg.CosNaming.NamingContextPackage.InvalidName,CannotProceed
    {
      if(level < 0)
        throw new org.omg.CosNaming.NamingContextPackage.InvalidName();

      if(level == 0)
        return this.ctx;

        Context ctx = this.ctx;
        for(int i = 0; i < level; ++i)
        {
          Object tmp = null;
          try
          {
            // Each failure reports the rest of the name from the failing component on: a result
            // that is not a Context as not_context, a missing entry as missing_node, and other
            // javax.naming errors as CannotProceed without a context.
            tmp = ctx.lookup(key(nc[i]));
            if(!(tmp instanceof Context))
            {
              throw new org.omg.CosNaming.NamingContextPackage.NotFound(NotFoundReason.not_context, rest(nc,i));
            }
          }
          catch(javax.naming.NameNotFoundException ex)
          {
            throw new org.omg.CosNaming.NamingContextPackage.NotFound(NotFoundReason.missing_node, rest(nc,i));
          }
          catch(javax.naming.NamingException ex)
          {
            throw new org.omg.CosNaming.NamingContextPackage.CannotProceed(null, rest(nc,i));
          }

          if(tmp == null)
            throw new org.omg.CosNaming.NamingContextPackage.NotFound(NotFoundReason.missing_node, rest(nc,i));

          ctx = (Context)tmp;
        }

        return ctx;
    }

    /**
     * Binds obj under the last component in the context reached by the others. CosNaming
     * exceptions from lastContext are not NamingException and pass through unchanged; the general
     * NamingException catch must stay last, since Java rejects a catch after one that already
     * covers it.
     */
    public void bind(NameComponent [] n, org.omg.CORBA.Object obj)
      throws NotFound,CannotProceed,org.omg.CosNaming.NamingContextPackage.InvalidName,AlreadyBound
    {
      try
      {
        Context ctx = lastContext(n);
        ctx.bind(lastName(n), obj);
      }
      catch(NameAlreadyBoundException na)
      {
        throw new AlreadyBound();
      }
      catch(InvalidNameException ex)
      {
        throw new org.omg.CosNaming.NamingContextPackage.InvalidName();
      }
      catch(CannotProceedException ex)
      {
        throw new CannotProceed(null, new NameComponent[] {
          new NameComponent(lastName(n), "")
        });
      }
      catch(NamingException ex)
      {
        throw new NotFound();
      }
    }

    /**
     * Same as bind but replaces any existing binding, so there is no AlreadyBound case.
     */
    public void rebind(NameComponent [] n, org.omg.CORBA.Object obj)
      throws NotFound,CannotProceed,org.omg.CosNaming.NamingContextPackage.InvalidName
    {
      try
      {
        Context ctx = lastContext(n);
        ctx.rebind(lastName(n), obj);
      }
      catch(InvalidNameException ex)
      {
        throw new org.omg.CosNaming.NamingContextPackage.InvalidName();
      }
      catch(CannotProceedException ex)
      {
        throw new CannotProceed(null, new NameComponent[] {
          new NameComponent(lastName(n), "")
        });
      }
      catch(NamingException ex)
      {
        throw new NotFound();
      }
    }

    /**
     * Not supported; callers get the CORBA NO_IMPLEMENT system exception.
     */
    public void bind_context(NameComponent [] n, NamingContext nc)
      throws NotFound,CannotProceed,org.omg.CosNaming.NamingContextPackage.InvalidName,AlreadyBound
    {
      throw new org.omg.CORBA.NO_IMPLEMENT();
    }

    /**
     * Not supported; callers get NO_IMPLEMENT.
     */
    public void rebind_context(NameComponent [] n, NamingContext nc)
      throws NotFound,CannotProceed,org.omg.CosNaming.NamingContextPackage.InvalidName
    {
      throw new org.omg.CORBA.NO_IMPLEMENT();
    }

    /**
     * Delegates to resolve0 and lets runtime exceptions such as INV_OBJREF from it reach the ORB
     * unchanged.
     */
    public org.omg.CORBA.Object resolve(NameComponent [] n) throws NotFound,CannotProceed,org.omg.CosNaming.NamingContextPackage.InvalidName
    {
      try
      {
        return resolve0(n);
      }
      catch(RuntimeException ex) {
        throw ex;
      }
    }

    /**
     * Looks up the last component and converts the result: CORBA objects are returned as they are,
     * RMI Remote objects go through PortableRemoteObject.toStub, and a Context becomes a new
     * reference from makeContextRef so later calls on it reach a fresh ContextServant. Any other
     * value resolves to null.
     */
    public org.omg.CORBA.Object resolve0(NameComponent [] n) throws NotFound,CannotProceed,org.omg.CosNaming.NamingContextPackage.InvalidName
    {
      try
      {
        Context ctx = lastContext(n);
        Object obj = ctx.lookup(lastName(n));
	    if(obj instanceof org.omg.CORBA.Object)
	    {
	      return (org.omg.CORBA.Object)obj;
	    }
	      else if(obj instanceof Remote)
	    {
	      return
            (org.omg.CORBA.Object)PortableRemoteObject.toStub((Remote)obj);
	    }
	    else if(obj instanceof Context)
	    {
	      return makeContextRef(n);
	    }
	    else
	    {
	      return null;
	    }
      }
      catch(java.rmi.NoSuchObjectException ex)
      {
        // toStub raises this when no stub can be found for the Remote object, and the caller sees
        // INV_OBJREF.
        throw new INV_OBJREF(ex.getMessage());
      }
      catch(InvalidNameException ex)
      {
        throw new org.omg.CosNaming.NamingContextPackage.InvalidName();
      }
      catch(CannotProceedException ex)
      {
        throw new CannotProceed(null, new NameComponent[] {
          new NameComponent(lastName(n), "")
        });
      }
      catch(NamingException ex)
      {
        // Unlike bind, a lookup failure names the last component, with missing_node as the reason.
        throw new NotFound(NotFoundReason.missing_node, new NameComponent[] {
            new NameComponent(lastName(n), "")
        });
      }
    }

    /**
     * Removes the binding of the last component from the context reached by the others; failures
     * are mapped as in bind.
     */
    public void unbind(NameComponent [] n)
      throws NotFound,CannotProceed,org.omg.CosNaming.NamingContextPackage.InvalidName
    {
      try
      {
        Context ctx = lastContext(n);
        ctx.unbind(lastName(n));
      }
      catch(InvalidNameException ex)
      {
        throw new org.omg.CosNaming.NamingContextPackage.InvalidName();
      }
      catch(CannotProceedException ex)
      {
	      throw new CannotProceed(null, new NameComponent[] {
          new NameComponent(lastName(n), "")
	      });
      }
      catch(NamingException ex)
      {
        throw new NotFound();
      }
    }

    /**
     * Not supported; callers get NO_IMPLEMENT.
     */
    public NamingContext new_context()
    {
      throw new org.omg.CORBA.NO_IMPLEMENT();
    }

    /**
     * Creates the subcontext in the backing store first and then hands out a reference to it by
     * path, so later calls on that reference resolve through the entry just created.
     */
    public NamingContext bind_new_context(NameComponent [] n)
      throws NotFound,AlreadyBound,CannotProceed,org.omg.CosNaming.NamingContextPackage.InvalidName
    {
      try
      {
        Context ctx = lastContext(n);
        ctx.createSubcontext(lastName(n));
        return NamingContextHelper.narrow(this.makeContextRef(n));
      }
      catch(InvalidNameException ex)
      {
        throw new org.omg.CosNaming.NamingContextPackage.InvalidName();
      }
      catch(CannotProceedException ex)
      {
        throw new CannotProceed(null, new NameComponent[] {
          new NameComponent(lastName(n), "")
        });
      }
      catch(NamingException ex)
      {
        throw new NotFound();
      }
    }

    /**
     * Refuses with NotEmpty while the context still has bindings, otherwise closes ctx; NotEmpty
     * is not a NamingException, so it reaches the caller.
     */
    public void destroy() throws NotEmpty
    {
      try
      {
        NamingEnumeration ne = ctx.listBindings("");
        boolean empty = !ne.hasMore();
        // The enumeration is closed before NotEmpty can be thrown, so it is released either way.
        ne.close();

        if (!empty)
        {
          throw new NotEmpty();
        }

        ctx.close();
      }
      catch (NamingException ne)
      {
        // failures while checking or closing the context are only logged
        log.error("error in close", ne);
      }
    }

    /**
     * Returns at most how_many bindings in bl and an iterator for the rest in bi, both produced by
     * BindingEnumeration over this context's bindings and the root POA.
     */
    public void list(int how_many, BindingListHolder bl, BindingIteratorHolder bi)
    {
      NamingEnumeration ne;
      try
      {
        ne = ctx.listBindings("");
      }
      catch(NamingException ex)
      {
        // A context that can no longer be listed is reported as a bad object reference rather than
        // a naming exception.
        throw new INV_OBJREF("no such context");
      }

      BindingEnumeration be = new BindingEnumeration(ne, adapter._rootPOA);
      boolean res = true;
      // A how_many of zero or less gives an empty list and still hands out an iterator; otherwise
      // the iterator is set only when next_n returns true.
      if(how_many > 0)
      {
        res = be.next_n(how_many, bl);
      }
      else
      {
        bl.value = new Binding[0];
      }

      if(res)
        bi.value = be.getObject();
      else
        bi.value = null;
    }
  }
}
