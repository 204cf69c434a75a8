/*
 * Top-level agent that owns the application window and the domain wizard. createPresentation
 * creates the frame, createChildren adds the wizard as a child, initConnections hooks up the
 * window listener, and beforeStart puts the wizard's panel in the center of the frame. These hooks
 * read presentation, so they need createPresentation to have run first. doStart centers the frame,
 * closes the splash screen and shows the window.
 */
package com.obnefen.eas.domainmanager.a;

import com.obnefen.eas.util.SplashScreen;
import com.obnefen.util.SwingUtil;

import dk.allavan.pac.AbstractRootAgent;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JFrame;

public class DomainManagerRootAgent extends AbstractRootAgent
{
	WizardAgent wizardAgent;
	DomainManagerPresentation presentation;

	// ---------------------------------
	// Subclasses
	// ---------------------------------
	class DomainManagerPresentation
	{
		JFrame mainFrame = new JFrame("Obnefen EAS Domain Configurator");

		DomainManagerPresentation()
		{
			mainFrame.setSize(400, 300);
		}
	}

	// ---------------------------------
	// AbstractRootAgent overrides
	// ---------------------------------

	protected void createChildren()
	{
		super.createChildren();
		wizardAgent = new CreateDomainWizard();
		add(wizardAgent);
	}

	protected void initConnections()
	{
		presentation.mainFrame.addWindowListener(new DomainManagerWindowListener(this));
	}

	protected void beforeStart()
	{
		super.beforeStart();
		System.out.println("RootAgent.beforeStart()");
		presentation.mainFrame.getContentPane().add(wizardAgent.getPresentation(), BorderLayout.CENTER);
	}

	protected void doStart()
	{
		super.doStart();
		SwingUtil.centerComponentOnScreen(presentation.mainFrame);
		SplashScreen.dispose();
		presentation.mainFrame.setVisible(true);
	}

	protected void doDestroy()
	{
	}

	/**
	 * Ends the JVM with status 0 once the agent is destroyed. This is how closing the window
	 * through DomainManagerWindowListener ends the program.
	 */
	protected void afterDestroy()
	{
		System.exit(0);
	}

	public Container getPresentation()
	{
		return presentation.mainFrame;
	}

	// --------------------------------------------------------------
	// Window and Presentation creation
	// --------------------------------------------------------------
	protected void createPresentation()
	{
		presentation = new DomainManagerPresentation();
	}
}
