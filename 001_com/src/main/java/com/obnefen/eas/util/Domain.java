package com.obnefen.eas.util;

import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;

import org.apache.log4j.Category;

/**
 * The kind of domain this server belongs to, as the domain manager recorded it in the domain's
 * preferences.
 */
public class Domain
{
    static final Category log = Category.getInstance(Domain.class);

    public static final String SINGLE_SERVER = "Domain with single server";
    public static final String WITH_SERVERS = "Domain with servers";
    public static final String WITH_CLUSTERS = "Domain with clusters";

    /**
     * Returns one of the constants above (so it may be compared with ==): clusters when the
     * domain is marked so, otherwise servers or single server by the number of servers in it.
     */
    public static String getDomainType()
    {
        try
        {
            b domainPrefs = c.systemRoot().node("com.obnefen.eas/domains/" + Util.getDomainName());
            if (WITH_CLUSTERS.equals(domainPrefs.get("domainType", null)))
                return WITH_CLUSTERS;
            String[] servers = domainPrefs.node("servers").childrenNames();
            return servers.length > 1 ? WITH_SERVERS : SINGLE_SERVER;
        }
        catch (Exception e)
        {
            log.warn("Unable to read the domain type, assuming a single server domain", e);
            return SINGLE_SERVER;
        }
    }
}
