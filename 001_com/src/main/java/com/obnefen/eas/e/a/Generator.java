/*
 * Contract for nodes that write generated code and may accept child nodes.
 */
package com.obnefen.eas.e.a;

public interface Generator
{
	void generate(boolean pHttpResponseBuffering);

	void addContent(Generator child);
}
