package com.obnefen.eas.log;

import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;

import java.io.File;

import org.apache.log4j.Category;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Kernlet that configures log4j for the server from
 * &lt;domain&gt;/config/&lt;server&gt;/log4j-server.xml, the file domain create
 * copies for each server.
 */
public class Log4jKernlet extends AbstractEASKernlet {

	static final Category log = Category.getInstance(Log4jKernlet.class);

	protected File configFile;

	public Log4jKernlet() {
		super();

		setName("Log4jKernlet");
		setRunLevel(-3);
	}

	protected void doConfigure() {
		File serverConfigDir = new File(new File(Util.getDomainDir(), "config"), Util.getServerName());
		configFile = new File(serverConfigDir, "log4j-server.xml");
	}

	/**
	 * Without the file the configuration the server started with stays.
	 */
	protected void doInit() {
		if (!configFile.isFile()) {
			log.warn("Log4j configuration not found: " + configFile);
			return;
		}

		DOMConfigurator.configure(configFile.getPath());
		log.info("Log4j configured from " + configFile);
	}
}
