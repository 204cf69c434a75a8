/*
 * Final wizard step: it shows a scrollable text area and runs the wizard's command. Its name and
 * its title are both TITLE, the value that ChooseApplicationsStep passes to setNext. doStart
 * disables Next, and afterStart queues the command so that it runs after the step has started.
 */
package com.obnefen.eas.domainmanager.a;

import java.awt.Container;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class CreatingDomainStep extends WizardStepAgent
{
	public static final String TITLE = "Creating new J2EE management domain";

	CreatingDomainPresentation presentation;

	public CreatingDomainStep()
	{
		setName(TITLE);
	}

	// ------------------------------------------------
	// Presentation implementation
	// ------------------------------------------------
	class CreatingDomainPresentation
	{
		JTextArea text = new JTextArea();
		JScrollPane scrollPane = new JScrollPane(text);
	}

	// ------------------------------------------------
	// WizardStep overrides
	// ------------------------------------------------

	protected void createPresentation()
	{
		presentation = new CreatingDomainPresentation();
	}

	public Container getPresentation()
	{
		return presentation.scrollPane;
	}

	public String getTitle()
	{
		return TITLE;
	}

	protected void doStart()
	{
		super.doStart();
		getWizardAgent().enableNextButton(false);
	}

	protected void afterStart()
	{
		// Execute the wizard's command later on the event dispatch thread.
		i command = (i) getWizardAgent().getCommand();

		class CommandRunner implements Runnable
		{
			i cmd;

			CommandRunner(i cmd)
			{
				this.cmd = cmd;
			}

			/**
			 * The one-second pause and the execute call both run on the event dispatch thread. An
			 * interrupted sleep is ignored, and the command still executes.
			 */
			public void run()
			{
				// wait a second before executing the command
				try
				{
					Thread.sleep(1000);
				} catch (Exception e)
				{
				}
				cmd.execute();
			}
		}

		SwingUtilities.invokeLater(new CommandRunner(command));
	}

}
