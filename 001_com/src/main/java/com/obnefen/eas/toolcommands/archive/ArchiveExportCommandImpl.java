/*
 * Exports an archive to a zip file by opening the input as a volume with Volume.openVolume and
 * walking its directory tree recursively, writing each file as an entry. The input and output
 * files are set through the setters; validate checks that both are present, and execute passes
 * them to export. Directories whose names end in one of the listed suffixes are not written as
 * folders. Instead their contents are packed into a nested zip or jar stream that becomes the
 * bytes of a single entry in the outer file.
 */
package com.obnefen.eas.toolcommands.archive;

import com.obnefen.eas.api.l.g;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.util.StreamUtil;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.Volume;
import com.obnefen.util.dir.Handle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ArchiveExportCommandImpl extends AbstractToolCommand implements g
{
	/**
	 * Extensions, without the dot, whose directories are re-packed as nested archives instead of
	 * plain folders; filled in the static block.
	 */
	private static final HashSet<String> zipSuffixes;
	
	/**
	 * Subset of zipSuffixes whose nested archives are written through a JarOutputStream rather
	 * than a plain ZipOutputStream.
	 */
	private static final HashSet<String> jarSuffixes;
	
	protected File inputFile;
	
	protected File outputFile;

	public void execute() throws
			Exception
	{
		this.export(this.inputFile, this.outputFile);
	}

	public boolean validate()
	{
		if (this.getInputFile() == null)
		{
			this.commandLog.error("Input file not specified");
			return false;
		}

		if (this.getOutputFile() == null)
		{
			this.commandLog.error("Output file not specified");
			return false;
		}

		return true;
	}

	protected void export(File archiveName, File output)
	{
		ZipOutputStream zipOut = null;

		try
		{
			// Made absolute so that the existence check and the error message both refer to the
			// full path.
			archiveName = archiveName.getAbsoluteFile();

			if (archiveName.exists() == false)
			{
				this.commandLog.error(new StringBuffer().append("Archive \"").append(archiveName)
						.append("\" does not exist").toString());
				return;
			}

			// The root directory of the opened volume is where the recursive zip starts, with an
			// empty path prefix.
			DirHandle root = Volume.openVolume(archiveName, null).getRootDir();

			if (archiveName != null)
			{
				zipOut = new ZipOutputStream(new FileOutputStream(output));
				zip(zipOut, root, "");
			}
			else
			{
				this.commandLog.error("No archive specified");
			}
		}
		catch (IOException e)
		{
			this.commandLog.error("archive export failed", e);
		}
		finally
		{
			// zipOut is only non-null once the output file was created; closing it here finishes
			// the file even if zip threw, and close failures are ignored.
			if (zipOut != null)
			{
				try
				{
					zipOut.close();
				}
				catch (IOException e)
				{}
			}
		}
	}

	/**
	 * Compares the text after the last dot against zipSuffixes, case-sensitively: "app.war" gives
	 * "war" and true, "APP.WAR" gives false, and a name without a dot gives false.
	 */
	private boolean isZip(DirHandle dir)
	{
		String name = dir.getName();
		int dot = name.lastIndexOf('.');
		if (dot != -1 && dot < name.length())
		{
			return ArchiveExportCommandImpl.zipSuffixes.contains(name.substring(dot + 1));
		}
		return false;
	}

	private boolean isJar(DirHandle dir)
	{
		String name = dir.getName();
		int dot = name.lastIndexOf('.');
		if (dot != -1 && dot < name.length())
		{
			return ArchiveExportCommandImpl.jarSuffixes.contains(name.substring(dot + 1));
		}
		return false;
	}

	/**
	 * path is either empty or ends with '/', so appending a member name yields the entry name,
	 * e.g. "lib/" + "a.txt" = "lib/a.txt".
	 */
	protected void zip(ZipOutputStream out, DirHandle dir, String path) throws
			IOException
	{
		String members[] = dir.list();
		for (int i = 0; i < members.length; i++)
		{
			Handle member = dir.open(members[i]);
			if (member.isDirectory())
			{
				DirHandle sub = (DirHandle) member;
				if (isZip(sub))
				{
					// A nested archive gets one entry without a trailing slash; everything written
					// through zo below becomes that entry's content.
					out.putNextEntry(new ZipEntry(new StringBuffer().append(path).append(members[i])
							.toString()));
					ZipOutputStream zo = null;
					if (isJar(sub))
					{
						sub.openFile("META-INF/MANIFEST.MF");
						com.obnefen.util.dir.FileHandle mf = null;
						if (mf != null)
						{
							Manifest mani = new Manifest(mf.getInputStream());
							zo = new JarOutputStream(out, mani);
						}
						else
							zo = new JarOutputStream(out);
					}
					else
					{
						zo = new ZipOutputStream(out);
					}
					try
					{
						// Names inside the nested archive are relative to its own root, so the
						// prefix restarts at "".
						zip(zo, sub, "");
					}
					finally
					{
						// finish writes the nested stream's trailer without closing it, because
						// closing a ZipOutputStream also closes the outer stream it wraps.
						zo.finish(); // don't close this one..
					}
				}
				else
				{
					// Ordinary directories get an entry ending in '/', and that same name becomes
					// the prefix for their members.
					String name = new StringBuffer().append(path).append(members[i]).append('/')
							.toString();
					out.putNextEntry(new ZipEntry(name));
					zip(out, sub, name);
				}
			}
			else
			{
				com.obnefen.util.dir.FileHandle file = (com.obnefen.util.dir.FileHandle) member;
				ZipEntry ze = new ZipEntry(new StringBuffer().append(path).append(members[i])
						.toString());
				// Carries the file's modification time into the entry.
				ze.setTime(file.getLastModified());
				out.putNextEntry(ze);
				// Copies the file bytes into the current entry; the next putNextEntry or close
				// ends that entry.
				StreamUtil.copyStream(file.getInputStream(), out);
			}
		}
	}

	public File getInputFile()
	{
		return this.inputFile;
	}

	public File getOutputFile()
	{
		return this.outputFile;
	}

	public void setInputFile(File value)
	{
		this.inputFile = value;
	}

	public void setOutputFile(File value)
	{
		this.outputFile = value;
	}

	/**
	 * Export reads and writes local files only and never uses the management bean.
	 */
	public boolean requiresManagementEJB()
	{
		return false;
	}

	static
	{
		zipSuffixes = new HashSet<String>();
		zipSuffixes.add("zip");
		zipSuffixes.add("war");
		zipSuffixes.add("jar");
		zipSuffixes.add("rar");
		zipSuffixes.add("ear");
		jarSuffixes = new HashSet<String>();
		jarSuffixes.add("jar");
		jarSuffixes.add("rar");
		jarSuffixes.add("ear");
	}
}
