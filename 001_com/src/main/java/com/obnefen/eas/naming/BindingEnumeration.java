/*
 * Serves a JNDI NamingEnumeration to CosNaming clients. getObject activates this servant on the
 * POA once and caches the reference. next_one and next_n then drain the same enumeration,
 * converting each binding with toBinding. destroy closes the enumeration and deactivates the
 * servant if it was activated. A naming failure is logged and ends the listing instead of reaching
 * the client.
 */
package com.obnefen.eas.naming;

import java.util.ArrayList;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.apache.log4j.Category;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIterator;
import org.omg.CosNaming.BindingIteratorHelper;
import org.omg.CosNaming.BindingIteratorPOA;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.PortableServer.POA;

/**
 * CosNaming binding iterator over the JNDI bindings of a context. The iterator object is
 * activated on the POA given to the constructor when it is first asked for.
 */
class BindingEnumeration extends BindingIteratorPOA
{
  private final static Category log = Category.getInstance(BindingEnumeration.class.getName());

  NamingEnumeration ne;
  POA poa;
  BindingIterator object;

  BindingEnumeration(NamingEnumeration ne, POA poa)
  {
    this.ne = ne;
    this.poa = poa;
  }

  BindingIterator getObject()
  {
    if(object == null)
    {
      try
      {
        // If activation throws, the error is logged and null is returned, and a later call tries
        // again.
        object = BindingIteratorHelper.narrow(poa.servant_to_reference(this));
      }
      catch(Exception ex)
      {
        log.error("cannot activate binding iterator", ex);
      }
    }
    return object;
  }

  /**
   * Turns a JNDI binding into a CosNaming one; a name "id.kind" gives the component (id, kind),
   * the way ContextServant joins them.
   */
  Binding toBinding(javax.naming.Binding b)
  {
    String n = b.getName();
    int dot = n.lastIndexOf('.');
    // The last dot splits the name, so "a.b.c" gives id "a.b" and kind "c", and "x." gives id "x"
    // with an empty kind; a name with no dot also gets an empty kind.
    NameComponent nc = (dot < 0 ? new NameComponent(n, "") : new NameComponent(n.substring(0, dot), n.substring(dot + 1)));
    // Only a bound Context counts as a naming context; any other object, including null, is
    // reported as an object.
    BindingType type = (b.getObject() instanceof Context ? BindingType.ncontext : BindingType.nobject);
    return new Binding(new NameComponent[] { nc }, type);
  }

  public boolean next_one(BindingHolder b)
  {
    try
    {
      if(ne != null && ne.hasMore())
      {
        b.value = toBinding((javax.naming.Binding)ne.next());
        return true;
      }
    }
    catch(NamingException ex)
    {
      log.error("cannot list bindings", ex);
    }
    // The out value is set even at the end, so an empty binding goes back together with false.
    b.value = new Binding(new NameComponent[0], BindingType.nobject);
    return false;
  }

  public boolean next_n(int how_many, org.omg.CosNaming.BindingListHolder bl)
  {
    ArrayList list = new ArrayList();
    try
    {
      while(ne != null && list.size() < how_many && ne.hasMore())
      {
        list.add(toBinding((javax.naming.Binding)ne.next()));
      }
    }
    catch(NamingException ex)
    {
      log.error("cannot list bindings", ex);
    }
    bl.value = (Binding[])list.toArray(new Binding[list.size()]);
    // An empty batch, including one asked for with a how_many of zero or less, reports false.
    return list.size() > 0;
  }

  public void destroy()
  {
    try
    {
      if(ne != null)
        ne.close();
      // Cleared after close, so later next calls end at once; if close throws, ne stays set and
      // the servant is not deactivated.
      ne = null;
      // Only a servant that getObject activated is deactivated.
      if(object != null)
        poa.deactivate_object(poa.servant_to_id(this));
    }
    catch(Exception ex)
    {
      log.error("cannot destroy binding iterator", ex);
    }
  }
}
