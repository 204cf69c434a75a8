/*
 * Turns a stringified object reference into an IOR held in the ior field. The constructor takes
 * the scheme before the first colon, lower-cased, and dispatches to the parser for ior, iiop,
 * corbaloc or corbaname; any other scheme gets BAD_PARAM. The ior form is hex-decoded and read
 * from a CDR stream. The corbaloc form builds one IIOP tagged profile per listed address, all
 * sharing one object key. The iiop and corbaname forms resolve a slash-separated name through a
 * NameService naming context obtained from the ORB, and take the IOR from the resolved object's
 * delegate. getScheme must run first because it sets schemeEnd, which parseIOR relies on.
 */
package dk.allavan.corba.core;

import com.obnefen.eas.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextPackage.NotFound;
import org.omg.IIOP.ProfileBody_1_1;
import org.omg.IIOP.ProfileBody_1_1Helper;
import org.omg.IIOP.Version;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedProfile;

public class CorbaUrlResolver
{
    static Category log;
    protected IOR ior;
    protected ORB orb;
    int schemeEnd;

    IOR getIOR()
    {
        return ior;
    }

    private String getScheme(String url)
    {
        // schemeEnd is kept in a field so parseIOR can slice off the text after the colon; for
        // example "IOR:0102" gives 3.
        schemeEnd = url.indexOf(':');
        if (schemeEnd == -1)
            throw new BAD_PARAM(url);
        return url.substring(0, schemeEnd).toLowerCase();
    }

    CorbaUrlResolver(ORB orb, String url)
    {
        // The scheme is computed before orb is assigned, so a URL with no colon fails with
        // BAD_PARAM at once.
        String scheme = getScheme(url);
        this.orb = orb;

        if (log.isDebugEnabled())
            log.debug("resolving " + url);

        if (scheme.equals("ior"))
        {
            parseIOR(url);
        }
        else if (scheme.equals("iiop"))
        {
            parseIIOP(url);
        }
        else if (scheme.equals("corbaloc"))
        {
            parseCORBALOC(url);
        }
        else if (scheme.equals("corbaname"))
        {
            parseCORBANAME(url);
        }
        else
        {
            throw new BAD_PARAM(url);
        }
    }

    private void parseIOR(String url)
    {
        byte[] buf = a.hexToByteArray(url.substring(schemeEnd + 1));
        CdrInputStream inp = new CdrInputStream(new e(buf, 0, buf.length), orb, false);

        // __readEndian consumes the leading byte-order marker of the encapsulation before the IOR
        // itself is read.
        inp.__readEndian();
        ior = IORHelper.read(inp);
    }

    private void parseIIOP(String url)
    {
        if (!url.startsWith("iiop://"))
            throw new BAD_PARAM();
        int slash = url.indexOf('/', 7);

        String hostport;
        String name = "";

        ObjectImpl ns;

        if (slash == -1)
            hostport = url.substring(7);
        else
        {
            hostport = url.substring(7, slash);
            name = url.substring(slash + 1);
        }

        if (hostport.length() == 0 || hostport.charAt(0) == ':')
            hostport = Util.getLocalHost() + hostport;

        if (hostport.indexOf(':') == -1)
            hostport += ":2809";
     
        // With no name, the result is the NameService reference itself, which parseCORBALOC builds
        // and stores in ior.
        if (name.equals("")) {
            parseCORBALOC("corbaloc:iiop:"+hostport+"/NameService");
        return;
        }

        NamingContext nsctx = NamingContextHelper
                .narrow(orb.string_to_object("corbaloc:iiop:" + hostport
                        + "/NameService"));

        // Each path segment becomes a NameComponent with an empty kind; segments are not
        // URL-decoded here, unlike in parseCORBANAME.
        String[] names = com.obnefen.util.StringUtil.split(name, '/');
        NameComponent[] comps = new NameComponent[names.length];

        for (int i = 0; i < names.length; i++)
            comps[i] = new NameComponent(names[i], "");

        // Any failure while resolving, or in the casts to ObjectImpl and ObjectDelegate, is
        // reported as BAD_PARAM carrying the original message.
        try
        {
            ns = (ObjectImpl) nsctx.resolve(comps);
            ObjectDelegate d = (ObjectDelegate) ns._get_delegate();

            ior = d.__ior();
        }
        catch (Exception e)
        {
            throw new BAD_PARAM(e.getMessage());
        }
    }

    private void parseCORBALOC(String url)
    {
        if (!(url.startsWith("corbaloc:")))
            throw new BAD_PARAM("invalid url");
        
        // The first slash after the scheme separates the address list from the object key; without
        // a slash the key is empty.
        int slash = url.indexOf('/');
        byte[] key;
        String auth;
        
        if (slash != -1)
        {
            key = decode(url.substring(slash + 1));
            auth = url.substring("corbaloc:".length(), slash);
        }
        else
        {
            auth = url.substring("corbaloc:".length());
            key = new byte[0];
        }

        // Addresses are comma-separated, and each one yields one profile in order. For example,
        // "corbaloc::h1,iiop:1.2@h2:900/Key" gives profile 0 for h1:2809 at version 1.0 and
        // profile 1 for h2:900 at version 1.2, both with key "Key".
        String[] hosts = com.obnefen.util.StringUtil.split(auth, ',');

        ior = new IOR();
        // A corbaloc URL carries no interface type, so the generic Object repository id is used.
        ior.type_id = "IDL:omg.org/CORBA/Object:1.0";
        ior.profiles = new TaggedProfile[hosts.length];
        for (int i = 0; i < hosts.length; i++)
        {
            ProfileBody_1_1 profile;
            String hostname_port;
            String hostname;
            String str = hosts[i];
            
            // Only the empty protocol (a leading colon) and iiop are accepted.
            if (str.startsWith(":"))
            {
                hostname_port = str.substring(1);
            }
            else if (str.startsWith("iiop:"))
            {
                hostname_port = str.substring(5);
            }
            else
            {
                throw new BAD_PARAM("unknown protocol " + str);
            }
            
            int major = 1;
            int minor = 0;
            
            // An optional "major.minor@" prefix overrides the default IIOP version 1.0; a prefix
            // without a dot, or with non-numeric parts, gives BAD_PARAM.
            int atpos = hostname_port.indexOf('@');
            
            if (atpos != -1)
            {
                String version = hostname_port.substring(0, atpos);
                
                hostname_port = hostname_port.substring(atpos + 1);
                
                int dotpos = version.indexOf('.');

                if (dotpos == -1)
                    throw new BAD_PARAM("invalid url, version has no '.'");

                try
                {
                    major = Integer.parseInt(version.substring(0, dotpos));
                    minor = Integer.parseInt(version.substring(dotpos + 1));
                }
                catch (NumberFormatException e)
                {
                    throw new BAD_PARAM("invalid url, cannot parse version "
                            + version);
                }
            }
            
            Version version = new Version((byte) major, (byte) minor);

            // The port text must parse as a Java short (-32768 to 32767); anything else gives
            // BAD_PARAM.
            short port = 2809;
            
            int colon = hostname_port.indexOf(':');
            if (colon != -1)
            {
                try
                {
                    port = Short.parseShort(hostname_port.substring(colon + 1));
                }
                catch(NumberFormatException e)
                {
                    throw new BAD_PARAM("invalid url, cannot parse port "
                    		+ hostname_port.substring(colon + 1));
                }
                hostname = hostname_port.substring(0, colon);
            }
            else
            {
                hostname = hostname_port;
            }

            profile = new ProfileBody_1_1(version, hostname, port, key,
                    new TaggedComponent[0]);
            // Each profile body is encoded in its own CDR stream with a leading byte-order marker,
            // then stored under tag 0, the IIOP profile tag.
            CdrOutputStream out = new CdrOutputStream();
            out.__writeEndian();
            ProfileBody_1_1Helper.write(out, profile);
            ior.profiles[i] = new TaggedProfile(0, out.__getByteArray());
        }
    }

    // Percent-decodes a URL object key; '+' becomes a space.
    public static byte[] decode(String url)
    {
        com.obnefen.util.U cb = null;
        int len = url.length();
        // No cb is made until the first '+' or '%'. At that point every earlier character is
        // copied into it, and every later character is appended as well. A key with no escapes
        // therefore skips the copy and is returned as its US-ASCII bytes. For example, "a%41+b"
        // decodes to a, A, space and b.
        for (int i = 0; i < len; i++)
        {
            char ch = url.charAt(i);
            switch (ch)
            {
                case '+':
                    if (cb == null)
                    {
                        cb = new com.obnefen.util.U();
                        for (int j = 0; j < i; j++)
                            cb.append(url.charAt(j));
                    }
                    cb.append(' ');
                    break;
                case '%':
                    if (cb == null)
                    {
                        cb = new com.obnefen.util.U();
                        for (int j = 0; j < i; j++)
                            cb.append(url.charAt(j));
                    }
                    try
                    {
                        // The two characters after '%' are read as hex; text that does not parse
                        // as hex gives BAD_PARAM, and on success the index skips both characters.
                        byte x = (byte) Integer.parseInt(url.substring(i+1,i+3), 16);
                        cb.append(x);
                        i += 2;
                    }
                    catch(NumberFormatException e)
                    {
                        throw new BAD_PARAM("invalid url, cannot parse "
                        		+ url.substring(i + 1, i + 3));
                    }
                    break;
                default:
                    if (cb != null)
                        cb.append(ch);
                    break;
            }
        }
        if (cb != null)
            return cb.getContents();

        try
        {
            return url.getBytes("US-ASCII");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new INTERNAL("unsupported encoding");
        }
    }

    /**
     * Returns 0 to 15 for a hex digit in either case, for example 'b' gives 11, and rejects any
     * other character with NumberFormatException.
     */
    private static int parseHexDigit(char d)
    {
        if (d >= '0' && d <= '9')
        {
            return d - '0';
        } 
        if (d >= 'a' && d <= 'f')
        {
            return d + 10 - 'a';
        } 
        if (d >= 'A' && d <= 'F')
        {
            return d + 10 - 'A';
        }
        throw new NumberFormatException("Illegal hex digit: '" + d + "'");
    }

    /**
     * Splits on every colon and accepts exactly four parts: "corbaloc", the protocol, an optional
     * version@host and "port/key". For example, "corbaloc:iiop:1.1@h:900/K" gives host h, version
     * 1.1, port 900 and key bytes taken one per character without decoding.
     */
    private void parseCORBALOCold(String url)
    {
        String[] comps = com.obnefen.util.StringUtil.split(url, ':');

        if (comps[0].equals("corbaloc") && comps.length == 4)
        {
            String protocol = "iiop";
            short major = 1;
            short minor = 0;
            short port = 2809;

            if (comps[1].length() != 0)
                protocol = comps[1];

            if (!protocol.equals("iiop"))
                throw new BAD_PARAM("unsupported protocol: " + protocol);

            String host = Util.getLocalHost();

            if (comps[2].length() != 0)
            {
                host = comps[2];

                int off = 0;
                if ((off = host.indexOf('@')) != -1)
                {
                    host = host.substring(off + 1);

                    int dot = comps[2].indexOf('.');
                    try
                    {
                        String Smajor = comps[2].substring(0, dot).toString();
                        String Sminor = comps[2].substring(dot + 1, off)
                                .toString();
                        major = Short.parseShort(Smajor);
                        minor = Short.parseShort(Sminor);
                    }
                    catch (NumberFormatException e)
                    {
                        throw new BAD_PARAM("invalid protocol");
                    }
                }
            }

            String s = "2809";
            String s2 = comps[3];
            int slashpos = s2.indexOf('/');

            // A slash is required after the port; an empty port before the slash keeps 2809.
            if (slashpos == -1)
                throw new BAD_PARAM("invalid url");

            if (slashpos != 0)
                s = s2.substring(0, slashpos);

            String key = s2.substring(slashpos + 1);

            byte[] b = new byte[key.length()];
            for (int i = 0; i < key.length(); i++)
                b[i] = (byte) key.charAt(i);

            try
            {
                port = Short.parseShort(s);
            }
            catch (NumberFormatException e)
            {
                throw new BAD_PARAM("cannot parse port number");
            }

            String sHost = host.toString();
            Version iiopversion = new Version((byte) major, (byte) minor);
            ProfileBody_1_1 body = new ProfileBody_1_1(iiopversion, sHost,
                    port, b, new TaggedComponent[0]);
            CdrOutputStream out = new CdrOutputStream();

            out.__writeEndian();
            ProfileBody_1_1Helper.write(out, body);

            TaggedProfile prof = new TaggedProfile(0, out.__getByteArray());

            this.ior = new IOR();
            ior.type_id = "IDL:omg.org/CORBA/Object:1.0";
            ior.profiles = new TaggedProfile[1];
            ior.profiles[0] = prof;
        }
        else
        {
            throw new BAD_PARAM("invalid url");
        }
    }

    private void parseCORBANAME(String url)
    {
        if (!(url.startsWith("corbaname:")))
            throw new BAD_PARAM("invalid url");
        // The part before '#' is a corbaloc address list and the part after it is the name. With
        // no slash in the address, the key NameService is added, so "corbaname::h#a/b" resolves
        // "a/b" in corbaloc::h/NameService.
        int hash = url.indexOf('#');
        String loc;
        String name = "";

        if (hash == -1)
            loc = url.substring("corbaname:".length());
        else
        {
            loc = url.substring("corbaname:".length(), hash);
            name = url.substring(hash + 1);
        }

        if (loc.indexOf('/') == -1)
            loc += "/NameService";

        NamingContext ctx = NamingContextHelper.narrow(orb
                .string_to_object("corbaloc:" + loc));
        String s2;
        try
        {
            // The name is URL-decoded as ISO-8859-1 before splitting, so '+' becomes a space and
            // an escaped slash also acts as a separator.
            s2 = URLDecoder.decode(name,"iso-8859-1");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new INTERNAL("unknown encoding iso-8859-1");
        }

        String[] names = com.obnefen.util.StringUtil.split(s2, '/');
        NameComponent[] comps = new NameComponent[names.length];

        for (int i = 0; i < names.length; i++)
            comps[i] = new NameComponent(names[i], "");

        // NotFound maps to OBJECT_NOT_EXIST, system exceptions pass through unchanged, and any
        // other failure, including a failed cast, becomes BAD_PARAM.
        try
        {
            ior = ((ObjectDelegate) ((ObjectImpl) ctx.resolve(comps))._get_delegate())
                    .__ior();
        }
        catch (NotFound e)
        {
            throw new OBJECT_NOT_EXIST(url);
        }
        catch (SystemException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new BAD_PARAM(e.getMessage());
        }
    }

    /**
     * Splits on colons into protocol, host and "port#name", then builds the NameService corbaloc
     * from those parts; an empty protocol means iiop, and the '#' is required.
     */
    private void parseCORBANAMEold(String url)
    {
        String[] comps = com.obnefen.util.StringUtil.split(url, ':');

        if (!comps[0].equals("corbaname"))
            throw new BAD_PARAM("invalid url");

        String protocol = comps[1];
        String host = comps[2];
        String rest = comps[3];

        if ("".equals(protocol))
            protocol = "iiop";

        if (!protocol.equals("iiop"))
            throw new BAD_PARAM("unsupported protocol \"" + protocol + "\"");

        int i = rest.indexOf('#');
        if (i == -1)
            throw new BAD_PARAM("missing # in corbaname");

        String port = rest.substring(0, i);
        String name = rest.substring(i + 1);

        NamingContext ctx = NamingContextHelper.narrow(orb
                .string_to_object("corbaloc:" + protocol + ":" + host + ":"
                        + port + "/NameService"));

        String[] names = com.obnefen.util.StringUtil.split(name, '/');
        NameComponent[] comps2 = new NameComponent[names.length];

        for (i = 0; i < names.length; i++)
            comps2[i] = new NameComponent(names[i], "");

        try
        {
            ior = ((ObjectDelegate) ((ObjectImpl) ctx.resolve(comps2))._get_delegate())
                    .__ior();
        }
        catch (NotFound e)
        {
            throw new OBJECT_NOT_EXIST(url);
        }
        catch (SystemException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new BAD_PARAM(e.getMessage());
        }
    }

    /**
     * The logger is created when the class loads, before the constructor's debug check can run.
     */
    static
    {
        log = Category.getInstance(CorbaUrlResolver.class);
    }
}
