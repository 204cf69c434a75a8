/*
 * Implements an ORB that is configured once through set_parameters, which merges command-line
 * InitRef options into a copy of the properties and then runs __init to build the connector and
 * acceptor factories, POA registries, thread pools and interceptor manager. Most other methods use
 * those fields, so they must not run before initialisation. Initial references are resolved lazily
 * under one mutex and cached. POAs and POA managers live in synchronized maps, and a copied array
 * of managers lets lookups walk them without holding a lock. For an outgoing call,
 * __getClientsAndProfiles prefers in-process servers, then live multiplexed connections, and only
 * then opens new connectors.
 */
package dk.allavan.corba.core;

import com.obnefen.eas.util.Util;

import java.applet.Applet;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Category;
import org.omg.CONV_FRAME.CodeSetComponent;
import org.omg.CONV_FRAME.CodeSetComponentInfo;
import org.omg.CONV_FRAME.CodeSetComponentInfoHelper;
import org.omg.CONV_FRAME.CodeSetContext;
import org.omg.CONV_FRAME.CodeSetContextHelper;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.OperationDef;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.Request;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.WrongTransaction;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ValueFactory;
import org.omg.IOP.CodeSets;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.ServiceContext;
import org.omg.IOP.TAG_CODE_SETS;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;
import org.omg.PortableInterceptor.PolicyFactory;
import org.omg.PortableServer.ImplicitActivationPolicyValue;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAManagerPackage.State;
import org.omg.PortableServer.POAPackage.AdapterNonExistent;
import org.omg.PortableServer.Servant;

/**
 * CORBA ORB.
 **/
public class ORB extends SingletonORB {
  /**
   * Logger for general ORB events, assigned in the static initializer when the class loads.
   */
  public static Category log;
  /**
   * Separate logger category used only by __debugPrintProfiles, so IOR profile dumps can be
   * switched on independently.
   */
  public static Category iorlog;

  /**
   * Created on first use by __getObjectFactory; every string or IOR to reference conversion goes
   * through it.
   */
  private kb objectFactory;

  // POA objects:
  private int poa_counter;
  /**
   * Registered POAs keyed by their POAImpl.POAName; every access is synchronized on the map
   * itself.
   */
  private Map poas;
  /**
   * POA managers keyed by id; guarded by synchronizing on this map, which also covers poa_counter
   * and poaManagersArray updates.
   */
  private Map poaManagers;
  /**
   * Snapshot of poaManagers values, replaced by a new array on each change, so readers iterating
   * their own copy are not affected by later registrations.
   */
  private Ab[] poaManagersArray;

  /**
   * Acceptor factories asked in list order by __getAcceptors; filled in __init.
   */
  private List accFactories;
  /**
   * Connector factories asked in list order by __getClientsAndProfiles; filled in __init.
   */
  private List connFactories;

  /**
   * Effective configuration after command-line merging; all __get*Property lookups read it with
   * PROPERTY_PREFIX prepended.
   */
  private Properties properties;

  private static final String PROPERTY_PREFIX = "obnefen.corba.";
  private static final String INITIAL_SERVICE_PREFIX = PROPERTY_PREFIX + "InitRef.";
  private static final String DEFAULT_INITIAL_SERVICE = PROPERTY_PREFIX + "DefaultInitRef";
  /**
   * Lock guarding initialServices and initialServicesRefs in resolve, register, list and shutdown.
   */
  private Object initialServicesMutex = new Object();
  /**
   * Resolved or registered initial references by name; a key may map to null, which counts as
   * resolved and makes resolve_initial_references throw InvalidName.
   */
  private Map initialServices;
  /**
   * Unresolved string references from InitRef properties, keyed by the name after
   * INITIAL_SERVICE_PREFIX.
   */
  private Map initialServicesRefs;
  /**
   * Base taken from the DefaultInitRef property; resolve_initial_references appends "/" and the
   * service name to it.
   */
  private String initialServicesUrl;

  private Map valueFactories; // id->factory
  private Map policyFactories; // id->factory
  /**
   * WeakReferences to Connection objects that may be reused; only created, and only used, when
   * multiplexEnabled is true.
   */
  private ArrayList multiplexClients;
  private boolean multiplexEnabled;

  private com.obnefen.util.i threadpool;
  private com.obnefen.util.i acceptor_threadpool;
  /** For interceptors. */
  private dk.allavan.corba.b.a interceptormanager;

  /**
   * Only Servant instances get a new ServantDelegate bound to this ORB; anything else is rejected
   * with BAD_PARAM, and a destroyed ORB throws OBJECT_NOT_EXIST first.
   */
  public void set_delegate(Object wrapper) {
    __checkDestroy();
    if (wrapper instanceof Servant)
      ((Servant)wrapper)._set_delegate(new ServantDelegate(this));
    else
      throw new BAD_PARAM("object is not a Servant");
  }

  /**
   * A null reference is written as an IOR with an empty type id and zero profiles, so null still
   * stringifies; local objects have no IOR and are refused.
   */
  public String object_to_string(org.omg.CORBA.Object ref) {
    e buffer;
    IOR ior = null;

    if (ref == null) {
      ior = new IOR();
      ior.type_id = "";
      ior.profiles = new TaggedProfile[0];
    } else {
    	if (ref instanceof LocalObject)
    	      throw new BAD_PARAM("cannot stringify local object");
      // Assumes every non-local reference is an ObjectImpl whose delegate is an ObjectDelegate
      // holding the IOR.
      ior = ((ObjectDelegate)((ObjectImpl)ref)._get_delegate()).__ior();
    }

    // The buffer starts at 128 bytes; the endian marker is written before the IOR so the encoded
    // bytes describe their own byte order.
    buffer = new e(new byte[128], 0, 0);
    CdrOutputStream out = new CdrOutputStream(buffer, null, null);
    out.__writeEndian();
    IORHelper.write(out, ior);
    // Only the bytes written so far (array offset up to the buffer position) are converted through
    // a.byteArrayToHex and given the IOR: prefix.
    return "IOR:" + a.byteArrayToHex(buffer.array(), buffer.arrayOffset(), buffer.position());
  }

  public org.omg.CORBA.Object string_to_object(String ior_string) {
    return __getObjectFactory().createObject(ior_string);
  }

  public NVList create_list(int count) {
    return new NamedValueList(this, count);
  }

  public NVList create_operation_list(OperationDef oper) {
    throw new NO_IMPLEMENT(); /* not supported */
  }

  public NVList create_operation_list(org.omg.CORBA.Object ob) {
    throw new NO_IMPLEMENT(); /* not supported */
  }

  public NamedValue create_named_value(String name, Any value, int flags) {
    return new qb(name, value, flags);
  }

  public ExceptionList create_exception_list() {
    return new P();
  }

  public ContextList create_context_list() {
    throw new NO_IMPLEMENT(); /* not supported */
  }

  public org.omg.CORBA.Context get_default_context() {
    throw new NO_IMPLEMENT(); /* not supported */
  }

  public Environment create_environment() {
    return new O();
  }

  public void send_multiple_requests_oneway(Request[] reqs) {
    for (int i = 0; i < reqs.length; i++)
      reqs[i].send_oneway();
  }

  public void send_multiple_requests_deferred(Request[] reqs) {
    for (int i = 0; i < reqs.length; i++)
      reqs[i].send_deferred();
  }

  public boolean poll_next_response() {
    throw new NO_IMPLEMENT();
  }

  public Request get_next_response() throws WrongTransaction {
    throw new NO_IMPLEMENT();
  }

  /**
   * True when the thread pool reports at least one pending task, false at zero.
   */
  public boolean work_pending() {
    if (threadpool.pendingSize() > 0)
      return true;
    else
      return false;
  }

  public void perform_work() {
    threadpool.performWork();
  }

  public void run() {
    threadpool.run();
  }

  /**
   * Destroys the root POA only if it was already resolved, then stores null under RootPOA; after
   * that, resolve_initial_references("RootPOA") finds the key present with a null value and throws
   * InvalidName instead of building a new root POA.
   */
  public void shutdown(boolean wait_for_completion) {
    synchronized (initialServicesMutex) {
      POAImpl  rootPOA = (POAImpl) initialServices.get("RootPOA");
      if (rootPOA != null) {
        rootPOA.destroy(true, wait_for_completion);
      }
      initialServices.put("RootPOA", null);
    }
  }

  public void destroy() {
  }

  /**
   * Implement ORB. This is just a convenience method.
   */
  public OutputStream create_output_stream() {
    // Each call gets a fresh 128-byte buffer bound to this ORB.
    return new CdrOutputStream(new e(128), this, null);
  }

  /**
   * Implement ORB. Registers a value factory with this ORB.

   If a value factory was already registered with this id, it is returned.
   If no factory was registered, null is returned.

   @return the previously registered factory (or null).
   */
  public ValueFactory register_value_factory(String id, ValueFactory factory) {
    // The previous factory is looked up before the map is created or replaced, so the first
    // registration for an id returns null.
    ValueFactory previous = lookup_value_factory(id);
    if (this.valueFactories == null)
      this.valueFactories = new HashMap();
    this.valueFactories.put(id, factory);
    return previous;
  }

  /**
   * Implement ORB. Find value factory with given id.

   @return null if does not exist.
   */
  public ValueFactory lookup_value_factory(String id) {
    if (this.valueFactories == null)
      return null;
    else
      return (ValueFactory) this.valueFactories.get(id);
  }

  //
  // Other useful methods
  //

  boolean __equivalent(IOR ior, IOR other) {
    // Two IORs are equivalent when their type ids match and their profile arrays match position by
    // position; the same profiles in a different order are not equivalent.
    if (!__equals(ior.type_id, other.type_id))
      return false;
    return __equals(ior.profiles, other.profiles);
  }

  private boolean __equals(String str1, String str2) {
    // Identity covers both-null; a null first string against a non-null second is false, and a
    // non-null first uses String.equals, which is false for null.
    if (str1 == str2)
      return true;
    if (str1 == null)
      return false;
    return str1.equals(str2);
  }

  private boolean __equals(TaggedProfile[] first, TaggedProfile[] second) {
    if (first == second)
      return true;
    if (first == null || second == null)
      return false;
    // Length is compared before the loop so the element-wise comparison never indexes past either
    // array.
    if (first.length != second.length)
      return false;
    for (int i = 0; i < first.length; i++)
      if (!__equals(first[i], second[i]))
        return false;
    return true;
  }

  private boolean __equals(TaggedProfile first, TaggedProfile second) {
    if (first == second)
      return true;
    if (first == null || second == null)
      return false;
    // Profiles match when tags are equal and profile_data bytes are equal by content, not by array
    // identity.
    if (first.tag != second.tag)
      return false;
    return Arrays.equals(first.profile_data, second.profile_data);
  }

  public void __fatal(Exception e) throws RuntimeException
  {
    ORB.log.error("__fatal", e);
    // Logs, then throws InternalError, which is an Error; handlers that catch RuntimeException or
    // CORBA system exceptions will not stop it.
    throw new InternalError("ORB internal error: " + e.getMessage());
  }

  public void __fatal(String message) throws RuntimeException
  {
    __fatal(new RuntimeException(message));
  }

  /**
   * Not supported.
   */
  int __hash(IOR ior, int hashstart) {
    throw new NO_IMPLEMENT();
  }

  private boolean isDestroyed = false;

  /**
   * Guard called at the start of set_delegate and __getClientsAndProfiles; the flag is changed
   * only through __setDestroyed.
   */
  final void __checkDestroy() {
    if (isDestroyed)
      throw new OBJECT_NOT_EXIST("ORB is destroyed");
  }

  final void __setDestroyed(boolean flag) {
    this.isDestroyed = flag;
  }

  public final kb __getObjectFactory() {
    if (objectFactory == null)
      objectFactory = new kb(this);
    return objectFactory;
  }

  /**
   * Queues the task on the general pool; acceptor tasks go to a separate pool through
   * __run_acceptor, so they do not compete with request work.
   */
  public void __run(Z task) {
    threadpool.executeLater(task);
  }

  public void __run_acceptor(Z task) {
    acceptor_threadpool.executeLater(task);
  }

  public void __run(Z task, long waitTime) {
    // The relative delay becomes an absolute time: a waitTime of 500 schedules the task 500 ms
    // after the current clock reading.
    Date date = new Date(System.currentTimeMillis() + waitTime);
    threadpool.executeLater(task, date);
  }

  // Register POA with ORB.
  public void __register(POAImpl poa) {
    POAImpl.POAName name = poa.__getPOAName();
    synchronized (poas) {
      // Registering a second POA with an equal name is treated as an internal error rather than a
      // replacement.
      if (poas.containsKey(name))
        throw new INTERNAL("poa already registered " + name);
      else
        poas.put(name, poa);
    }
  }

  // Unregister POA with ORB
  public void __unregister(POAImpl poa) {
    POAImpl.POAName name = poa.__getPOAName();
    // Unregistering an unknown name throws INTERNAL, so each POA must be unregistered exactly
    // once.
    synchronized (poas) {
      if (!poas.containsKey(name))
        throw new INTERNAL("no such POA: " + name);
      else
        poas.remove(name);
    }
  }

  /**
   * Finds a POA by full name: first an exact registry hit, otherwise the nearest registered
   * ancestor, from which the missing path components are found one by one with activation allowed.
   */
  public POAImpl __locate(POAImpl.POAName name) throws y {
    POAImpl poa = null;
    synchronized (poas) {
      poa = (POAImpl) poas.get(name);
    }

    if (poa != null)
      return poa;

    // A name with an empty path that is not registered has no ancestors to try, so the result is
    // null.
    if (name.path.length == 0)
      return null;

    POAImpl.POAName poa_name = name;
    // Walks up through parent() until a registered ancestor is found or parent() returns null; if
    // none is found, poa stays null and null is returned.
    while ((poa_name = poa_name.parent()) != null) {
      poa = null;
      synchronized (poas) {
        poa = (POAImpl) poas.get(poa_name);
      }
      if (poa != null) {
        int num_pathnames = name.path.length;
        int poa_start = poa_name.path.length;
        // Example: for path [a, b, c] with only [a] registered, poa_start is 1, so find_POA is
        // called for b and then, on the result, for c.
        for (int i = poa_start; i < num_pathnames; i++) {
          try {
            String poa_name_component = name.path[i].toString();
            poa = (POAImpl) poa.find_POA(poa_name_component, true);
          } catch (AdapterNonExistent e) {
            // Any missing component aborts the whole lookup with null, never a partial POA.
            poa = null;
            break;
          }
        }
        break;
      }
    }

    return poa;
  }

  public void set_parameters(Applet app, Properties props) {
    throw new NO_IMPLEMENT("applet context ORB");
  }

  public void set_parameters(String[] cmdline_args, Properties props) {
    Properties props0;
    // The caller's Properties are cloned so adding InitRef keys here never changes the caller's
    // object.
    if (props == null)
      props0 = new Properties();
    else
      props0 = (Properties) props.clone();
    if (cmdline_args == null)
      cmdline_args = new String[] {};

    // Handle command line arguments
    try {
      for (int i = 0; i < cmdline_args.length; i++) {
        // Parse -ORBInitRef name=ref
        if (cmdline_args[i].equals("-ORBInitRef")) {
          // The option's value is the next argument; if the option is last, the array access
          // throws and is turned into INITIALIZE below.
          i++;
          // name=ref
          String name_equals_ref = cmdline_args[i];
          // find first = in name_equals_ref
          int equals_sign = name_equals_ref.indexOf('=');
          // Example: "-ORBInitRef NameService=corbaloc:x" becomes key
          // obnefen.corba.InitRef.NameService with value corbaloc:x, split at the first '='.
          String key = INITIAL_SERVICE_PREFIX + name_equals_ref.substring(0, equals_sign);
          String ref = name_equals_ref.substring(equals_sign + 1);
          // Values already present in the supplied properties win over command-line values for the
          // same key.
          if (!props0.containsKey(key)) props0.setProperty(key, ref);
        }
        // Parse -ORBDefaultInitRef
        else if (cmdline_args[i].equals("-ORBDefaultInitRef")) {
          String key = DEFAULT_INITIAL_SERVICE;
          i++;
          String ref = cmdline_args[i];
          if (!props0.containsKey(key)) props0.setProperty(key, ref);
        }
      }
    } catch (ArrayIndexOutOfBoundsException ex) {
      throw new INITIALIZE("exception with arguments");
    }

    __init(cmdline_args, props0);
  }

  private void __init(String[] args, Properties props)
  {
    // Must run before almost every other method, since the maps, factory lists and pools used
    // elsewhere are created here.
    this.properties = props;

    // default initial
    initialServicesUrl = props.getProperty(DEFAULT_INITIAL_SERVICE);

    // initial service refs.
    initialServicesRefs = new HashMap();
    initialServices = new HashMap();
    Iterator it = props.keySet().iterator();
    while (it.hasNext()) {
      String key = (String) it.next();
      // Only keys with the InitRef prefix become initial references; the prefix is stripped to
      // form the service name.
      if (key.startsWith(INITIAL_SERVICE_PREFIX))
      {
        String name = key.substring(INITIAL_SERVICE_PREFIX.length());
        String iorURL = props.getProperty(key);
        initialServicesRefs.put(name, iorURL);
      }
    }

    connFactories = new ArrayList();
    // Connector factories are asked in this order, so plain connectors are offered before SSL ones
    // in __getClientsAndProfiles.
    connFactories.add(new dk.allavan.corba.a.aFactory(this));
    connFactories.add(new dk.allavan.corba.c.SslConnectorFactory(this));

    accFactories = new ArrayList();
    accFactories.add(new dk.allavan.corba.a.IiopAcceptorFactory(this));
    accFactories.add(new dk.allavan.corba.c.SslAcceptorFactory(this));

    poas = new HashMap();
    poaManagers = new HashMap();

    // A pool already registered under this name is reused; only when none exists is a new one
    // built, sized by obnefen.corba.poolsize (default 50).
    threadpool = com.obnefen.eas.threadpool.b.getPoolByName("DefaultCORBAThreadPool");

    if (threadpool == null) {
      int ptsz = __getIntProperty("poolsize", 50);
      threadpool = new com.obnefen.eas.threadpool.b(ptsz, "Example CORBA");
    }
    acceptor_threadpool = com.obnefen.eas.threadpool.b.getPoolByName("DefaultCORBAAcceptorThreadPool");

    if (acceptor_threadpool == null) {
      // The acceptor pool follows the same rule, sized by obnefen.corba.accept.poolsize (default
      // 100).
      int ptsz = __getIntProperty("accept.poolsize", 100);
      acceptor_threadpool = new com.obnefen.eas.threadpool.b(ptsz, "Example CORBA Acceptor");
    }

    // Multiplexing is on unless the property is set to something other than true; the client list
    // exists only when it is on.
    multiplexEnabled = __getBooleanProperty("multiplex.enabled", true);
    if (multiplexEnabled) {
      multiplexClients = new ArrayList();
    }

    
    // Created last, after the other fields it may rely on, and handed the original arguments and
    // the merged properties.
    interceptormanager = new dk.allavan.corba.b.a(this);
    interceptormanager.init(args, props);

  }

  public String[] list_initial_services() {
    synchronized (initialServicesMutex) {
      ArrayList list = new ArrayList();
      // RootPOA is listed unconditionally, even before it has been created, followed by configured
      // InitRef names and then already resolved or registered names.
      list.add("RootPOA");
      Iterator it = initialServicesRefs.keySet().iterator();
      while (it.hasNext())
        list.add(it.next());
      it = initialServices.keySet().iterator();
      while (it.hasNext())
        list.add(it.next());
      String[] result = new String[list.size()];
      list.toArray(result);
      return result;
    }
  }

  public org.omg.CORBA.Object resolve_initial_references(String name) throws InvalidName {
    synchronized (initialServicesMutex) {
      // Read before the containsKey test so a cached value, including a cached null, skips every
      // resolution step below.
      org.omg.CORBA.Object obj = (org.omg.CORBA.Object) initialServices.get(name);
      if (!initialServices.containsKey(name))
      // Has not yet been resolved so create it
      {
        // Try resolving initialServicesRefs
        String strRef = (String) initialServicesRefs.get(name);
        // Resolution order: InitRef property, built-in RootPOA, built-in CodecFactory,
        // DefaultInitRef URL, then the bare name. Each step runs only while obj is still null, and
        // a BAD_PARAM from the factory just falls through to the next step.
        if (strRef != null)
        try {
          obj = __getObjectFactory().createObject(strRef);
          initialServices.put(name, obj);
        }
        catch (BAD_PARAM e)
        {}

        // Try resolving RootPOA
        if (obj == null && name.equals("RootPOA")) {
          obj = __create_root_poa();
          initialServices.put("RootPOA", obj);
        }

        // Try resolving CodecFactory
        if (obj == null && name.equals("CodecFactory")) {
          obj = new dk.allavan.corba.b.c(this);
          initialServices.put("CodecFactory", obj);
        }

        // Try initialServiceUrl
        if (obj == null && initialServicesUrl != null) {
          // Example: a DefaultInitRef of base and a name of NameService give the URL
          // base/NameService.
          String iorURL = new StringBuffer(initialServicesUrl).append("/").append(name).toString();
          try {
            obj = __getObjectFactory().createObject(iorURL);
            if (obj != null)
            initialServices.put(name, obj);
          }
          catch (BAD_PARAM e) {}
        }

        // Try resolving with bootstrap
        if (obj == null) {
          try {
            obj = __getObjectFactory().createObject(name);
            if (obj != null)
            initialServices.put(name, obj);
          }
          catch (BAD_PARAM e) {}
        }
      }

      // Local objects are returned before any policy override is applied to them.
      if (obj instanceof LocalObject)
        return obj;
      if (obj == null)
        throw new InvalidName();

      // When getPolicies supplies any policies, they are added as overrides on the returned
      // reference instead of changing the cached one.
      PolicyList policies = getPolicies();
      if (policies.data.length != 0)
        return obj._set_policy_override(policies.data, SetOverrideType.ADD_OVERRIDE);
      else
        return obj;

    }
  }

  public void register_initial_reference(String name, org.omg.CORBA.Object obj) throws InvalidName {
    synchronized (initialServicesMutex) {
      // Replaces any existing entry without checks, including the RootPOA entry and entries that
      // came from InitRef properties.
      initialServices.put(name, obj);
    }
  }

  //####################################################
  // Extra methods for the Extended ORB
  //####################################################

  public void __register_policy_factory(int policy_type, PolicyFactory f) {
    // The map is created on the first registration; registering the same type again replaces the
    // earlier factory.
    if (policyFactories == null)
      policyFactories = new HashMap();
    if (log.isDebugEnabled())
      log.debug("registering PolicyFactory policy_type=" + policy_type);
    policyFactories.put(new Integer(policy_type), f);
  }

  public Policy create_policy(int type, Any val) throws PolicyError {
    Integer itype = new Integer(type);
    PolicyFactory f = null;
    if (policyFactories != null)
      f = (PolicyFactory) policyFactories.get(itype);
    // A registered factory takes precedence over the built-in types for the same number.
    if (f != null)
      return f.create_policy(itype, val);

    // existing policies
    switch (type) {
    	// Both built-in types are built as zb from the value extracted by the
    	// PortNumberPolicyValueHelper, keeping the requested type; any other unregistered type
    	// raises PolicyError with reason 0.
    	case 8081:
    	case 8082:
	        return new zb(com.obnefen.eas.api.c.PortNumberPolicyValueHelper.extract(val), type);
	    default:
	        throw new PolicyError("Unknown policy type " + type, (short)0);
    }
  }

  IOR __locate_root(byte[] key) {
    c locator = null;
    try {
      // Every way of failing, whether no RootLocator, a locator reporting OBJECT_NOT_EXIST or
      // BAD_OPERATION, or a result that is not an ObjectImpl, ends in null rather than an
      // exception.
      locator = (c) this.resolve_initial_references("RootLocator");
    } catch (InvalidName e) {
      return null;
    }

    if (locator == null)
      return null;
    org.omg.CORBA.Object ob = null;
    try {
      ob = locator.locate(key);
      if (ob instanceof ObjectImpl)
        return ((ObjectDelegate) ((ObjectImpl) ob)._get_delegate()).__ior();
    } catch (OBJECT_NOT_EXIST e) {
      return null;
    } catch (BAD_OPERATION e) {
      return null;
    }

    return null;
  }

  private Ab __get_root_poa_manager(N policies) {
    Ab pm;
    // Reuses an existing RootPOAManager; otherwise creates it while still holding the lock, which
    // is allowed because __create_poa_manager locks the same monitor again.
    synchronized (poaManagers) {
      pm = (Ab) poaManagers.get("RootPOAManager");
      if (pm == null) {
        pm = __create_poa_manager(policies, "RootPOAManager");
      }
    }
    return pm;
  }

  private POAImpl __create_root_poa() {

    // must create a policy for us!
    N policies = __get_root_poa_policies();
    Ab pm = __get_root_poa_manager(policies);
    // Activation has to come after construction so the root POA can serve calls at once; an
    // AdapterInactive here is fatal and surfaces as an InternalError.
    POAImpl root_poa = new POAImpl(this, "_RootPOA", pm, policies);

    // must Activate the PM so that we can perform calls!
    try {
      pm.activate();
    } catch (AdapterInactive e) {
      __fatal(e);
    }
    return root_poa;
  }

  private N __get_root_poa_policies() {
    // For server containers, a policy carrying the server's port is added;
    // client containers get none.
    boolean isClientContainer = com.obnefen.util.f.isRunningAsClientContainer();
    // Client containers get one policy (implicit activation); server containers get two, with a zb
    // built from the parsed server port and type 8081 in the second slot.
    int policyLength = (isClientContainer ? 0 : 1) + 1;
    Policy[] policies = new Policy[policyLength];
    policies[0] = new jb(ImplicitActivationPolicyValue.IMPLICIT_ACTIVATION);
    if (!isClientContainer)
      policies[1] = new zb(Integer.parseInt(Util.getServerPort()), 8081);
    return new N(this, policies);
  }

  /**
   * Dropping a deactivated manager also rebuilds the snapshot array, so __getServantObject and
   * __getClientsAndProfiles stop seeing it.
   */
  void __poa_manager_deactivated(Ab poaManager) {
    synchronized (poaManagers) {
      poaManagers.remove(poaManager.getName());
      __updatePoaManagersArray();
    }
  }

  void __updatePoaManagersArray() {
    Collection c = poaManagers.values();
    poaManagersArray = new Ab[c.size()];
    c.toArray(poaManagersArray);
  }

  // Create and register a POAManager
  public Ab __create_poa_manager(N policies, String poa_manager_id) {
    Ab pm;
    synchronized (poaManagers) {
      // An empty id asks for a generated one: poa_counter values give POA0, POA1 and so on,
      // skipping ids already taken.
      if (poa_manager_id.length() == 0) {
        do {
          poa_manager_id = new StringBuffer("POA").append(poa_counter++).toString();
        } while (poaManagers.containsKey(poa_manager_id));
      } else {
        // An explicit id that is already registered is refused with OBJ_ADAPTER instead of
        // replacing the existing manager.
        if (poaManagers.containsKey(poa_manager_id))
          throw new org.omg.CORBA.OBJ_ADAPTER(new StringBuffer("poa ").append(poa_manager_id).append(" already exists").toString());
      }

      // The manager's acceptors are obtained from the acceptor factories for this id and policies
      // before it is registered.
      pm = new Ab(this, poa_manager_id, __getAcceptors(policies, poa_manager_id));
      poaManagers.put(poa_manager_id, pm);
      __updatePoaManagersArray();
    }
    return pm;
  }

  // Properties
  public String __getStringProperty(String name, String value) {
    return properties.getProperty(PROPERTY_PREFIX + name, value);
  }

  public boolean __getBooleanProperty(String name, boolean value) {
    String strval = properties.getProperty(PROPERTY_PREFIX + name, (value ? "true" : "false"));
    // Only "true" in any letter case yields true; any other value, such as "yes" or "1", yields
    // false.
    return strval.equalsIgnoreCase("true");
  }

  public int __getIntProperty(String name, int dflt) {
    String strval = properties.getProperty(PROPERTY_PREFIX + name, null);
    // A missing property gives the default; an unparsable one is logged and -1 is returned instead
    // of the default.
    if (strval == null) return dflt;
    try {
      int result = Integer.parseInt(strval);
      System.err.println("name=" + PROPERTY_PREFIX + name + " => " + result);
      return result;
    } catch (NumberFormatException e) {
      log.error("cannot parse property " + PROPERTY_PREFIX + name);
      return -1;
    }
  }

  private Transport[] __getAcceptors(N policies, String server_id) {
    ArrayList list = new ArrayList();
    for (int i = 0; i < accFactories.size(); i++) {
      TransportFactory fact = (TransportFactory) accFactories.get(i);
      Transport acceptor = fact.getAcceptor(server_id, policies);
      // Factories that return null for these policies contribute nothing, so the result may be
      // empty.
      if (acceptor != null)
        list.add(acceptor);
    }
    Transport[] arr = new Transport[list.size()];
    list.toArray(arr);
    return arr;
  }

  public L __getServantObject(IOR ior, PolicyList policies)
    throws y
  {
    // Works on the current snapshot without locking; null means no manager has been created yet.
    Ab[] managers = poaManagersArray;
    if (managers == null)
      return null;
    for (int i = 0; i < managers.length; i++) {
      try {
	// Skip inactive POA managers.
	if (managers[i].get_state() == State.INACTIVE)
	  continue;

        Transport[] accs = managers[i].getAcceptors();

	for (int j = 0; j < accs.length; j++) {
	  ProfileInfo[] profs = accs[j].get_local_profiles(ior);
	  if (profs.length > 0) {
	    try {
              // Only the first local profile of an acceptor is tried; AdapterInactive from either
              // call skips that acceptor or manager and the search goes on, ending in null.
              L obj = managers[i].__getServantObject(profs[0].key, policies);
	      if (obj != null) return obj;
	    } catch (AdapterInactive e) {
	    }
	  }
	}
      } catch (AdapterInactive e) {
      }
    }
    return null;
  }

  private List getMultiplexClients() {
    if (!multiplexEnabled)
      return Collections.EMPTY_LIST;
    else
      return multiplexClients;
  }

  /**
   * Builds the list of client and profile pairs for an invocation on ior; must not be called after
   * destroy, and throws NO_RESOURCES when no client at all can be found.
   */
  List __getClientsAndProfiles(IOR ior, PolicyList policies) {
    __checkDestroy();
    List ret = new ArrayList();

    // Keep track of which clients have been registered
    Set registeredClientSet = new HashSet();

    // Create/find a local client
    Ab[] managers = poaManagersArray;
    if (managers != null) {
      for (int i = 0; i < managers.length; i++) {
        try {
          int local_profiles = 0;
          Transport[] accs = managers[i].getAcceptors();
          // The loop stops at the first acceptor that recognizes a local profile, since one match
          // is enough to route through the manager's local server.
          for (int j = 0; j < accs.length && local_profiles == 0; j++) {
            ProfileInfo[] profs = accs[j].get_local_profiles(ior);
            if (profs.length > 0)
              local_profiles = 1;
          }

          if (local_profiles != 0) {
            ob server = managers[i].getLocalServer();
            LocalConnection client = new LocalConnection(this, server);

            ProfileInfo[] usableProfiles = client.getUsableProfiles(ior, policies);
            for (int j = 0; j < usableProfiles.length; j++) {
              ClientAndProfile secheader = new ClientAndProfile(client, usableProfiles[j]);
              ret.add(secheader);
              registeredClientSet.add(client);
              if (log.isDebugEnabled())
                log.debug(new StringBuffer("adding local client ").append(secheader).toString());
            }
          }
        } catch (AdapterInactive e) {
        }
      }
    }

    // Local clients take precedence
    if (ret.size() != 0) {
      // When any in-process client matched, multiplexed and network clients are never considered.
      return ret;
    }

    if (multiplexEnabled) {
      List multiplexClients = getMultiplexClients();
      Reference[] refs;
      // The list is copied under the lock so that getUsableProfiles runs without holding it.
      synchronized (multiplexClients) {
        refs = new Reference[multiplexClients.size()];
        multiplexClients.toArray(refs);
      }
      for (int i = 0; i < refs.length; i++) {
        Reference ref = refs[i];
        Connection client = (Connection) ref.get();
        if (client != null) {
          ProfileInfo[] usableProfiles = client.getUsableProfiles(ior, policies);
          for (int j = 0; j < usableProfiles.length; j++) {
            ClientAndProfile secheader = new ClientAndProfile(client, usableProfiles[j]);
            ret.add(secheader);
            registeredClientSet.add(client);
            if (log.isDebugEnabled())
              log.debug(new StringBuffer("adding mux client ").append(secheader).toString());
          }
        } else {
          // The client has been removed, remove its entry from the list as well!
          synchronized (multiplexClients) {
            // References whose Connection has been garbage collected are pruned here, the only
            // place entries are removed.
            multiplexClients.remove(ref);
          }
        }
      }
    }

    // Get clients for each connector and their profiles
    for (int i = 0; i < connFactories.size(); i++) {
      FFactory factory = (FFactory) connFactories.get(i);
      F[] conns = factory.create_connectors(ior, policies);
      for (int j = 0; j < conns.length; j++) {
        F conn = conns[j];
        ProfileInfo[] usableProfiles = conn.getUsableProfiles(ior, policies);
        if (usableProfiles.length == 0)
          continue;
        for (int t = 0; t < usableProfiles.length; t++) {
          CharConverter converter = CharConverter.getConverter(usableProfiles[t]);
          // One client is made per usable profile, with a code-set converter chosen for that
          // profile and the client.timeout property (default 0) read each time.
          Connection client = new Q(this, conn, converter, __getIntProperty("client.timeout", 0));

          // Skipped when the set already holds an equal client from an earlier stage, which avoids
          // duplicate pairs.
          if (registeredClientSet.contains(client))
            continue;

          ProfileInfo[] profiles2 = client.getUsableProfiles(ior, policies);
          for (int u = 0; u < profiles2.length; u++) {
            ClientAndProfile secheader = new ClientAndProfile(client, profiles2[u]);
            ret.add(secheader);
            if (log.isDebugEnabled())
              log.debug(new StringBuffer("adding client ").append(secheader).toString());
          }
          registeredClientSet.add(client);
          if (multiplexEnabled) {
            List multiplexClients = getMultiplexClients();
            synchronized (multiplexClients) {
              // New network clients are held only weakly, so the list itself does not keep a
              // connection alive for later reuse.
              multiplexClients.add(new WeakReference(client));
            }
          }
        }
      }
    }

    if (ret.size() == 0)
      throw new org.omg.CORBA.NO_RESOURCES("Unable to create client");

    return ret;
  }

  void __debugPrintProfiles(IOR ior) {
    // Returns at once unless the IOR logger has debug enabled, so the profile scan costs nothing
    // otherwise.
    if (!iorlog.isDebugEnabled()) return;
    Ab[] managers = poaManagersArray;
    if (managers == null)
      return;

    for (int i = 0; i < managers.length; i++) {
      try {
        Transport[] accs = managers[i].getAcceptors();
        for (int j = 0; j < accs.length; j++) {
          accs[j].debug_local_profiles(iorlog, ior);
        }
      } catch (AdapterInactive e) {
      }
    }
  }

  /**
   * Returns the interceptor manager.
   *
   * @return the interceptor manager.
   */
  public synchronized dk.allavan.corba.b.a __getInterceptorManager() {
    return interceptormanager;
  }

  /**
   * Simple convenience method.
   */
  public org.omg.CORBA.Object __createObject(IOR ior) {
    return __getObjectFactory().createObject(ior);
  }

  PolicyList getPolicies() {
    // Always starts from an empty policy array; only the interceptor flags are filled in, from the
    // interceptor manager.
    PolicyList result = new PolicyList(new Policy[] { });
    result.useServerInterceptor = interceptormanager.haveServerInterceptors();
    result.useClientInterceptor = interceptormanager.haveClientInterceptors();
    return result;
  }

  /**
   * Built once on first use and cached; the same TaggedComponent instance is then added to every
   * components list.
   */
  TaggedComponent codeSetComponent = null;
  /**
   * Adds the code set tagged component to a tagged
   * components list.
   */
  void __addCodeSetComponent(Map headers, List components, PolicyList policies) {
    if (codeSetComponent == null) {
      int char_codeset = 0x00010020;
      int wchar_codeset = 0x00010100;

      CodeSetComponent ches = new CodeSetComponent(char_codeset, new int[0]);
      CodeSetComponent wches = new CodeSetComponent(wchar_codeset, new int[0]);
      CodeSetComponentInfo data = new CodeSetComponentInfo(ches, wches);
      CdrOutputStream out = new CdrOutputStream();
      out.__writeEndian();
      CodeSetComponentInfoHelper.write(out, data);

      // The component body is an endian-marked encapsulation of the char and wchar native code
      // sets set above, with empty conversion lists.
      codeSetComponent = new TaggedComponent(TAG_CODE_SETS.value, out.__getByteArray());
    }
    components.add(codeSetComponent);
  }

  /**
   * Built once on first use and cached, so every caller shares the same ServiceContext instance.
   */
  ServiceContext codeSetContext = null;
  /**
   * Returns the code set service context.
   */
  ServiceContext __get_code_set_context()
  {
    if (codeSetContext == null) {
      CodeSetContext csc = new CodeSetContext();
      csc.char_data = 0x00010001;
      csc.wchar_data = 0x00010100;
      CdrOutputStream out = new CdrOutputStream();
      out.__writeEndian();
      CodeSetContextHelper.write(out, csc);
      codeSetContext = new ServiceContext(CodeSets.value, out.__getByteArray());
    }
    return codeSetContext;
  }


  static {
    // Runs when the class loads, so both loggers exist before any instance method can log.
    log = Category.getInstance(ORB.class);

    iorlog = Category.getInstance("dk.allavan.corba.core.ORB.IOR");
  }

}
