/*
 * Collects a server name and adds it to the wizard's command when the step stops. The text field's
 * document listener copies every edit into serverName and enables Next only while the text is
 * non-empty. doStart disables Next first, so the user must type a name before moving on to the
 * step named ChooseApplicationsStep.NAME.
 */
package com.obnefen.eas.domainmanager.a;

import dk.allavan.pac.swing.Form;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CreateServerStep extends WizardStepAgent
{
	public static final String TITLE = "Create Server";
	public static final String NAME = "CreateSimpleServer";
	String serverName;
	CreateServerPresentation presentation;

	public CreateServerStep()
	{
		setName(NAME);
	}

	class CreateServerPresentation
	{
		JPanel panel = new JPanel(new BorderLayout());
		JTextField serverNameField;

		/**
		 * Creates a new CreateServerPresentation object.
		 */
		CreateServerPresentation()
		{
			String[] labels = { "Server name:" };
			serverNameField = new JTextField();
			serverNameField.getDocument().addDocumentListener(new ServerNameListener());
			Component[] components = { serverNameField };
			Form form = new Form(labels, components);
			panel.add(form, BorderLayout.CENTER);
		}

		class ServerNameListener implements DocumentListener
		{
			public void changedUpdate(DocumentEvent e)
			{
				handleServerNameUpdate();
			}

			public void insertUpdate(DocumentEvent e)
			{
				handleServerNameUpdate();
			}

			public void removeUpdate(DocumentEvent e)
			{
				handleServerNameUpdate();
			}

			/**
			 * Runs on inserts, removals and attribute changes alike. An empty field stores an
			 * empty string and disables Next, for example after the last character is deleted.
			 */
			void handleServerNameUpdate()
			{
				String text = serverNameField.getText();
				if ((text == null) || (text.length() <= 0))
				{
					getWizardAgent().enableNextButton(false);
				} else
				{
					getWizardAgent().enableNextButton(true);
				}
				setServerName(text);
			}
		}
	}

	void setServerName(String serverName)
	{
		this.serverName = serverName;
	}

	i getCommand()
	{
		return (i) getWizardAgent().getCommand();
	}

	protected void doStart()
	{
		getWizardAgent().setNext(ChooseApplicationsStep.NAME);
		getWizardAgent().enableNextButton(false);
		getWizardAgent().setNextButtonTitle(">");
	}

	protected void doStop()
	{
		super.doStop();
		// A null or empty name adds nothing. Otherwise addServerDef is called with false as the
		// second argument, as the command-line add-server path does for a server that is not an
		// admin server. Each stop with a name calls it again.
		if ((serverName != null) && (serverName.length() > 0))
		{
			if (getCommand().getCommandType() == i.ADD_SERVER_TO_DOMAIN)
			{
				getCommand().addServerDef(serverName, false);
			} else
			{
				getCommand().addServerDef(serverName, false);
			}
		}
	}

	protected void createPresentation()
	{
		presentation = new CreateServerPresentation();
	}

	public Container getPresentation()
	{
		return presentation.panel;
	}

	public String getTitle()
	{
		return TITLE;
	}
}
