package com.obnefen.eas.e.a;

import com.obnefen.eas.e.IndentingPrintWriter;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The root chunk of a generated servlet: it holds the top-level content of the page and
 * generates it in the order it was added.
 */
public class q extends AbstractGenerator
{
	ArrayList content = new ArrayList();

	public q(IndentingPrintWriter pOut)
	{
		super(pOut);
	}

	public void generate(boolean pHttpResponseBuffering)
	{
		for( Iterator itr = content.iterator(); itr.hasNext(); )
		{
			Generator child = (Generator) itr.next();
			child.generate(pHttpResponseBuffering);
		}
	}

	public void addContent(Generator child)
	{
		content.add(child);
	}
}
