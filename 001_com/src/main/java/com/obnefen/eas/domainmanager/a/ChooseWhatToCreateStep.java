/*
 * Lets the user choose between creating a new domain and adding a server to an existing one, and
 * writes that choice into the wizard's command object as a command type. doStart sets defaults
 * that match the preselected radio button, and each radio click then overrides the type through
 * RadioButtonListener. Both paths reach the command through getCreateDomainCommand, which casts
 * the wizard's command to i. CreateDomainWizard installs an i, so the cast holds under that
 * wizard.
 */
package com.obnefen.eas.domainmanager.a;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class ChooseWhatToCreateStep extends WizardStepAgent
{
	static String TITLE = "Choose what to create";
	ChooseWhatToCreatePresentation presentation;

	// ---------------------------------
	// Subclasses
	// ---------------------------------
	class ChooseWhatToCreatePresentation
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		JRadioButton createNewDomain;
		JRadioButton addNewServer;

		/**
		 * Creates a new ChooseWhatToCreatePresentation object.
		 */
		ChooseWhatToCreatePresentation()
		{
			// The group keeps at most one of the two buttons selected, and createNewDomain starts
			// selected, so a fresh panel reads as a new domain.
			ButtonGroup group = new ButtonGroup();
			createNewDomain = new JRadioButton("Create new domain");
			createNewDomain.addActionListener(new RadioButtonListener());
			createNewDomain.setSelected(true);
			group.add(createNewDomain);
			addNewServer = new JRadioButton("Add new server to existing domain");
			addNewServer.addActionListener(new RadioButtonListener());
			addNewServer.setSelected(false);
			group.add(addNewServer);

			Box buttonBox = Box.createVerticalBox();
			buttonBox.add(Box.createVerticalGlue());
			buttonBox.add(createNewDomain);
			buttonBox.add(addNewServer);
			buttonBox.add(Box.createVerticalGlue());
			buttonBox.setBorder(BorderFactory.createLineBorder(Color.BLACK));
			mainPanel.add(buttonBox, BorderLayout.CENTER);
		}

		// ---------------------------------
		// Subclasses
		// ---------------------------------
		class RadioButtonListener implements ActionListener
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each button has its own listener instance, and the source check tells them
				// apart. Choosing addNewServer changes only the command type and leaves the next
				// step as it was last set.
				if (e.getSource() == createNewDomain)
				{
					getWizardAgent().setNext("Choose Domain Type");
					getCreateDomainCommand().setCommandType(i.SINGLE_SERVER_DOMAIN);
				} else if (e.getSource() == addNewServer)
				{
					getCreateDomainCommand().setCommandType(i.ADD_SERVER_TO_DOMAIN);
				}
			}
		}
	}

	// ---------------------------------
	// AbstractAgent overrides
	// ---------------------------------

	protected void createPresentation()
	{
		presentation = new ChooseWhatToCreatePresentation();
	}

	public Container getPresentation()
	{
		return presentation.mainPanel;
	}

	// ---------------------------------
	// WizardStep implementation
	// ---------------------------------

	public String getTitle()
	{
		return TITLE;
	}

	// ---------------------------------
	// Step overrides
	// ---------------------------------

	protected void doStart()
	{
		super.doStart();
		getWizardAgent().setNextButtonTitle(">");
		getWizardAgent().enableNextButton(true);

		// These defaults are reset on each start to match createNewDomain's initial selection, so
		// the command has a type even if no button is clicked.
		getWizardAgent().setNext("Choose Domain Type");
		getCreateDomainCommand().setCommandType(i.SINGLE_SERVER_DOMAIN);
	}

	i getCreateDomainCommand()
	{
		return (i) getWizardAgent().getCommand();
	}
}
