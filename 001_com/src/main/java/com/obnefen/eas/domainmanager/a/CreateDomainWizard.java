/*
 * Builds the domain creation wizard. It installs a new i, built from empty Properties, as the
 * shared command that the steps read, adds the five steps, and starts on the choose-what-to-create
 * step.
 */
package com.obnefen.eas.domainmanager.a;

import java.util.Properties;

public class CreateDomainWizard extends WizardAgent
{
	ChooseDomainTypeStep chooseDomainType;
	ChooseWhatToCreateStep chooseWhatToCreate;

	protected void createChildren()
	{
		super.createChildren();
		setCommand(new i(new Properties()));
        chooseDomainType = new ChooseDomainTypeStep();
		chooseWhatToCreate = new ChooseWhatToCreateStep();
		add(chooseWhatToCreate);
		add(chooseDomainType);
		add(new ChooseApplicationsStep());
		add(new CreateServerStep());
		add(new CreatingDomainStep());
	}

	protected void doStart()
	{
		// This is set before super.doStart so that the first step shown is chooseWhatToCreate.
		super.nextAgent = chooseWhatToCreate;
		super.doStart();
	}

	/**
	 * The wizard's children are steps and are not started together with the wizard.
	 *
	 * @return false
	 */
	protected boolean getStartChildren()
	{
		return false;
	}

}
