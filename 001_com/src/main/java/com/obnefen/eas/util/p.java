package com.obnefen.eas.util;

import java.io.File;
import java.io.StringReader;

import org.apache.log4j.Category;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves the DTDs of the deployment descriptors and configuration files to the copies in the
 * installation's lib/dtd directory, so documents are parsed without network access. A known DTD
 * whose copy is missing resolves to an empty one; other entities are left to the parser.
 */
public class p implements EntityResolver
{
    static final Category log = Category.getInstance(p.class);

    /**
     * DTD file names (the end of a system id) and the Util file keys of their local copies.
     */
    static final String[][] DTDS = {
        { "application_1_2.dtd", Util.FILE_APPLICATION_1_2_DTD },
        { "ejb-jar_2_0.dtd", Util.FILE_EJB_JAR_2_0_DTD },
        { "ejb-jar_1_1.dtd", Util.FILE_EJB_JAR_1_1_DTD },
        { "web-app_2_2.dtd", Util.FILE_WEB_APP_2_2_DTD },
        { "web-app_2_3.dtd", Util.FILE_WEB_APP_2_3_DTD },
        { "obnefen-ejb-jar_1_0.dtd", Util.FILE_OBNEFEN_EJB_JAR_1_0_DTD },
        { "jdbc-pool.dtd", Util.FILE_OBNEFEN_JDBCPOOL_1_0_DTD },
        { "jms-config.dtd", Util.FILE_OBNEFEN_JMSCONFIG_1_0_DTD },
        { "kernel-modules.dtd", Util.FILE_OBNEFEN_KERNEL_1_0_DTD },
    };

    public InputSource resolveEntity(String publicId, String systemId)
    {
        if (systemId == null)
            return null;
        for (int i = 0; i < DTDS.length; i++)
        {
            if (systemId.endsWith(DTDS[i][0]))
            {
                File local = null;
                try
                {
                    local = Util.getFile(DTDS[i][1]);
                }
                catch (RuntimeException noInstallDir)
                {
                    log.debug("No local copy of " + systemId + ": " + noInstallDir);
                }
                if (local != null && local.isFile())
                {
                    InputSource source = new InputSource(local.toURI().toString());
                    source.setPublicId(publicId);
                    return source;
                }
                if (log.isDebugEnabled())
                    log.debug("DTD " + systemId + " not installed; resolved to an empty DTD");
                InputSource empty = new InputSource(new StringReader(""));
                empty.setSystemId(systemId);
                return empty;
            }
        }
        return null;
    }
}
