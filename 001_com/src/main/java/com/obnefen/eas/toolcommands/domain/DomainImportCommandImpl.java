/*
 * Replaces an existing domain's stored configuration with the contents of a preferences file.
 * execute points the system preference root at "systemPrefs" under the preferences directory and
 * opens the input file. If the domain already has a node under "com.obnefen.eas/domains", execute
 * removes that node and imports the file. Otherwise it logs an error and imports nothing. validate
 * requires a domain name and a file name but does not check that the file exists.
 */
package com.obnefen.eas.toolcommands.domain;

import com.obnefen.eas.api.l.w;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.eas.util.prefs.d;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class DomainImportCommandImpl extends AbstractToolCommand
        implements w {
  protected String domain;
  protected String file;

  public void execute()
          throws Exception {
    d.setSystemRootDir(new File(Util.getPreferencesDir(), "systemPrefs"));
    // Opened before the try block, so a missing file throws from execute before any preference is
    // read or removed.
    InputStream fis = new BufferedInputStream(new FileInputStream(getFile()));
    try {
      com.obnefen.eas.util.prefs.b domainPrefRoot = c.systemRoot().node("com.obnefen.eas/domains");

      if (domainPrefRoot.nodeExists(getDomain())) {
        // Drop the existing configuration before importing the replacement
        com.obnefen.eas.util.prefs.b domainNode = domainPrefRoot.node(getDomain());
        domainNode.removeNode();
        // The nodes written here are those named inside the imported data. The domain name only
        // decides whether the import runs and which node is removed first.
        c.importPreferences(fis);
      } else {
        this.commandLog.error(new StringBuffer().append("No configuration for domain=").append(getDomain()).toString());
      }
    } finally {
      // The stream is closed on both branches, including when the domain is missing and nothing
      // was read.
      try {
        if (fis != null)
          fis.close();
      } catch (Exception localException) {
      }
    }
  }

  public boolean validate() {
    if ((getDomain() == null) || (getDomain().length() == 0)) {
      this.commandLog.error("Domain name not specified");
      return false;
    }

    if ((getFile() == null) || (getFile().length() == 0)) {
      this.commandLog.error("Input file not specified");
      return false;
    }

    return true;
  }

  public boolean requiresManagementEJB() {
    return false;
  }

  public String getDomain() {
    return this.domain;
  }

  public String getFile() {
    return this.file;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public void setFile(String file) {
    this.file = file;
  }
}
