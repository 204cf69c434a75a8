/*
 * Implements an SSL-based acceptor that listens on an SSL server socket, accepts or opens SSL
 * connections, and writes or reads SSL/TLS security data in IORs. The constructor turns the trust
 * and QOP policies into two bit masks, target_supports and target_requires. These masks select the
 * socket options and are copied into every TLS transport component that configureSSL builds.
 * add_profiles and rewriteTaggedProfile write the host, port and mechanism list into outgoing
 * profiles. get_local_profiles goes the other way: it parses incoming IIOP profiles and keeps
 * those whose SSL or TLS mechanism points at this acceptor's port.
 */
package dk.allavan.corba.c;

import com.obnefen.eas.util.Util;

import dk.allavan.corba.b_2;
import dk.allavan.corba.core.A;
import dk.allavan.corba.core.ORB;
import dk.allavan.corba.core.CdrOutputStream;
import dk.allavan.corba.core.CdrInputStream;
import dk.allavan.corba.core.Transport;
import dk.allavan.corba.core.h;
import dk.allavan.corba.core.ProfileInfo;
import dk.allavan.corba.core.PolicyList;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.channels.SelectableChannel;
import java.util.ArrayList;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.SystemException;
import org.omg.CSIIOP.AS_ContextSec;
import org.omg.CSIIOP.CompoundSecMech;
import org.omg.CSIIOP.CompoundSecMechList;
import org.omg.CSIIOP.CompoundSecMechListHelper;
import org.omg.CSIIOP.SAS_ContextSec;
import org.omg.CSIIOP.ServiceConfiguration;
import org.omg.CSIIOP.TLS_SEC_TRANS;
import org.omg.CSIIOP.TLS_SEC_TRANSHelper;
import org.omg.CSIIOP.TransportAddress;
import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IIOP.Version;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHolder;
import org.omg.IOP.TAG_INTERNET_IOP;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedComponentSeqHelper;
import org.omg.IOP.TaggedProfile;
import org.omg.SSLIOP.SSL;
import org.omg.SSLIOP.SSLHelper;
import org.omg.Security.EstablishTrust;
import org.omg.Security.QOP;
import org.omg.SecurityLevel2.EstablishTrustPolicy;
import org.omg.SecurityLevel2.QOPPolicy;

/**
 * Provide support for the SSLIOP protocol.
 * This acceptor creates SSL server sockets and SSL client sockets.
 */
public class SslAcceptor extends Transport
{
  /**
   * Tracks the timeout last set on the server socket, so accept calls setSoTimeout only when the
   * requested mode changes; the constructor sets it to true together with a zero timeout.
   */
  private boolean isBlocking;
  /**
   * Set to null by close, after which getChannel returns null and close does nothing.
   */
  private SSLServerSocket socket;
  private InetAddress localAddress;
  private String localHost;
  private int localPort;
  private PolicyList policies;

  /**
   * Bit mask of the options this target offers: 0x20 and 0x40 are set together when a trust policy
   * is present, and 0x2 and 0x4 together when a QOP policy is present.
   */
  private short target_supports;
  /**
   * Bit mask of the options this target demands; each bit is a subset of target_supports and also
   * chooses the socket flags in connect and in the constructor.
   */
  private short target_requires;

  private TaggedComponent tagged_mech_list_component;


  private static Category log = Category.getInstance(SslAcceptor.class.getName());

  public String protocol()
  {
    return "SSLIOP";
  }

  public int profileTag()
  {
    return TAG_INTERNET_IOP.value;
  }

  public void close()
  {
    // Makes repeated close calls harmless, because the finally block clears socket after the first
    // one.
    if (socket == null) return;
    if (com.obnefen.eas.a.a.isDebugEnabled(log))
      log.debug("close ServerSocket: " + localHost + ":" + localPort, new Exception("trace"));
    try
    {
      // A failure while closing is swallowed, and socket is still cleared in finally.
      socket.close();
    }
    catch (IOException e)
    {
    }
    finally
    {
      socket = null;
    }
  }

  protected SelectableChannel getChannel()
  {
    if (socket == null) return null;
    return socket.getChannel();
  }

  /**
   * Wait for TCP/IP client to connect.
   * @param blocking a hint specifying whether the call should block waiting for
   *  a client to connect and return only when it has. <code>true</code>
   *  will always return a connection. <code>false</code> usually will not.
   * @return the connection
   */
  public synchronized h accept(boolean blocking)
  {
    SSLSocket sock = null;

    try
    {
      // In non-blocking mode the timeout is 1 ms, so accept waits at most about a millisecond; a
      // timeout ends in the InterruptedIOException handler below.
      if (blocking != isBlocking)
      {
        if (blocking)
          socket.setSoTimeout(0);
        else
          socket.setSoTimeout(1);

        isBlocking = blocking;
      }
      // The cast holds because the socket comes from an SSLServerSocket.
      sock = (SSLSocket)socket.accept();
      if (com.obnefen.eas.a.a.isDebugEnabled(log))
        log.debug("accepted SSL connection on " + localPort + " -> " + sock.getLocalPort());
    }
    catch (InterruptedIOException e)
    {
      if (com.obnefen.eas.a.a.isDebugEnabled(log))
        log.debug("SSL accept interrupted", e);
      // A timeout is normal in non-blocking mode and yields null, while in blocking mode it is
      // reported as COMM_FAILURE.
      if (blocking) throw A.systemException(new COMM_FAILURE());
      return null;
    }
    catch (SSLException e)
    {
      log.error("SSL accept failed", e);
      // SSL failures are logged as errors and reported as BAD_PARAM, unlike other I/O failures,
      // which are reported as COMM_FAILURE.
      throw A.systemException(new BAD_PARAM("accept failed"));
    }
    catch (IOException e)
    {
      if (com.obnefen.eas.a.a.isDebugEnabled(log))
        log.debug("SSL accept failed", e);
      throw A.systemException(new COMM_FAILURE());
    }
    try
    {
      sock.setTcpNoDelay(true);
    }
    catch (SocketException e)
    {
      throw new COMM_FAILURE();
    }
    try
    {
      // If building the c from the socket throws a SystemException, the accepted socket is closed
      // before the exception is rethrown, so it does not stay open.
      return new c(sock);
    }
    catch (SystemException e)
    {
      if (com.obnefen.eas.a.a.isDebugEnabled(log))
        log.debug("close Socket: " + A.socketName(sock), e);
      try
      {
        sock.close();
      }
      catch (IOException ee) {}
      throw e;
    }
  }

  /**
  * Create a connection on the client side.
  */
  public h connect()
  {
    SSLSocket sock = null;
    try
    {
      // Opens an SSL socket to this acceptor's own host and port; the four flags come from
      // target_requires in the same order as for the server socket (0x4, 0x2, 0x40, 0x20). For
      // example, a target_requires of 0x42 passes false, true, true, false.
      sock = com.obnefen.eas.security.a.a.getSocket(
        InetAddress.getByName(localHost),
        new Integer(localPort),
        new Boolean((target_requires & 0x4) != 0),
        new Boolean((target_requires & 0x2) != 0),
        new Boolean((target_requires & 0x40) != 0),
        new Boolean((target_requires & 0x20) != 0) );
      sock.setTcpNoDelay(true);

      return new c(sock);
    }
    catch (IOException e)
    {
      // sock is still null if getSocket itself failed; otherwise the half-set-up socket is closed
      // before the failure is reported.
      if (sock != null)
      {
        try {sock.close(); }
        catch (IOException ee) {}
      }
      throw A.systemException(new COMM_FAILURE(e.getMessage()));
    }
  }

  /**
   * Adds SSL data to an IOR. If the holder already has IIOP profiles, each one is rewritten in
   * place and nothing new is added. Otherwise a new profile is built from the prototype's version,
   * key and components, with the security mechanism list replaced by the SSL version or added.
   */
  public void add_profiles(ProfileInfo prototype, IORHolder holder)
  {
    if (com.obnefen.eas.a.a.isDebugEnabled(log))
      log.debug("establishing IOR for port " + portString());

    if (prototype.major == 1 && prototype.minor == 0)
    {
      throw new NO_IMPLEMENT("SSL / IIOP 1.2");
    }

    // A port of 0 means the server socket gave no usable port, so no profile can point here.
    if (localPort == 0)
      throw new INTERNAL("no port");

    boolean found = false;
    if (holder.value != null)
    {
      TaggedProfile[] profiles = holder.value.profiles;
      for (int i = 0; i < profiles.length; i++)
      {
        if (profiles[i].tag == TAG_INTERNET_IOP.value)
        {
          rewriteTaggedProfile(holder.value, i);
          found = true;
        }
      }
    }
    // With profiles rewritten in place, no extra profile is added, which avoids two IIOP profiles
    // for the same endpoint.
    if (found) return;

    ArrayList<TaggedComponent> components = new ArrayList<TaggedComponent>();

    for (int i = 0; i < prototype.components.length; i++)
    {
      // 33 == TAG_CSI_SEC_MECH_LIST
      if (prototype.components[i].tag == 33)
      {
        components.add(configureSSL(prototype.components[i]));
        found = true;
      }
      else
      {
        components.add(prototype.components[i]);
      }
    }

    // The prototype had no mechanism-list component, so configureSSL builds one from a single null
    // mechanism.
    if (!found) components.add(configureSSL(null));

    Version ver = new Version((byte)prototype.major, (byte)prototype.minor);
    // The IIOP port is written as 0; clients find the real port in the TLS component.
    TaggedProfile profile = marshalProfile(new ProfileBody_1_0(ver, localHost, (short)0, prototype.key), components);
    holder.value.profiles = (TaggedProfile[])A.addArrayElement(holder.value.profiles, profile);
  }

  // -------------------------------------------------------------- private --

  void rewriteTaggedProfile(IOR ior, int index)
  {
    // Rewrites profiles[index] in place, but only if its host is exactly this acceptor's host.
    TaggedProfile[] profiles = ior.profiles;
    CdrInputStream in = new CdrInputStream(profiles[index], orb);
    ProfileBody_1_0 profile = ProfileBody_1_0Helper.read(in);
    if (!sameHost(profile.host)) return;

    // When any option is required, the plain IIOP port is cleared so clients cannot skip SSL and
    // must use the TLS component's port.
    if (target_requires != 0)
      profile.port = 0;

    // Profiles older than IIOP 1.1 have no component list to read, so the profile is written back
    // with an empty one.
    if (profile.iiop_version.minor < 1 || profile.iiop_version.major != 1)
    {
      profiles[index] = marshalProfile(profile, new ArrayList<TaggedComponent>());
      return;
    }

    TaggedComponent[] components = TaggedComponentSeqHelper.read(in);
    ArrayList<TaggedComponent> tmp = new ArrayList<TaggedComponent>();
    for (int i = 0; i < components.length; i++)
      tmp.add(components[i]);

    setup_profile(profile, tmp);
    profiles[index] = marshalProfile(profile, tmp);
  }

  /**
   * Replaces only the first component with tag 33 and stops; if none exists, a new mechanism list
   * is appended.
   */
  void setup_profile(ProfileBody_1_0 profile, ArrayList components)
  {
    for (int i = 0; i < components.size(); i++)
    {
      TaggedComponent comp = (TaggedComponent)components.get(i);
      if (comp.tag == 33)
      {
        components.set(i, configureSSL(comp));
        return;
      }
    }
    components.add(configureSSL(null));
  }

  /**
   * Encodes the body, followed by its components, as one encapsulation; the endian flag must come
   * first so readers can decode the bytes that follow.
   */
  TaggedProfile marshalProfile(ProfileBody_1_0 profile, ArrayList components)
  {
    TaggedComponent[] tmp = new TaggedComponent[components.size()];
    components.toArray(tmp);

    CdrOutputStream out =
      new CdrOutputStream();
    out.__writeEndian();
    ProfileBody_1_0Helper.write(out, profile);
    TaggedComponentSeqHelper.write(out, tmp);
    return new TaggedProfile(profileTag(), out.__getByteArray());
  }

  // -------------------------------------------------------------- package --

  public SslAcceptor(ORB orb, String host, int port, int backlog, PolicyList policies)
  {
    super(orb);
    localHost = host;
    this.policies = policies;

    EstablishTrustPolicy establish_trust_policy =
       (EstablishTrustPolicy) policies.get(39);
    if (establish_trust_policy != null)
    {
      target_supports |= 0x20;
      target_supports |= 0x40;

      EstablishTrust trust = establish_trust_policy.trust();
      // true means the client has to authenticate itself
      if (trust.trust_in_client)
        target_requires |= 0x40;
      // true means the target has to authenticate itself
      if (trust.trust_in_target)
        target_requires |= 0x20;
    }


    QOPPolicy qop_policy =
      (QOPPolicy) policies.get(15);
    if (qop_policy != null)
    {
      target_supports |= 0x2;
      target_supports |= 0x4;

      QOP qop = qop_policy.qop();
      if (qop == QOP.SecQOPNoProtection)
      {
        // nothing is required
      }
      else if (qop == QOP.SecQOPIntegrity)
      {
        target_requires |= 0x2;
      }
      else if (qop == QOP.SecQOPConfidentiality)
      {
        target_requires |= 0x4;
      }
      else if (qop == QOP.SecQOPIntegrityAndConfidentiality)
      {
        target_requires |= 0x2;
        target_requires |= 0x4;
      }

    }

    // A specific host is resolved and bound only when the utility does not ask to accept on any
    // interface; otherwise localAddress stays null, and a missing host falls back to the local
    // host name for use in profiles.
    if (localHost != null && !Util.acceptOnAnyInterface())
    {
      try
      {
        localAddress = InetAddress.getByName(localHost);
      }
      catch (UnknownHostException e)
      {
        throw A.systemException(new COMM_FAILURE("unknown host: " + localHost));
      }
    }
    else
    {
      if (localHost == null)
        localHost = Util.getLocalHost();

      localAddress = null;
    }

    // A backlog of 0 is replaced by 50.
    if (backlog == 0) backlog = 50;

    try
    {
      socket = com.obnefen.eas.security.a.a.getServerSocket(
        new Integer(port),
        new Integer(backlog),
        localAddress,
        new Boolean((target_requires & 0x4) != 0),
        new Boolean((target_requires & 0x2) != 0),
        new Boolean((target_requires & 0x40) != 0),
        new Boolean((target_requires & 0x20) != 0) );
      // The real port is read back from the socket, which matters when port 0 was asked for.
      localPort = socket.getLocalPort();
      socket.setSoTimeout(0);
      isBlocking = true;
    }
    catch (IOException e)
    {
      log.error("failed to get SSLServerSocket", e);
      throw A.systemException(new COMM_FAILURE(e.getMessage()));
    }

    // Client certificates are demanded only when the bit set for trust in client is present in
    // target_requires.
    socket.setNeedClientAuth((target_requires & 0x40) != 0);
  }

  public void debug_local_profiles(Category cat, IOR ior) { }

  /**
   * Collects one ProfileInfo for each matching mechanism, so a profile with two matching
   * mechanisms appears twice with the same index.
   */
  public ProfileInfo[] get_local_profiles(IOR ior)
  {
    ArrayList<ProfileInfo> tmp = new ArrayList<ProfileInfo>();
    for (int i = 0; i < ior.profiles.length; i++)
    {
      get_local_profiles(ior.profiles[i], tmp, i);
    }
    ProfileInfo[] info = new ProfileInfo[tmp.size()];
    tmp.toArray(info);
    return info;
  }

  void get_local_profiles(TaggedProfile prof, ArrayList<ProfileInfo> tmp, int index)
  {
    // Skips profiles that are not IIOP, profiles for other hosts, and profiles older than IIOP
    // 1.1, which have no components.
    if (prof.tag != TAG_INTERNET_IOP.value) return;

    CdrInputStream in = new CdrInputStream(prof, orb);

    ProfileBody_1_0 profile = ProfileBody_1_0Helper.read(in);
    if (!sameHost(profile.host)) return;

    if (profile.iiop_version.minor < 1 || profile.iiop_version.major != 1)
    {
      return;
    }

    TaggedComponent[] components = TaggedComponentSeqHelper.read(in);

    get_local_profile(profile, components, tmp, index);
  }

  void get_local_profile(ProfileBody_1_0 profile, TaggedComponent[] components,
                          ArrayList<ProfileInfo> tmp, int index)
  {
    // Only the first tag-33 component is examined; a profile without one gives no entries.
    int mech_list_index = -1;
    for (int i = 0; i < components.length; i++)
    {
      if (components[i].tag == 33)
      {
        mech_list_index = i;
        break;
      }
    }

    if (mech_list_index == -1) return;

    CompoundSecMechList mechList = CompoundSecMechListHelper.read(
      new CdrInputStream(components[mech_list_index], orb));


    for (int i = 0; i < mechList.mechanism_list.length; i++)
    {
      CompoundSecMech mech = mechList.mechanism_list[i];

      // 20 == TAG_SSL_SEC_TRANS
      if (mech.transport_mech.tag == 20)
      {
        SSL ssl = b_2.unmarshalSSL(orb, mech.transport_mech);
        int port = b_2.us2i(ssl.port);

        // SSL mechanisms are matched by port only; TLS mechanisms below must also match one of
        // their addresses by host.
        if (port == localPort)
        {
          ProfileInfo info = new ProfileInfo();
          info.major = profile.iiop_version.major;
          info.minor = profile.iiop_version.minor;
          info.key = profile.object_key;
          info.index = index;
          tmp.add(info);
        }
      }
      // 36 == TAG_TLS_SEC_TRANS
      else if (mech.transport_mech.tag == 36)
      {
        TLS_SEC_TRANS tls = b_2.unmarshalTLS(orb, mech.transport_mech);

        boolean add = false;
        for (int k = 0; k < tls.addresses.length; k++)
        {
          TransportAddress addr = tls.addresses[k];
          if (b_2.us2i(addr.port) == localPort)
          {
            if (sameHost(addr.host_name))
            {
              add = true;
              break;
            }
          }

        }

        if (add)
        {
          ProfileInfo info = new ProfileInfo();
          info.major = profile.iiop_version.major;
          info.minor = profile.iiop_version.minor;
          info.key = profile.object_key;
          info.index = index;
          tmp.add(info);
        }
      }
    }
  }

  /**
   * Exact, case-sensitive string equality, so a host name and its IP address are not treated as
   * the same host.
   */
  private boolean sameHost(String host)
  {
    if (localHost.equals(host))
    {
      return true;
    }
    return false;
  }

  public String toString()
  {
    return "acceptor " + localAddress + ":" + localPort;
  }

  private CompoundSecMech constructNullSecMech()
  {
    CompoundSecMech mech = new CompoundSecMech();

    AS_ContextSec as_context = new AS_ContextSec();
    as_context.target_supports = 0;
    as_context.target_requires = 0;
    as_context.client_authentication_mech = new byte[]{};
    as_context.target_name = new byte[]{};

    SAS_ContextSec sas_context = new SAS_ContextSec();
    sas_context.target_supports = 0;
    sas_context.target_requires = 0;
    sas_context.privilege_authorities = new ServiceConfiguration[]{};
    sas_context.supported_naming_mechanisms = new byte[][]{};

    mech.target_requires = 0;
    mech.as_context_mech = as_context;
    mech.sas_context_mech = sas_context;

    return mech;
  }

  /**
   * Takes an existing tag-33 component or null; any other tag is rejected with INTERNAL. Every
   * mechanism gets a TLS transport for this host and port, and target_requires is ORed into its
   * own requirements, so existing bits stay set.
   */
  TaggedComponent configureSSL(TaggedComponent orginal)
  {
    if (com.obnefen.eas.a.a.isDebugEnabled(log)) log.debug("configuring for SSL");

    CompoundSecMechList secMechList = null;
    if (orginal != null && orginal.tag == 33)
    {
      secMechList = CompoundSecMechListHelper.read(
        new CdrInputStream(orginal, orb));
    }
    else
    {
      if (orginal != null) throw new INTERNAL("should not happen");
      // if not defined in IOR we create it
      secMechList = new CompoundSecMechList();
      // stateful is not supported
      secMechList.stateful = false;
      // create a mech list holding a single null mechanism
      secMechList.mechanism_list = new CompoundSecMech[]{ constructNullSecMech() };
    }

    // Now we must add the TLS part
    for (int i = 0; i < secMechList.mechanism_list.length; i++)
    {
      if (com.obnefen.eas.a.a.isDebugEnabled(log)) log.debug("mechanism[" + i + "]");

      // Add TLS_SEC_TRANS
      secMechList.mechanism_list[i].transport_mech = constructTLSTransportMech();

      // add requirements for this mech
      secMechList.mechanism_list[i].target_requires |= target_requires;

      if (com.obnefen.eas.a.a.isDebugEnabled(log))
        log.debug("MECH.target_requires=" + secMechList.mechanism_list[i].target_requires);
    }

    //
    // Marshal the SecMechList to a TaggedComponent
    //
    CdrOutputStream out = new CdrOutputStream();

    out.__writeEndian();

    CompoundSecMechListHelper.write(out, secMechList);

    // Tag 33 matches the tag that add_profiles, setup_profile and get_local_profile look for.
    return new TaggedComponent(33, out.__getByteArray());
  }

  private void configureSASContextForGSSUP(SAS_ContextSec sasContext)
  {
    // add the GSSUP target support
    sasContext.target_supports |= 0x400;

    sasContext.supported_naming_mechanisms = new byte[][]{b_2.GSSUP_OID};

    // set username/password identity
    sasContext.supported_identity_types |= 2;

    // add support for X509 name if SSL trust establishment is supported
    if ((target_supports & 0x40) != 0 ||
        (target_supports & 0x20) != 0)
    {
      // set x509 distinguished name as principal identity
      sasContext.supported_identity_types |= 8;
    }
    if (com.obnefen.eas.a.a.isDebugEnabled(log)) log.debug("SAS.target_supports=1024");
  }

  private TaggedComponent constructSSLTransportMech()
  {
    SSL ssl = new SSL();
    ssl.port = (short)localPort;
    ssl.target_supports = target_supports;
    ssl.target_requires = target_requires;

    CdrOutputStream out = new CdrOutputStream();
    out.__writeEndian();
    SSLHelper.write(out, ssl);
    TaggedComponent ret = new TaggedComponent(20, out.__getByteArray());
    return ret;
  }

  // construct the TLS_SEC_TRANS transport component for the local host and port
  TaggedComponent constructTLSTransportMech()
  {
    TLS_SEC_TRANS tls = new TLS_SEC_TRANS();
    // The port is cast to short, so ports above 32767 are stored as negative values; readers use
    // b_2.us2i before comparing.
    TransportAddress addr = new TransportAddress(localHost, (short)localPort);
    tls.addresses = new TransportAddress[]{addr};
    tls.target_supports = target_supports;
    tls.target_requires = target_requires;
    if (com.obnefen.eas.a.a.isDebugEnabled(log))
    {
      log.debug("TLS.target_supports=" + tls.target_supports);
      log.debug("TLS.target_requires=" + tls.target_requires);
    }
    CdrOutputStream out = new CdrOutputStream();
    out.__writeEndian();
    TLS_SEC_TRANSHelper.write(out, tls);
    TaggedComponent ret = new TaggedComponent(36, out.__getByteArray());
    return ret;
  }

  String portString()
  {
    // Shows both views of the port; for example, 40000 prints as "port[40000/-25536]".
    return "port[" + localPort + "/" + (short)localPort + "]";
  }

  public boolean usesNIO()
  {
    return false;
  }
}
