/*
 * Builds a tool's manual page in four steps. It creates the tool class reflectively, lets the tool
 * define its global options, options and arguments, and then writes the NAME, SYNOPSIS and OPTIONS
 * sections. A DESCRIPTION section follows only when documentation is found. Sub-commands (d)
 * supply a full syntax line, while other tools show only their short class name. Documentation
 * returned by the tool itself takes priority over the .man resource.
 */
package com.obnefen.eas.cmdlinedrivers;

import com.obnefen.eas.util.ConfigOption;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Prints the manual page of a tool: its name and description, its synopsis with every option,
 * and the tool's documentation, read from the resource <code>&lt;ToolClass&gt;.man</code> beside
 * the class when there is one.
 */
public class c {

	protected String toolClassName;
	protected boolean requiresManagementEJB;

	static String newline = System.getProperty("line.separator");

	public c(String toolClassName, boolean requiresManagementEJB) {
		this.toolClassName = toolClassName;
		this.requiresManagementEJB = requiresManagementEJB;
	}

	public void printManPage() {
		System.out.println(getManPage());
	}

	public String getManPage() {
		AbstractToolCommand tool;
		try {
			// Needs a public no-argument constructor; any failure to load or create the tool
			// yields a one-line "No manual entry" text instead of an exception.
			tool = (AbstractToolCommand) Class.forName(toolClassName).newInstance();
		} catch (Exception ex) {
			return "No manual entry for " + toolClassName;
		}

		// These define calls must run before getOptions and getSyntax, which read what they
		// register.
		tool.defineGlobalOptions();
		tool.defineOptions();
		tool.defineArguments();

		StringBuffer page = new StringBuffer();
		page.append("NAME").append(newline);
		page.append("    ").append(shortName());
		if (tool.getDescription() != null) {
			page.append(" - ").append(tool.getDescription());
		}
		page.append(newline).append(newline);

		page.append("SYNOPSIS").append(newline);
		if (tool instanceof d) {
			page.append("    ").append(((d) tool).getSyntax()).append(newline);
		} else {
			page.append("    ").append(shortName()).append(newline);
		}
		page.append(newline);

		page.append("OPTIONS").append(newline);
		ConfigOption[] opts = tool.getOptions();
		for (int i = 0; i < opts.length; i++) {
			// Options appear in getOptions order, and the indented line under each one is its
			// getDefaultValue text; an option with none gets no second line.
			page.append("    -").append(opts[i].getName());
			if (opts[i].getParamDescription() != null) {
				page.append(" ").append(opts[i].getParamDescription());
			}
			page.append(newline);
			if (opts[i].getDefaultValue() != null) {
				page.append("        ").append(opts[i].getDefaultValue()).append(newline);
			}
		}

		if (requiresManagementEJB) {
			page.append(newline);
			page.append("    The command runs through the management EJB of the server; -username and")
				.append(newline);
			page.append("    -password give the principal it runs as.").append(newline);
		}

		String documentation = tool.getDocumentation();
		if (documentation == null) {
			documentation = readResource();
		}
		if (documentation != null) {
			page.append(newline).append("DESCRIPTION").append(newline);
			page.append(documentation).append(newline);
		}

		return page.toString();
	}

	/**
	 * Example: com.x.ServerTool gives ServerTool; a name without a dot is returned whole.
	 */
	protected String shortName() {
		int dot = toolClassName.lastIndexOf('.');
		return dot == -1 ? toolClassName : toolClassName.substring(dot + 1);
	}

	protected String readResource() {
		// Example: a.b.Tool maps to /a/b/Tool.man, which is resolved from the classpath root
		// because of the leading slash.
		String resource = "/" + toolClassName.replace('.', '/') + ".man";
		InputStream in = c.class.getResourceAsStream(resource);
		if (in == null) {
			return null;
		}

		StringBuffer text = new StringBuffer();
		try {
			// Reads with the platform default charset and rejoins the lines with the system line
			// separator.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append(newline);
			}
		} catch (IOException ex) {
			// A read error discards the partial text, so the page gets no DESCRIPTION section.
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException ignore) {
			}
		}
		return text.toString();
	}
}
