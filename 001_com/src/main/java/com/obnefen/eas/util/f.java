package com.obnefen.eas.util;

import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;

/**
 * Reaches the preferences the domain manager keeps for a domain under
 * <code>com.obnefen.eas/domains/&lt;domain&gt;</code>.
 */
public class f
{
    /**
     * The domain's own node, holding its "domainType" and its "servers" and "clusters" nodes.
     */
    public static b getDomainPreferences(String domainName)
    {
        return c.systemRoot().node("com.obnefen.eas/domains/" + domainName);
    }

    /**
     * The domain's "clusters" node; each child is a cluster whose "systemContainerName" names
     * the system it spans.
     */
    public static b getClustersPreferences(String domainName)
    {
        return getDomainPreferences(domainName).node("clusters");
    }

    /**
     * One of the {@link Domain} constants, as {@link Domain#getDomainType()} reads it.
     */
    public static String getDomainType()
    {
        return Domain.getDomainType();
    }
}
