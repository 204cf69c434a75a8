/*
 * Runs the JDK compiler in this VM through SunJavac, using the command's settings. execute turns
 * the set fields into a javac argument list, options first and source files last. On a nonzero
 * exit status it logs the compiler's output as an error and throws. Output from a successful run
 * is logged as a warning unless noWarn is set. execute expects validate to have passed, since it
 * reads sourceFiles directly. All logging goes through helpers that fall back to this class's
 * log4j category when no command log is set.
 */
package com.obnefen.eas.toolcommands.javac;

import com.obnefen.eas.api.l.D;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * Compiles Java sources with the JDK's compiler in this VM. Jars in the extension directories are
 * added to the class path.
 */
public class JavacCommandImpl extends AbstractToolCommand implements D
{
	static Category log = Category.getInstance(JavacCommandImpl.class);

	protected String classPath;
	protected String destDir;
	protected String encoding;
	protected String extDir;
	protected boolean noWarn = false;
	protected String sourcePath;
	protected String sourceVersion;
	protected String[] sourceFiles;

	/**
	 * Compiling is local, so no management bean is needed.
	 */
	public boolean requiresManagementEJB()
	{
		return false;
	}

	public void execute() throws Exception
	{
		List args = new ArrayList();

		// The class path is classPath followed by every .jar or .zip in each extDir directory,
		// joined by File.pathSeparator; e.g. classPath "a.jar" and extDir "lib" holding x.jar and
		// notes.txt give "a.jar:lib/x.jar" on Unix.
		StringBuffer cp = new StringBuffer();
		if (classPath != null) cp.append(classPath);
		if (extDir != null)
		{
			StringTokenizer st = new StringTokenizer(extDir, File.pathSeparator);
			while (st.hasMoreTokens())
			{
				// listFiles returns null for a path that is not a readable directory, so such an
				// entry adds nothing; the suffix match is case-sensitive and jars come in the
				// order listFiles returns them.
				File[] jars = new File(st.nextToken()).listFiles();
				for (int i = 0; jars != null && i < jars.length; i++)
				{
					if (jars[i].getName().endsWith(".jar") || jars[i].getName().endsWith(".zip"))
					{
						if (cp.length() > 0) cp.append(File.pathSeparator);
						cp.append(jars[i].getPath());
					}
				}
			}
		}
		// An empty path adds no -classpath option, leaving javac's own default.
		if (cp.length() > 0)
		{
			args.add("-classpath");
			args.add(cp.toString());
		}
		if (destDir != null)
		{
			args.add("-d");
			args.add(destDir);
		}
		if (sourcePath != null)
		{
			args.add("-sourcepath");
			args.add(sourcePath);
		}
		if (encoding != null)
		{
			args.add("-encoding");
			args.add(encoding);
		}
		if (sourceVersion != null)
		{
			args.add("-source");
			args.add(sourceVersion);
		}
		if (noWarn) args.add("-nowarn");
		for (int i = 0; i < sourceFiles.length; i++)
			args.add(sourceFiles[i]);

		if (isDebugEnabled()) debug("javac " + args);

		ByteArrayOutputStream messages = new ByteArrayOutputStream();
		// The compiler writes both its normal and its error output into messages.
		int status = SunJavac.compile((String[]) args.toArray(new String[0]), messages);

		String out = messages.toString().trim();
		if (status != 0)
		{
			error(out);
			throw new Exception("Compilation failed (javac exit status " + status + ")");
		}
		// With noWarn set, output from a successful run is dropped.
		if (out.length() > 0 && !noWarn) warn(out);
	}

	/**
	 * There must be at least one source file, and a destination directory that exists.
	 */
	public boolean validate()
	{
		if (sourceFiles == null || sourceFiles.length == 0)
		{
			error("No source files specified");
			return false;
		}
		// A null destDir is allowed and adds no -d option.
		if (destDir != null && !new File(destDir).isDirectory())
		{
			error("Destination directory does not exist: " + destDir);
			return false;
		}
		return true;
	}

	// Messages go to the command log when one is set, else to this class's category.

	boolean isDebugEnabled()
	{
		return commandLog != null ? commandLog.isDebugEnabled() : log.isDebugEnabled();
	}

	void debug(String message)
	{
		if (commandLog != null) commandLog.debug(message); else log.debug(message);
	}

	void warn(String message)
	{
		if (commandLog != null) commandLog.warn(message); else log.warn(message);
	}

	void error(String message)
	{
		if (commandLog != null) commandLog.error(message); else log.error(message);
	}

	public String getClassPath()
	{
		return classPath;
	}

	public void setClassPath(String classPath)
	{
		this.classPath = classPath;
	}

	public String getDestDir()
	{
		return destDir;
	}

	public void setDestDir(String destDir)
	{
		this.destDir = destDir;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setEncoding(String encoding)
	{
		this.encoding = encoding;
	}

	public String getExtDir()
	{
		return extDir;
	}

	public void setExtDir(String extDir)
	{
		this.extDir = extDir;
	}

	public boolean isNoWarn()
	{
		return noWarn;
	}

	public void setNoWarn(boolean noWarn)
	{
		this.noWarn = noWarn;
	}

	public String getSourcePath()
	{
		return sourcePath;
	}

	public void setSourcePath(String sourcePath)
	{
		this.sourcePath = sourcePath;
	}

	public void setSourceVersion(String sourceVersion)
	{
		this.sourceVersion = sourceVersion;
	}

	public String[] getSourceFiles()
	{
		return sourceFiles;
	}

	public void setSourceFiles(String[] sourceFiles)
	{
		this.sourceFiles = sourceFiles;
	}
}
