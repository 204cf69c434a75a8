/*
 * Turns a window-closing request into stopping and then destroying the root agent, whose
 * afterDestroy exits the JVM.
 */
package com.obnefen.eas.domainmanager.a;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DomainManagerWindowListener extends WindowAdapter
{
	final DomainManagerRootAgent rootAgent;

	DomainManagerWindowListener(DomainManagerRootAgent rootAgent)
	{
		this.rootAgent = rootAgent;
	}

	public void windowClosing(WindowEvent e)
	{
		rootAgent.stop();
		rootAgent.destroy();
	}
}
