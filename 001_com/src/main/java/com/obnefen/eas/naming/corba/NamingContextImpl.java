/*
 * An in-memory CORBA naming context whose servants live on one POA. Each instance keeps two maps
 * keyed by the "id.kind" string of a single name component: one holds the Binding and one holds
 * the bound object, and both change together under the instance lock. A name of several components
 * is handled by recursion: next finds the context bound under the first component, and the same
 * operation is called on it with the rest of the name. list hands back up to how_many bindings at
 * once and passes any remainder through a Bindings iterator servant activated on the same POA. The
 * NamingContextExt methods convert between component arrays, stringified names and corbaname URLs.
 */
package com.obnefen.eas.naming.corba;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CosNaming.Binding;
import org.omg.CosNaming.BindingHolder;
import org.omg.CosNaming.BindingIteratorHelper;
import org.omg.CosNaming.BindingIteratorHolder;
import org.omg.CosNaming.BindingIteratorPOA;
import org.omg.CosNaming.BindingListHolder;
import org.omg.CosNaming.BindingType;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextExtPOA;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextExtPackage.InvalidAddress;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.CannotProceed;
import org.omg.CosNaming.NamingContextPackage.InvalidName;
import org.omg.CosNaming.NamingContextPackage.NotEmpty;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.CosNaming.NamingContextPackage.NotFoundReason;
import org.omg.PortableServer.POA;

/**
 * A transient CORBA naming context held in memory; names of several components are resolved
 * through the contexts bound under their first component.
 */
class NamingContextImpl extends NamingContextExtPOA {
    private static final Category log = Category.getInstance(NamingContextImpl.class.getName());

    /**
     * Used to activate new contexts and binding iterators, and to deactivate a servant in destroy.
     */
    final POA poa;
    /** "id.kind" -> Binding (its name has the one component of this context) */
    private final Map bindings = new HashMap();
    /** "id.kind" -> bound object */
    private final Map objects = new HashMap();

    NamingContextImpl(POA poa) {
        this.poa = poa;
    }

    private static String key(NameComponent c) {
        // Example: id "db" with kind "" gives "db.", and id "a" with kind "b" gives "a.b".
        return c.id + "." + c.kind;
    }

    private static NameComponent[] rest(NameComponent[] n) {
        // Callers use this only when n.length > 1, so the result keeps at least one component:
        // [a,b,c] becomes [b,c].
        NameComponent[] r = new NameComponent[n.length - 1];
        System.arraycopy(n, 1, r, 0, r.length);
        return r;
    }

    private static void check(NameComponent[] n) throws InvalidName {
        // Runs before any method reads n[0], so an empty or null name never reaches the maps.
        if (n == null || n.length == 0)
            throw new InvalidName();
    }

    /**
     * The context bound under the first component of a longer name.
     */
    private NamingContext next(NameComponent[] n) throws NotFound {
        Binding b;
        Object obj;
        // Only the map reads hold the lock. The narrow and the caller's nested call on the
        // returned context run outside it, so this context stays unlocked while another context
        // works.
        synchronized (this) {
            b = (Binding) bindings.get(key(n[0]));
            obj = objects.get(key(n[0]));
        }
        // The NotFound carries the whole remaining name, including the component that failed.
        if (b == null)
            throw new NotFound(NotFoundReason.missing_node, n);
        if (b.binding_type.value() != BindingType._ncontext)
            throw new NotFound(NotFoundReason.not_context, n);
        return NamingContextHelper.narrow((org.omg.CORBA.Object) obj);
    }

    private void put(NameComponent[] n, org.omg.CORBA.Object obj, BindingType type, boolean rebind)
            throws NotFound, AlreadyBound {
        String k = key(n[0]);
        synchronized (this) {
            Binding old = (Binding) bindings.get(k);
            if (old != null) {
                // With rebind false, any existing binding fails. With rebind true, only a binding
                // of the other type fails, with reason not_object.
                if (!rebind)
                    throw new AlreadyBound();
                if (old.binding_type.value() != type.value())
                    throw new NotFound(NotFoundReason.not_object, n);
            }
            // The stored Binding names just this one component. Both maps are written inside the
            // same lock, so resolve and list never see one entry without the other.
            bindings.put(k, new Binding(new NameComponent[] { n[0] }, type));
            objects.put(k, obj);
        }
    }

    public void bind(NameComponent[] n, org.omg.CORBA.Object obj)
            throws NotFound, CannotProceed, InvalidName, AlreadyBound {
        check(n);
        if (n.length > 1)
            next(n).bind(rest(n), obj);
        else
            put(n, obj, BindingType.nobject, false);
    }

    public void bind_context(NameComponent[] n, NamingContext nc)
            throws NotFound, CannotProceed, InvalidName, AlreadyBound {
        check(n);
        if (n.length > 1)
            next(n).bind_context(rest(n), nc);
        else
            put(n, nc, BindingType.ncontext, false);
    }

    public void rebind(NameComponent[] n, org.omg.CORBA.Object obj)
            throws NotFound, CannotProceed, InvalidName {
        check(n);
        if (n.length > 1) {
            next(n).rebind(rest(n), obj);
            return;
        }
        // put throws AlreadyBound only when rebind is false, so this catch is there only because
        // the checked exception must be handled.
        try {
            put(n, obj, BindingType.nobject, true);
        } catch (AlreadyBound ex) {
            throw new CannotProceed(_this(), n);
        }
    }

    public void rebind_context(NameComponent[] n, NamingContext nc)
            throws NotFound, CannotProceed, InvalidName {
        check(n);
        if (n.length > 1) {
            next(n).rebind_context(rest(n), nc);
            return;
        }
        try {
            put(n, nc, BindingType.ncontext, true);
        } catch (AlreadyBound ex) {
            throw new CannotProceed(_this(), n);
        }
    }

    public org.omg.CORBA.Object resolve(NameComponent[] n) throws NotFound, CannotProceed, InvalidName {
        check(n);
        if (n.length > 1)
            return next(n).resolve(rest(n));
        synchronized (this) {
            String k = key(n[0]);
            // Presence is judged by the bindings map, so a name bound to a null object resolves to
            // null rather than failing.
            if (!bindings.containsKey(k))
                throw new NotFound(NotFoundReason.missing_node, n);
            return (org.omg.CORBA.Object) objects.get(k);
        }
    }

    public void unbind(NameComponent[] n) throws NotFound, CannotProceed, InvalidName {
        check(n);
        if (n.length > 1) {
            next(n).unbind(rest(n));
            return;
        }
        synchronized (this) {
            String k = key(n[0]);
            // The bindings map decides NotFound. The object entry is then removed to keep both
            // maps in step.
            if (bindings.remove(k) == null)
                throw new NotFound(NotFoundReason.missing_node, n);
            objects.remove(k);
        }
    }

    /**
     * Up to how_many bindings in the list; the rest, if any, through an iterator.
     */
    public void list(int how_many, BindingListHolder bl, BindingIteratorHolder bi) {
        List all;
        synchronized (this) {
            // The copy is taken under the lock, so later changes to this context do not affect
            // what this call or its iterator returns.
            all = new ArrayList(bindings.values());
        }
        // how_many is clamped to 0..size. With 5 bindings and how_many 2, two come back in the
        // list and three go to the iterator. With how_many -3, all five go to the iterator. With
        // how_many 10, all five are listed and no iterator is made.
        int n = Math.min(Math.max(how_many, 0), all.size());
        bl.value = (Binding[]) all.subList(0, n).toArray(new Binding[n]);
        if (n < all.size()) {
            try {
                // The tail is copied out of the subList view, so the iterator does not depend on
                // the list all.
                Iterator it = new ArrayList(all.subList(n, all.size())).iterator();
                bi.value = BindingIteratorHelper.narrow(poa.servant_to_reference(new Bindings(it)));
            } catch (Exception ex) {
                log.warn("cannot create binding iterator", ex);
                // If the iterator cannot be activated, the caller receives only the first n
                // bindings and a null iterator.
                bi.value = null;
            }
        } else {
            bi.value = null;
        }
    }

    public NamingContext new_context() {
        try {
            // The new context is activated on the same POA but is not bound anywhere. Failures
            // surface as the system exception BAD_PARAM.
            return NamingContextHelper.narrow(poa.servant_to_reference(new NamingContextImpl(poa)));
        } catch (Exception ex) {
            throw new BAD_PARAM("cannot create naming context: " + ex);
        }
    }

    public NamingContext bind_new_context(NameComponent[] n)
            throws NotFound, AlreadyBound, CannotProceed, InvalidName {
        // The context is created and activated before bind_context checks the name.
        NamingContext nc = new_context();
        bind_context(n, nc);
        return nc;
    }

    public void destroy() throws NotEmpty {
        synchronized (this) {
            // Only an empty context can be destroyed. A servant that is already inactive is logged
            // at debug level, not reported.
            if (!bindings.isEmpty())
                throw new NotEmpty();
        }
        try {
            poa.deactivate_object(poa.servant_to_id(this));
        } catch (Exception ex) {
            log.debug("naming context already inactive", ex);
        }
    }

    // ------------------------------------------------------------------ NamingContextExt

    /**
     * The stringified name: components joined with '/', id and kind with '.', and the
     * characters '/', '.' and '\' escaped with '\'.
     */
    public String to_string(NameComponent[] n) throws InvalidName {
        check(n);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n.length; i++) {
            if (i > 0)
                sb.append('/');
            escape(sb, n[i].id);
            // An empty id always gets the separator, so the component ("", "") becomes "." and
            // ("a.b", "") with ("c", "d") becomes "a\.b/c.d".
            if (n[i].kind.length() > 0 || n[i].id.length() == 0) {
                sb.append('.');
                escape(sb, n[i].kind);
            }
        }
        return sb.toString();
    }

    private static void escape(StringBuffer sb, String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '/' || c == '.' || c == '\\')
                sb.append('\\');
            sb.append(c);
        }
    }

    public NameComponent[] to_name(String sn) throws InvalidName {
        if (sn == null || sn.length() == 0)
            throw new InvalidName();
        List comps = new ArrayList();
        StringBuffer id = new StringBuffer();
        StringBuffer kind = null;
        for (int i = 0; i < sn.length(); i++) {
            char c = sn.charAt(i);
            // A backslash takes the next character literally. If the backslash ends the string,
            // InvalidName is thrown.
            if (c == '\\') {
                if (++i == sn.length())
                    throw new InvalidName();
                (kind == null ? id : kind).append(sn.charAt(i));
            } else if (c == '.' && kind == null) {
                kind = new StringBuffer();
            } else if (c == '/') {
                comps.add(new NameComponent(id.toString(), kind == null ? "" : kind.toString()));
                id = new StringBuffer();
                kind = null;
            } else {
                (kind == null ? id : kind).append(c);
            }
        }
        // The last component is added after the loop, so a trailing "/" yields a final component
        // with an empty id and kind.
        comps.add(new NameComponent(id.toString(), kind == null ? "" : kind.toString()));
        return (NameComponent[]) comps.toArray(new NameComponent[comps.size()]);
    }

    /**
     * A corbaname URL for the address and stringified name, with the name %-escaped.
     */
    public String to_url(String addr, String sn) throws InvalidAddress, InvalidName {
        if (addr == null || addr.length() == 0)
            throw new InvalidAddress();
        if (sn == null || sn.length() == 0)
            throw new InvalidName();
        StringBuffer sb = new StringBuffer("corbaname:").append(addr).append('#');
        String safe = ";/:?@&=+$,-_.!~*'()";
        for (int i = 0; i < sn.length(); i++) {
            char c = sn.charAt(i);
            // ASCII letters, digits and the listed characters pass through unchanged. Everything
            // else is written as '%' with two lowercase hex digits, so "a b" becomes "a%20b" and a
            // backslash becomes "%5c".
            if (Character.isLetterOrDigit(c) && c < 128 || safe.indexOf(c) >= 0) {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c & 0xFF);
                sb.append('%').append(hex.length() < 2 ? "0" + hex : hex);
            }
        }
        return sb.toString();
    }

    public org.omg.CORBA.Object resolve_str(String sn) throws NotFound, CannotProceed, InvalidName {
        // The name is parsed with to_name, so InvalidName from parsing reaches the caller just as
        // it would from resolve.
        return resolve(to_name(sn));
    }

    /**
     * Hands out the bindings a list call did not return at once.
     */
    class Bindings extends BindingIteratorPOA {
        /**
         * A private copy of the bindings left over by one list call. The synchronized methods keep
         * concurrent callers from advancing it at the same moment.
         */
        private final Iterator it;

        Bindings(Iterator it) {
            this.it = it;
        }

        public synchronized boolean next_one(BindingHolder b) {
            if (!it.hasNext()) {
                // When no bindings remain, the holder is filled with an empty nobject binding
                // rather than left null.
                b.value = new Binding(new NameComponent[0], BindingType.nobject);
                return false;
            }
            b.value = (Binding) it.next();
            return true;
        }

        public synchronized boolean next_n(int how_many, BindingListHolder bl) {
            List list = new ArrayList();
            // next_n returns false only when nothing was left to hand out. A how_many of zero or
            // less gives an empty array and false.
            while (list.size() < how_many && it.hasNext())
                list.add(it.next());
            bl.value = (Binding[]) list.toArray(new Binding[list.size()]);
            return list.size() > 0;
        }

        public void destroy() {
            try {
                // Deactivates just this iterator servant. The context that created it stays
                // active.
                poa.deactivate_object(poa.servant_to_id(this));
            } catch (Exception ex) {
                log.debug("binding iterator already inactive", ex);
            }
        }
    }
}
