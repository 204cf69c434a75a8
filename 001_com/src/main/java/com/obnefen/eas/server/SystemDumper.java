package com.obnefen.eas.server;

import com.obnefen.kernlet.Kernlet;
import com.obnefen.kernlet.KernletUtil;

import java.util.Iterator;

/**
 * Writes out a part of the kernlet tree: each kernlet with its class, state and run level, and
 * the kernlets beneath it, indented.
 */
public class SystemDumper
{
	protected EASKernel kernel;

	public SystemDumper(EASKernel kernel)
	{
		this.kernel = kernel;
	}

	/**
	 * The tree beneath the kernlet of the given name, or the whole tree for a null name. An
	 * unknown name is reported in the text.
	 */
	public String dump(String systemName)
	{
		Kernlet root = (systemName == null) ? kernel : find(kernel, systemName);
		if (root == null)
		{
			return "No system named " + systemName + "\n";
		}
		StringBuffer buffer = new StringBuffer();
		dump(root, 0, buffer);
		return buffer.toString();
	}

	protected Kernlet find(Kernlet kernlet, String name)
	{
		if (name.equals(kernlet.getName()))
		{
			return kernlet;
		}
		for (Iterator it = kernlet.iterator(); it.hasNext();)
		{
			Object child = it.next();
			if (child instanceof Kernlet)
			{
				Kernlet found = find((Kernlet) child, name);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	protected void dump(Kernlet kernlet, int depth, StringBuffer buffer)
	{
		for (int n = 0; n < depth; n++)
		{
			buffer.append("  ");
		}
		buffer.append(kernlet.getName()).append(" (").append(kernlet.getClass().getName()).append(", ")
				.append(KernletUtil.state(kernlet)).append(", runlevel ").append(kernlet.getRunLevel()).append(")\n");
		for (Iterator it = kernlet.iterator(); it.hasNext();)
		{
			Object child = it.next();
			if (child instanceof Kernlet)
			{
				dump((Kernlet) child, depth + 1, buffer);
			}
		}
	}
}
