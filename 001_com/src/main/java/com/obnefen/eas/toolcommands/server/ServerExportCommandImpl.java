/*
 * Writes one server's stored configuration as a preferences subtree, either to a named file or to
 * standard output. execute copies the server field into the inherited serverName, points the
 * system preferences root at the systemPrefs folder under the preferences directory, and walks
 * com.obnefen.eas/domains/<domain>/servers/<server>. A missing domain or server node is logged as
 * an error, not thrown; only a null domain name throws.
 */
package com.obnefen.eas.toolcommands.server;

import com.obnefen.eas.api.l.qb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.eas.util.prefs.d;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ServerExportCommandImpl extends AbstractToolCommand
        implements qb {
    protected String server;
    protected String file;

    public void execute()
            throws Exception {
        // The node lookups below use serverName, not server, so this copy has to come first.
        setServerName(this.server);

        // Done before systemRoot() is first used below.
        d.setSystemRootDir(new File(Util.getPreferencesDir(), "systemPrefs"));

        OutputStream out = System.out;

        // A null or empty file name keeps output on System.out; any other name is opened with
        // FileOutputStream, which creates or truncates the file.
        if ((getFile() != null) && (getFile().length() > 0)) {
            out = new BufferedOutputStream(new FileOutputStream(getFile()));
        }
        try
        {
            com.obnefen.eas.util.prefs.b domainsRoot =
                    c.systemRoot().node("com.obnefen.eas/domains");

            String domainNamespace = getDomainName();
            // Only null is rejected here; an empty domain name still goes on to the nodeExists
            // check.
            if (domainNamespace == null) {
                throw new IllegalArgumentException(
                        "Cannot extract server config. Domain name unknown");
            }
            if (domainsRoot.nodeExists(domainNamespace)) {
                com.obnefen.eas.util.prefs.b domainNode = domainsRoot.node(domainNamespace);
                com.obnefen.eas.util.prefs.b serverContainer = domainNode.node("servers");


                if (serverContainer.nodeExists(this.serverName)) {
                    com.obnefen.eas.util.prefs.b serverConfig = serverContainer.node(this.serverName);

                    serverConfig.exportSubtree(out);
                } else {
                    this.commandLog
                            .error(new StringBuffer().append("No configuration for server=").append(this.serverName).append(" in domain=").append(domainNamespace).toString());
                }
                // Returning here limits the domain error below to the case where the domain node
                // is absent.
                return;
            }

            this.commandLog
                    .error(new StringBuffer().append("No configuration for domain=").append(domainNamespace).toString());
        }
        finally
        {
            // System.out is never closed, and an exception from closing the file is swallowed so
            // it cannot replace one thrown in the try block.
            if ((out != null) && (out != System.out)) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean validate() {
        if ((getServer() == null) || (getServer().length() == 0)) {
            this.commandLog.error("Server name not specified");
            return false;
        }

        return true;
    }

    public String getFile() {
        return this.file;
    }

    public String getServer() {
        return this.server;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public boolean requiresManagementEJB() {
        return false;
    }
}
