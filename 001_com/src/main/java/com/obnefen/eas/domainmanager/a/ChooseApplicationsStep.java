/*
 * Shows a wizard step with two check boxes, Petstore and demos, just before domain creation.
 * createPresentation builds the panel once and getPresentation returns it, so getPresentation
 * needs createPresentation to have run first. On start the step relabels the Next button to Finish
 * and points the wizard at the step named CreatingDomainStep.TITLE, which is the name
 * CreatingDomainStep sets in its constructor.
 */
package com.obnefen.eas.domainmanager.a;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ChooseApplicationsStep extends WizardStepAgent
{
	public static final String NAME = "Choos Applications to install";
	ChooseApplicationsPresentation presentation;

	public ChooseApplicationsStep()
	{
		setName(NAME);
	}

    // ---------------------------------
    // Presentation generation
    // ---------------------------------

	class ChooseApplicationsPresentation
	{
		JPanel mainPanel = new JPanel(new BorderLayout());

		/**
		 * Creates a new ChooseApplicationsPresentation object.
		 */
		ChooseApplicationsPresentation()
		{
			JCheckBox petstore = new JCheckBox("Petstore");
            JCheckBox demos = new JCheckBox("Obnefen demos");
			// Glue above and below the check boxes shares out the spare height evenly, which keeps
			// them vertically centered in the panel.
			Box buttonBox = Box.createVerticalBox();
			buttonBox.add(Box.createVerticalGlue());
			buttonBox.add(petstore);
			buttonBox.add(demos);
			buttonBox.add(Box.createVerticalGlue());
			mainPanel.add(buttonBox, BorderLayout.CENTER);
		}
	}

	// ---------------------------------
	// AbstractAgent overrides
	// ---------------------------------

	protected void createPresentation()
	{
		presentation = new ChooseApplicationsPresentation();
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
		return "Choose applications to install";
	}

	// ---------------------------------
	// Wizard steps overrides
	// ---------------------------------

	protected void doStart()
	{
		getWizardAgent().setNextButtonTitle("Finish");
		getWizardAgent().setNext(CreatingDomainStep.TITLE);
	}
}
