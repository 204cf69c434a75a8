package com.obnefen.eas.domainmanager.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the start scripts of a domain's servers into the domain's bin directory: one script
 * per server, which starts it with <code>obnefen server start</code> on the product's install,
 * and for a domain with clusters one more that starts all of them.
 */
public abstract class f {

	protected String[] serverNames = new String[0];
	protected File domainDir;
	protected String domainName;
	protected File scriptDir;
	protected File installDir;
	protected boolean clusterDomain = false;

	public void setServerNames(String[] serverNames) {
		this.serverNames = serverNames;
	}

	public void setDomainDir(File domainDir) {
		this.domainDir = domainDir;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setScriptDir(File scriptDir) {
		this.scriptDir = scriptDir;
	}

	public void setInstallDir(File installDir) {
		this.installDir = installDir;
	}

	public void setClusterDomain(boolean clusterDomain) {
		this.clusterDomain = clusterDomain;
	}

	public void generateScripts() throws IOException {
		scriptDir.mkdirs();
		for (int i = 0; i < serverNames.length; i++) {
			File script = getServerScript(scriptDir, serverNames[i]);
			write(script, getServerScriptText(serverNames[i]));
		}
		if (clusterDomain) {
			write(getDomainScript(scriptDir), getDomainScriptText());
		}
	}

	/** The start script of the server in dir. */
	public abstract File getServerScript(File dir, String serverName);

	/** The script that starts every server of a domain with clusters. */
	public abstract File getDomainScript(File dir);

	protected abstract String getServerScriptText(String serverName);

	protected abstract String getDomainScriptText();

	protected void write(File script, String text) throws IOException {
		PrintWriter out = new PrintWriter(new FileWriter(script));
		try {
			out.print(text);
		} finally {
			out.close();
		}
		if (out.checkError()) {
			throw new IOException("Could not write " + script.getAbsolutePath());
		}
		script.setExecutable(true, false);
	}
}
