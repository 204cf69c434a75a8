package com.obnefen.eas.domainmanager.a;

/**
 * A step of a wizard; the wizard shows its title above its presentation.
 */
public interface WizardStep
{
	public String getTitle();
}
