/*
 * Declares Java compile options over b: class path, source path, extension and destination
 * directories, encoding, warning switch, source version and the source files.
 */
package com.obnefen.eas.api.l;

public interface D extends b {

	public abstract String getClassPath();

	public abstract String getDestDir();

	public abstract String getEncoding();

	public abstract String getExtDir();

	public abstract boolean isNoWarn();

	public abstract String getSourcePath();

	public abstract void setClassPath(String classPath);

	public abstract void setDestDir(String destDir);

	public abstract void setEncoding(String encoding);

	/**
	 * Source version has a setter only; no getter is declared.
	 */
	public abstract void setSourceVersion(String sourceVersion);

	public abstract void setExtDir(String extDir);

	public abstract void setNoWarn(boolean noWarn);

	public abstract void setSourcePath(String sourcePath);

	public abstract String[] getSourceFiles();

	public abstract void setSourceFiles(String sourceFiles[]);
}
