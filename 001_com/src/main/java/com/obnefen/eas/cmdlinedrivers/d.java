package com.obnefen.eas.cmdlinedrivers;

import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;

import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.j2ee.ManagementHome;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Base for the sub-commands of a {@link ToolGroup}, e.g. <code>server start</code>. Subclasses
 * define their options and arguments and receive in parseArguments only the trailing arguments
 * that defineArguments declared.
 */
public abstract class d extends AbstractToolCommand {

	/**
	 * Set by client commands, whose arguments run on past the declared ones; they get every word
	 * after the options instead.
	 */
	protected boolean clientCommand = false;

	protected ToolGroup parentGroup;

	static String newline = System.getProperty("line.separator");

	public void setParentGroup(ToolGroup parentGroup) {
		this.parentGroup = parentGroup;
	}

	public ToolGroup getParentGroup() {
		return parentGroup;
	}

	/**
	 * Runs the management command. A command that needs the management EJB gets one looked up
	 * under <code>obnefen.mejb</code> (default <code>ejb/mgmt/MEJB</code>) unless it was handed
	 * one already; the host option has then set <code>obnefen.server.host</code> for the lookup.
	 */
	protected void executeCommand(MBeanServer mBeanServer) throws Exception {
		com.obnefen.eas.api.l.b command = getManagementCommand();
		if (command == null) {
			return;
		}
		if (command.requiresManagementEJB() && command.getManagementEJB() == null) {
			Object obj = new InitialContext().lookup(System.getProperty("obnefen.mejb", "ejb/mgmt/MEJB"));
			ManagementHome home = (ManagementHome) PortableRemoteObject.narrow(obj, ManagementHome.class);
			command.setManagementEJB(home.create());
		}
		command.execute();
	}

	protected void addArgument(i argument) {
		arguments.add(argument);
	}

	/**
	 * Returns one line: the name, each option in brackets and each argument, as in
	 * <code>undeploy [-help] [-host &lt;hostname[:port]&gt;] &lt;system-name&gt; &lt;app-name&gt;</code>.
	 */
	public String getSyntax() {
		StringBuffer syntax = new StringBuffer();
		syntax.append(getName());

		ConfigOption[] opts = getOptions();
		for (int j = 0; j < opts.length; j++) {
			syntax.append(" [-").append(opts[j].getName());
			if (opts[j].getParamDescription() != null) {
				if (opts[j].isParamOptional()) {
					syntax.append(" [").append(opts[j].getParamDescription()).append("]");
				} else {
					syntax.append(" ").append(opts[j].getParamDescription());
				}
			}
			syntax.append("]");
		}

		Iterator iter = arguments.iterator();
		while (iter.hasNext()) {
			syntax.append(" ").append(iter.next());
		}

		return syntax.toString();
	}

	/**
	 * Returns the syntax line prefixed by the command and group names, followed by the options
	 * that carry a help text.
	 */
	public String getSynopsis() {
		StringBuffer synopsis = new StringBuffer();
		synopsis.append("Usage: obnefen ");
		if (parentGroup != null && parentGroup.getName() != null) {
			synopsis.append(parentGroup.getName()).append(" ");
		}
		synopsis.append(getSyntax()).append(newline);

		if (getDescription() != null) {
			synopsis.append(newline).append(getDescription()).append(newline);
		}

		ConfigOption[] opts = getOptions();
		boolean header = false;
		for (int j = 0; j < opts.length; j++) {
			if (opts[j].getDefaultValue() == null) {
				continue;
			}
			if (!header) {
				synopsis.append(newline).append("Options:").append(newline);
				header = true;
			}
			synopsis.append("  -").append(opts[j].getName());
			if (opts[j].getParamDescription() != null) {
				synopsis.append(" ").append(opts[j].getParamDescription());
			}
			synopsis.append(": ").append(opts[j].getDefaultValue()).append(newline);
		}

		return synopsis.toString();
	}

	/**
	 * Checks that the declared arguments are present and hands them to parseArguments; a missing
	 * argument is logged as an error, the help page is printed and the command is not run.
	 */
	protected void internalParseArguments(String[] args) {
		if (clientCommand) {
			String[] clientArgs = getClientArguments(args);
			if (clientArgs.length < arguments.size()) {
				missingArguments();
				return;
			}
			parseArguments(clientArgs);
			return;
		}

		if (args.length - optionLength < arguments.size()) {
			missingArguments();
			return;
		}

		parseArguments(getArguments(args));
	}

	private void missingArguments() {
		StringBuffer names = new StringBuffer();
		Iterator iter = arguments.iterator();
		while (iter.hasNext()) {
			names.append(" ").append(iter.next());
		}
		log.error(new StringBuffer("Missing arguments, expected:").append(names).toString());
		printHelpPage();
		setValidCommand(false);
	}
}
