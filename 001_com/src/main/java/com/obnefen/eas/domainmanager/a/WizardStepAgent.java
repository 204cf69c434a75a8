package com.obnefen.eas.domainmanager.a;

import dk.allavan.pac.AbstractAgent;

/**
 * A wizard step is an agent whose parent is the wizard agent driving the steps.
 */
public abstract class WizardStepAgent extends AbstractAgent implements WizardStep
{
	protected WizardAgent getWizardAgent()
	{
		// The cast throws ClassCastException if this step was added to anything other than a
		// WizardAgent.
		return (WizardAgent) getParent();
	}
}
