package com.obnefen.eas.domainmanager.a;

import dk.allavan.pac.AbstractAgent;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Runs its child steps one at a time: the step on screen names the step that follows with
 * {@link #setNext(String)}, and the Next button stops the current step and starts that one. The
 * wizard holds the command that the steps fill in.
 */
public class WizardAgent extends AbstractAgent
{
	/** The step started when the wizard starts or Next is pressed. */
	protected AbstractAgent nextAgent;
	protected AbstractAgent currentAgent;
	protected Object command;
	protected WizardPresentation presentation;

	class WizardPresentation
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		JLabel titleLabel = new JLabel();
		CardLayout cards = new CardLayout();
		JPanel stepPanel = new JPanel(cards);
		JButton nextButton = new JButton(">");

		WizardPresentation()
		{
			titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
			titleLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(nextButton);
			mainPanel.add(titleLabel, BorderLayout.NORTH);
			mainPanel.add(stepPanel, BorderLayout.CENTER);
			mainPanel.add(buttons, BorderLayout.SOUTH);
		}
	}

	public void setCommand(Object command)
	{
		this.command = command;
	}

	public Object getCommand()
	{
		return command;
	}

	/**
	 * Names the step that Next leads to; an unknown name leaves no next step.
	 */
	public void setNext(String stepName)
	{
		nextAgent = getChild(stepName);
	}

	public void setNextButtonTitle(String title)
	{
		presentation.nextButton.setText(title);
	}

	public void enableNextButton(boolean enabled)
	{
		presentation.nextButton.setEnabled(enabled);
	}

	/**
	 * Stops the step on screen and shows and starts the next one.
	 */
	protected void showNext()
	{
		AbstractAgent step = nextAgent;
		if (step == null)
		{
			return;
		}
		if (currentAgent != null && currentAgent.isStarted())
		{
			currentAgent.stop();
		}
		currentAgent = step;
		nextAgent = null;

		String cardName = String.valueOf(System.identityHashCode(step));
		Container stepPresentation = step.getPresentation();
		if (stepPresentation.getParent() != presentation.stepPanel)
		{
			presentation.stepPanel.add(stepPresentation, cardName);
		}
		presentation.cards.show(presentation.stepPanel, cardName);
		presentation.titleLabel.setText(step instanceof WizardStep ? ((WizardStep) step).getTitle() : "");
		step.start();
		presentation.mainPanel.revalidate();
		presentation.mainPanel.repaint();
	}

	protected void createPresentation()
	{
		presentation = new WizardPresentation();
	}

	protected void initConnections()
	{
		presentation.nextButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showNext();
			}
		});
	}

	/**
	 * Shows the first step, which a subclass names in nextAgent before this runs.
	 */
	protected void doStart()
	{
		super.doStart();
		showNext();
	}

	public Container getPresentation()
	{
		return presentation.mainPanel;
	}
}
