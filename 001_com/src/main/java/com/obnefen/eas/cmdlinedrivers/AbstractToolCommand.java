/*
 * Runs the shared life cycle of a command-line tool command. execute registers global and subclass
 * options, handles help and man requests, and parses the remaining options and positional
 * arguments through overridable hooks. It then validates and runs the command and lets subclasses
 * handle its output. Parsed state lives in instance fields (options, logConf, help, man,
 * optionLength, validCommand) that the hooks read and write. Logging goes through a static log4j
 * category that initLog4j sets. The optional object from getManagementCommand receives domain,
 * host, server and credential values and decides, through validate, whether executeCommand runs.
 */
package com.obnefen.eas.cmdlinedrivers;

import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.h;
import com.obnefen.util.OptionParser;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public abstract class AbstractToolCommand implements h {
	/**
	 * Static, so every command shares it and the last initLog4j call decides its category. It is
	 * null until then, and the warnings logged during option parsing need it set.
	 */
	protected static Category log = null;

	/**
	 * Holds -log values in category:level form; parseCommonOptions applies them to log4j after its
	 * parsing loop.
	 */
	protected List logConf = new ArrayList();

	/**
	 * Keyed by long name, so registering a second option with the same name replaces the first.
	 */
	protected Map options = new HashMap();
	/**
	 * Only the size of this list is used here: it is the count of positional arguments taken from
	 * the end of the command line.
	 */
	protected List arguments = new ArrayList();

	protected boolean help = false;
	protected boolean man = false;

	protected String name;

	/**
	 * When a subclass clears this during argument parsing, execute returns before validation,
	 * execution and output handling.
	 */
	protected boolean validCommand = true;

	protected PrintWriter stdOut;
	protected PrintWriter stdErr;

	protected OptionParser getopt;
	/**
	 * Counts the command-line tokens consumed by parseCommonOptions, one per option plus one per
	 * option argument; getClientArguments skips this many leading tokens.
	 */
	protected int optionLength;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setStdOut(PrintWriter stdOut) {
		this.stdOut = stdOut;
	}

	public PrintWriter getStdOut() {
		return stdOut;
	}

	public void setStdErr(PrintWriter stdErr) {
		this.stdErr = stdErr;
	}

	public PrintWriter getStdErr() {
		return stdErr;
	}

	/**
	 * Username and password options are registered only when getManagementCommand returns non-null
	 * and its requiresManagementEJB is true. The -host, -server and -log letters handled in
	 * parseCommonOptions are added only through addHostOption, addServerOption and addLogOption,
	 * because the parser's short-option string is built from this map.
	 */
	protected void defineGlobalOptions() {
		addOption(new ConfigOption("man", 0, 'm', null,
				"Gives a detailed description of the command"));
		addOption(new ConfigOption("help", 0, 'h', null,
				"Prints this screen"));
		addOption(new ConfigOption("vmargs", 1, 'f',
				"<Java VM argument>", null));
		addOption(new ConfigOption("define", 1, 'D', "<key=value>", null));
		addOption(new ConfigOption("domain", 1, 'd', "<domain-name>",
				"Defaults to the current domain"));
		addOption(new ConfigOption("debug", 0, 'e', null, null));

		com.obnefen.eas.api.l.b managementCommand = getManagementCommand();
		if (managementCommand != null
				&& managementCommand.requiresManagementEJB()) {
			addUsernameOption();
			addPasswordOption();
		}
	}

	/**
	 * May return null, as Main's top-level group does; execute then skips the logger setup and
	 * validation and calls executeCommand directly.
	 */
	protected abstract com.obnefen.eas.api.l.b getManagementCommand();

	public void execute(String[] args, MBeanServer mBeanServer) throws Exception {

		// Reset so that getClientArguments counts only the tokens parsed in this run.
		this.optionLength = 0;

		/* Set up logging for the cmd */
		if (getManagementCommand()!=null) getManagementCommand().setManagementCommandLog(new com.obnefen.eas.util.CategoryLogger(log));

		/* Register global options (valid on all tool level) */
		defineGlobalOptions();

		/* Let sub-classes define their options */
		defineOptions();

		/* Allow sub-classes to define arguments */
		defineArguments();

		/* If the command is a group command and the args[0] is -help or -man */
		if (this instanceof ToolGroup) {
			// Group commands look only at the first token, and an empty command line shows help;
			// both the help and the man spellings print the short help page.
			if (args.length == 0 || args[0].equalsIgnoreCase("-help")
					|| args[0].equalsIgnoreCase("-h")) {
				printHelpPage();
				return;
			} else if (args[0].equalsIgnoreCase("-man")
					|| args[0].equalsIgnoreCase("-m")) {
				printHelpPage();
				return;
			}
		} else {
			// Non-group commands parse the common options first. If -man was seen, the man page is
			// printed and execution stops; otherwise the help page is printed when -help was seen.
			if (parseCommonOptions(args)) {
				if (man) {
					printManPage();
				} else {
					printHelpPage();
				}

				return;
			}
		}

		parseOptions(args);

		/*
		 * Lets potential sub-classes process globals and other arguments
		 */
		if (getopt != null) {
			// getopt is never assigned in this class, so leftover tokens are handled only when a
			// subclass has set it, for example in parseOptions.
			processOtherArguments(getopt.getOtherArguments());
		}

		/*
		 * Do the arguments check
		 */
		if (this instanceof ToolGroup) {
			parseArguments(args);
		} else {
			internalParseArguments(args);
		}

		/*
		 * Stop here if the command is not valid
		 */
		if (!isValidCommand()) {
			return;
		}

		/*
		 * Validate the management command, if any, before executing.
		 */
		if (getManagementCommand() != null) {
			preValidate();
			// executeCommand runs only when validate returns true, but handleCommandOutput is
			// still called either way.
			if (getManagementCommand().validate()) {
				executeCommand(mBeanServer);
			}
		} else {
			executeCommand(mBeanServer);
		}

		/*
		 * Let sub-classes do something with the received objects into the
		 * command context.
		 */

		handleCommandOutput();
	}

	/**
	 * Hook called just before validate, and only when getManagementCommand returns non-null.
	 */
	protected void preValidate() {
	}

	/**
	 * Logs one warning per leftover token and lets execution continue.
	 */
	protected void processOtherArguments(String[] args) {
		for (int i = 0; i < args.length; i++) {
			log.warn(new StringBuffer("Unrecognized token: ").append(args[i]).toString());
		}
	}

	protected void printHelpPage() {
		System.out.println("-----");
		System.out.println(getSynopsis());
		System.out.println("-----");
	}

	/**
	 * Calls requiresManagementEJB on the result of getManagementCommand, so that result must be
	 * non-null here.
	 */
	protected void printManPage() {
		c manPage = new c(getClass()
				.getName(), getManagementCommand()
						.requiresManagementEJB());
		manPage.printManPage();
	}

	protected void defineOptions() {
	}

	protected void defineArguments() {
	}

	protected void parseOptions(String[] args) {
	}

	protected void parseArguments(String[] args) {
	}

	protected void internalParseArguments(String[] args) {
	}

	protected void executeCommand(MBeanServer mBeanServer) throws Exception {
	}

	protected void handleCommandOutput() {
	}

	/**
	 * Returns true when -help or -man was seen, telling execute to print a page and stop. Values
	 * go to the object from getManagementCommand; -username, -password and -define also set system
	 * properties.
	 */
	protected boolean parseCommonOptions(String[] args) {

		OptionParser opts = new OptionParser("commonoptions", args, getShortOptionString(), getOptions());

		int c = 0;

		// The label lets the '?' case leave the while loop, since a plain break would only leave
		// the switch; getopt returns -1 when no options remain.
		parse: while ((c = opts.getopt()) != -1) {
			switch (c) {
			case '?':
				/* Stop parsing at the first unrecognized option */
				break parse;
			// optionLength grows by one for the option and by one more only when its argument is
			// present, so "-d mydom" adds 2. A missing argument is logged and the option is
			// ignored.
			case 'd':
				optionLength++;

				String domain = opts.getOptarg();

				if (domain == null) {
					log.warn("Missing argument for option -domain - ignoring option");
					break;
				} else {
					optionLength++;
				}

				getManagementCommand().setDomainName(domain);

				break;
			case 'h':
				optionLength++;
				help = true;
				break;
			case 'H':
				/*
				 * host[:port]
				 */
				optionLength++;

				String host = opts.getOptarg();

				if (host == null) {
					log.warn("Missing argument for option -host - ignoring option");
					break;
				} else {
					optionLength++;
				}

				getManagementCommand().setServerHost(host);

				break;
			case 's':
				optionLength++;

				String server = opts.getOptarg();

				if (server == null) {
					log.warn("Missing argument for option -server - ignoring option");
					break;
				} else {
					optionLength++;
				}

				getManagementCommand().setServerName(server);

				break;
			case 'u':
				optionLength++;

				String username = opts.getOptarg();

				if (username == null) {
					log.warn("Missing argument for option -username - ignoring option");
					break;
				} else {
					optionLength++;
				}

				getManagementCommand().setUsername(username);
				// ClientCallbackHandler sets the same property when it supplies the login.
				System.setProperty("obnefen.login", username);

				break;
			case 'p':
				optionLength++;

				String password = opts.getOptarg();

				if (password == null) {
					log.warn("Missing argument for option -password - ignoring option");
					break;
				} else {
					optionLength++;
				}

				getManagementCommand().setPassword(password);
				System.setProperty("obnefen.password", password);

				break;
			case 'l':
				optionLength++;

				String logOption = opts.getOptarg();

				if (logOption == null) {
					log.warn("Missing argument for option -log - ignoring option");
					break;
				} else {
					optionLength++;
				}

				// "com.obnefen:DEBUG" is queued, while "DEBUG" alone is warned about and dropped,
				// though its tokens were already counted in optionLength.
				if (logOption.indexOf(":") == -1) {
					log.warn("Argument for option -log must be on form <category:level> - ignoring option");
					break;
				}

				logConf.add(logOption);

				break;
			case 'D':
				optionLength++;

				String keyVal = opts.getOptarg();

				if (keyVal == null || keyVal.length() == 0) {
					log.warn(new StringBuffer("Missing argument for option -define - ignoring option - ").append(keyVal).toString());
					break;
				} else {
					optionLength++;
				}

				// A limit of 2 splits only at the first '=': "a=b=c" gives key "a" and value
				// "b=c", while "a" alone gives one element and is rejected below.
				String[] kv = keyVal.split("=", 2);

				if (kv.length != 2) {
					log.warn("Unable to parse argument - ignoring option");
					break;
				}

				// kv[0] -> key, kv[1] -> value
				System.setProperty(kv[0], kv[1]);

				break;
			case 'm':
				optionLength++;
				man = true;
				break;
			// The -debug flag has no effect in this method and adds nothing to optionLength.
			case 'e':
				break;
			// Any other registered option, such as -vmargs, is only counted: one for the option
			// and one more for its argument when present.
			default:
				optionLength++;

				String other = opts.getOptarg();
				if (other != null) optionLength++;
				
				break;
			}
		}

		/* Step through logging configuration list and reconfigure as specified */
		Iterator confIter = logConf.iterator();
		while (confIter.hasNext()) {
			String logConfStr = (String) confIter.next();
			// Splits at the first colon, so "com.obnefen:WARN" sets category "com.obnefen" to
			// level WARN; this local log shadows the static field.
			int colon = logConfStr.indexOf(":");
			String category = logConfStr.substring(0, colon);
			String level = logConfStr.substring(colon + 1);

			Category log = Category.getInstance(category);
			log.setPriority(Priority.toPriority(level));
		}

		return help | man;
	}

	/**
	 * Builds a getopt-style string of each option's short letter, followed by ':' when the option
	 * takes a parameter. For example, help ('h') and domain ('d') give "hd:" or "d:h", since
	 * HashMap order is unspecified. Duplicate letters are still appended and only warned about.
	 */
	public String getShortOptionString() {

		Set usedShortOpts = new HashSet();

		StringBuffer short_opt = new StringBuffer();

		/* Loop over all options and collect their short character */
		Iterator iter = this.options.values().iterator();

		while (iter.hasNext()) {
			ConfigOption opt = (ConfigOption) iter.next();
			short_opt.append((char) opt.getVal());

			Character c = new Character((char) opt.getVal());
			if (usedShortOpts.contains(c)) {
				log.warn(new StringBuffer("duplicate short option -").append(c).append(" in ").append(getClass()).toString());
			} else {
				usedShortOpts.add(c);
			}

			if (opt.isParamRequired()) {
				short_opt.append(':');
			}
		}

		return short_opt.toString();
	}

	/**
	 * Main's usage text lists only commands for which this returns true.
	 */
	public boolean isPublicCommand() {
		return true;
	}

	protected void addOption(ConfigOption opt) {
		options.put(opt.getName(), opt);
	}

	protected void addHostOption() {
		options.put("host", new ConfigOption("host", 1, 'H',
				"<hostname[:port]>", "Default value is localhost:8070"));
	}

	protected void addLogOption() {
		options.put("log", new ConfigOption("log", 1, 'l',
				"<category:level>", null));
	}

	protected void addServerOption() {
		options.put("server", new ConfigOption("server", 1, 's',
				"<server-name>",
				"Default is standard server in current domain"));
	}

	protected void addUsernameOption() {
		options.put("username", new ConfigOption("username", 1, 'u',
				"<username>", null));
	}

	protected void addPasswordOption() {
		options.put("password", new ConfigOption("password", 1, 'p',
				"<password>", null));
	}

	/**
	 * Returns every token except the last arguments.size() ones; 5 tokens with 2 declared
	 * arguments give the first 3, and fewer tokens than declared arguments give an empty array.
	 */
	protected String[] getOptions(String[] args) {
		if (args.length < arguments.size()) {
			return new String[0];
		}

		String[] options = new String[args.length - arguments.size()];

		System.arraycopy(args, 0, options, 0, args.length - arguments.size());

		return options;
	}

	/**
	 * Returns the last arguments.size() tokens. This requires args.length >= arguments.size();
	 * otherwise the start offset is negative and System.arraycopy throws.
	 */
	protected String[] getArguments(String[] args) {
		String[] arguments = new String[this.arguments.size()];
		System.arraycopy(args, args.length - this.arguments.size(), arguments,
				0, this.arguments.size());

		return arguments;
	}

	/**
	 * Drops the first optionLength tokens, so "-d mydom run x" with optionLength 2 gives ["run",
	 * "x"]. This assumes the parsed options come first on the command line.
	 */
	protected String[] getClientArguments(String[] args) {
		String[] cliArgs = new String[args.length - optionLength];

		System.arraycopy(args, optionLength, cliArgs, 0, args.length
				- optionLength);

		return cliArgs;
	}

	/**
	 * Returns a new array sorted by name ignoring case, so the order no longer depends on the
	 * HashMap.
	 */
	protected ConfigOption[] getOptions() {
		ConfigOption[] options = (ConfigOption[]) this.options.values().toArray(new ConfigOption[0]);

		Arrays.sort(options, new Comparator() {
			public int compare(Object o1, Object o2) {
				ConfigOption opt1 = (ConfigOption) o1;
				ConfigOption opt2 = (ConfigOption) o2;

				return opt1.getName().compareToIgnoreCase(opt2.getName());
			}
		});

		return options;
	}

	/**
	 * A null result makes Main search for log4j-tools.xml instead.
	 */
	public String getLogFile(String[] args) {
		return null;
	}

	/**
	 * Main.doMain calls this after configuring log4j and before execute.
	 */
	public void initLog4j() {
		log = Category.getInstance(getClass().getName());
	}

	public String getDescription() {
		return null;
	}

	public String getDocumentation() {
		return null;
	}

	public boolean isValidCommand() {
		return validCommand;
	}

	public void setValidCommand(boolean validCommand) {
		this.validCommand = validCommand;
	}
}
