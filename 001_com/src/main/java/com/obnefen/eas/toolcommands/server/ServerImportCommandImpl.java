/*
 * Replaces one server's stored configuration with the contents of a preferences export file.
 * execute sets the system preferences root to the systemPrefs folder and opens the file. Only when
 * both com.obnefen.eas/domains/<domain> and its servers/<server> node already exist does it delete
 * that server node and import the file; otherwise it logs which node is missing and leaves the
 * tree as it was.
 */
package com.obnefen.eas.toolcommands.server;

import com.obnefen.eas.api.l.rb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.eas.util.prefs.d;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ServerImportCommandImpl extends AbstractToolCommand
        implements rb {
    protected String server;
    protected String file;

    public void execute()
            throws Exception {
        d.setSystemRootDir(new File(Util.getPreferencesDir(), "systemPrefs"));

        // The file is opened before any node checks, so a missing file fails the command even when
        // the domain or server is unknown.
        InputStream in = new BufferedInputStream(new FileInputStream(getFile()));
        try {
            com.obnefen.eas.util.prefs.b domainsRoot = c.systemRoot().node("com.obnefen.eas/domains");

            if (domainsRoot.nodeExists(this.domainName)) {
                com.obnefen.eas.util.prefs.b domainNode = domainsRoot.node(this.domainName);
                com.obnefen.eas.util.prefs.b serverContainer = domainNode.node("servers");
                if (serverContainer.nodeExists(this.serverName)) {
                    com.obnefen.eas.util.prefs.b serverConfig = serverContainer.node(this.serverName);

                    // The old subtree is removed first so keys left out of the file do not survive
                    // the import; if importPreferences then throws, the server node stays removed.
                    serverConfig.removeNode();
                    c.importPreferences(in);
                } else {
                    commandLog.error(new StringBuffer().append("No configuration for server=").append(this.serverName).append(" in domain=").append(this.domainName).toString());
                }
            } else {
                commandLog.error(new StringBuffer().append("No configuration for domain=").append(this.domainName).toString());
            }
        } finally {
            // The stream is closed whether or not the import ran, and any error from closing is
            // ignored.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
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
