/*
 * Supplies Unix shell script names and texts to f.generateScripts; RemoveDomainCommand uses the
 * same names to find a server's script and delete it.
 */
package com.obnefen.eas.domainmanager.a;

import java.io.File;

/**
 * Start scripts for Unix shells: <code>bin/&lt;server&gt;.sh</code> and, for a domain with
 * clusters, <code>bin/startDomain.sh</code>.
 */
public class k extends f {

	static final String NL = "\n";

	public File getServerScript(File dir, String serverName) {
		return new File(dir, serverName + ".sh");
	}

	public File getDomainScript(File dir) {
		return new File(dir, "startDomain.sh");
	}

	protected String getServerScriptText(String serverName) {
		StringBuffer text = new StringBuffer();
		text.append("#!/bin/sh").append(NL);
		text.append("# Starts server ").append(serverName).append(" of domain ").append(domainName).append(".").append(NL);
		// The ${OBNEFEN_HOME:-...} form keeps an OBNEFEN_HOME that is set and non-empty in the
		// environment, and otherwise falls back to the install path known when the script was
		// written.
		text.append("OBNEFEN_HOME=\"${OBNEFEN_HOME:-").append(installDir.getAbsolutePath()).append("}\"").append(NL);
		// exec replaces the shell with java, so signals sent to the script's process reach the
		// server.
		text.append("exec java $JAVA_OPTS -Dobnefen.install.dir=\"$OBNEFEN_HOME\"");
		text.append(" -Dobnefen.domain.name=").append(domainName);
		text.append(" -Dobnefen.domain.dir=\"").append(domainDir.getAbsolutePath()).append("\"");
		text.append(" -Dobnefen.server.name=").append(serverName);
		text.append(" -cp \"$OBNEFEN_HOME/lib/*\" com.obnefen.eas.cmdlinedrivers.Main server start \"$@\"").append(NL);
		return text.toString();
	}

	protected String getDomainScriptText() {
		StringBuffer text = new StringBuffer();
		text.append("#!/bin/sh").append(NL);
		text.append("# Starts every server of domain ").append(domainName).append(" in the background.").append(NL);
		// BIN is the script's own directory, so the server scripts are found from any working
		// directory. Each one runs in the background with &, and wait blocks until all have
		// exited.
		text.append("BIN=\"$(dirname \"$0\")\"").append(NL);
		for (int i = 0; i < serverNames.length; i++) {
			text.append("\"$BIN/").append(serverNames[i]).append(".sh\" \"$@\" &").append(NL);
		}
		text.append("wait").append(NL);
		return text.toString();
	}
}
