/*
 * Supplies Windows cmd script names and texts to f.generateScripts, with CRLF line ends.
 */
package com.obnefen.eas.domainmanager.a;

import java.io.File;

/**
 * Start scripts for Windows: <code>bin\&lt;server&gt;.cmd</code> and, for a domain with
 * clusters, <code>bin\startDomain.cmd</code>.
 */
public class l extends f {

	static final String NL = "\r\n";

	public File getServerScript(File dir, String serverName) {
		return new File(dir, serverName + ".cmd");
	}

	public File getDomainScript(File dir) {
		return new File(dir, "startDomain.cmd");
	}

	protected String getServerScriptText(String serverName) {
		StringBuffer text = new StringBuffer();
		text.append("@echo off").append(NL);
		text.append("rem Starts server ").append(serverName).append(" of domain ").append(domainName).append(".").append(NL);
		// An OBNEFEN_HOME from the environment wins; the install path written here is used only
		// when it is empty or unset.
		text.append("if \"%OBNEFEN_HOME%\"==\"\" set OBNEFEN_HOME=").append(installDir.getAbsolutePath()).append(NL);
		// Each -D argument holding a path is quoted whole, so a path with spaces stays one
		// argument.
		text.append("java %JAVA_OPTS% \"-Dobnefen.install.dir=%OBNEFEN_HOME%\"");
		text.append(" -Dobnefen.domain.name=").append(domainName);
		text.append(" \"-Dobnefen.domain.dir=").append(domainDir.getAbsolutePath()).append("\"");
		text.append(" -Dobnefen.server.name=").append(serverName);
		// %* forwards every argument given to the script.
		text.append(" -cp \"%OBNEFEN_HOME%\\lib\\*\" com.obnefen.eas.cmdlinedrivers.Main server start %*").append(NL);
		return text.toString();
	}

	protected String getDomainScriptText() {
		StringBuffer text = new StringBuffer();
		text.append("@echo off").append(NL);
		text.append("rem Starts every server of domain ").append(domainName).append(", each in its own window.").append(NL);
		for (int i = 0; i < serverNames.length; i++) {
			// start takes its first quoted argument as the window title, here the server name.
			// %~dp0 is the script's drive and directory with a trailing backslash, so server a1
			// gives "%~dp0a1.cmd". start does not wait, so the domain script returns once the
			// windows are opened.
			text.append("start \"").append(serverNames[i]).append("\" \"%~dp0").append(serverNames[i]).append(".cmd\" %*").append(NL);
		}
		return text.toString();
	}
}
