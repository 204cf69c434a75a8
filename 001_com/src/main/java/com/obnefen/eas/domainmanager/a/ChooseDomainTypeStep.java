/*
 * Runs the wizard step that asks for the domain name, its parent directory and, for a new domain,
 * one of three domain types. A Swing panel listens to its radio buttons and text fields, and each
 * change copies the form into the wizard's command through update(). doStart fixes the type
 * buttons for the add-server mode, points Next at CreateServerStep and enables Next only while a
 * name is entered. createPresentation must run before getPresentation or doStart, since both use
 * the presentation field.
 */
package com.obnefen.eas.domainmanager.a;

import com.obnefen.eas.util.Util;

import dk.allavan.pac.swing.Form;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Asks for the domain: its name, the directory it goes in and, for a new domain, its type.
 * When a server is added to an existing domain, the name and directory locate that domain.
 */
public class ChooseDomainTypeStep extends WizardStepAgent
{
	/**
	 * This is the step name given to setName; steps are referred to by such constants, as doStart
	 * does with CreateServerStep.NAME.
	 */
	public static final String NAME = "Choose Domain Type";

	/**
	 * It stays null until createPresentation runs.
	 */
	ChooseDomainTypePresentation presentation;

	public ChooseDomainTypeStep()
	{
		setName(NAME);
	}

	class ChooseDomainTypePresentation implements ActionListener, DocumentListener
	{
		JPanel mainPanel = new JPanel(new BorderLayout());
		/**
		 * The same constants of i serve here as button text and in update() as the values passed
		 * to setCommandType.
		 */
		JRadioButton singleServer = new JRadioButton(i.SINGLE_SERVER_DOMAIN);
		JRadioButton withServers = new JRadioButton(i.DOMAIN_WITH_SERVERS);
		JRadioButton withClusters = new JRadioButton(i.DOMAIN_WITH_CLUSTERS);
		JTextField domainNameField = new JTextField();
		/**
		 * The default parent directory is the "domains" directory under the install directory.
		 */
		JTextField baseDirField = new JTextField(
				new File(Util.getFile(Util.FILE_OBNEFEN_EAS_INSTALL_DIR), "domains").getPath());

		ChooseDomainTypePresentation()
		{
			// The ButtonGroup makes the three choices exclusive, and preselecting singleServer
			// means update() always finds one of them selected.
			ButtonGroup group = new ButtonGroup();
			group.add(singleServer);
			group.add(withServers);
			group.add(withClusters);
			singleServer.setSelected(true);
			singleServer.addActionListener(this);
			withServers.addActionListener(this);
			withClusters.addActionListener(this);

			Box typeBox = Box.createVerticalBox();
			typeBox.add(singleServer);
			typeBox.add(withServers);
			typeBox.add(withClusters);

			// Listening to both documents means every keystroke in the name or directory field
			// rewrites the command.
			domainNameField.getDocument().addDocumentListener(this);
			baseDirField.getDocument().addDocumentListener(this);
			String[] labels = { "Domain name:", "Directory:" };
			Component[] components = { domainNameField, baseDirField };

			mainPanel.add(typeBox, BorderLayout.NORTH);
			mainPanel.add(new Form(labels, components), BorderLayout.CENTER);
		}

		public void actionPerformed(ActionEvent e)
		{
			update();
		}

		public void changedUpdate(DocumentEvent e)
		{
			update();
		}

		public void insertUpdate(DocumentEvent e)
		{
			update();
		}

		public void removeUpdate(DocumentEvent e)
		{
			update();
		}

		/**
		 * Copies the choices into the command; Next is enabled only while a domain name is given.
		 */
		void update()
		{
			i command = getCreateDomainCommand();
			// When a server is being added to an existing domain, the command type is left as it
			// is.
			if (command.getCommandType() != i.ADD_SERVER_TO_DOMAIN)
			{
				if (withClusters.isSelected())
				{
					command.setCommandType(i.DOMAIN_WITH_CLUSTERS);
				} else if (withServers.isSelected())
				{
					command.setCommandType(i.DOMAIN_WITH_SERVERS);
				} else
				{
					command.setCommandType(i.SINGLE_SERVER_DOMAIN);
				}
			}

			String domainName = domainNameField.getText().trim();
			command.setDomainName(domainName);
			// The domain's install directory is the parent directory joined with the name; for
			// example, "domains" and "test" give "domains/test" on a system with '/' as separator.
			command.setInstallDir(new File(baseDirField.getText().trim(), domainName).getPath());
			// update() only touches the Next button while this step is started; doStart sets the
			// button itself afterwards.
			if (isStarted())
			{
				getWizardAgent().enableNextButton(domainName.length() > 0);
			}
		}
	}

	i getCreateDomainCommand()
	{
		// The wizard's command must be an i, or this cast throws ClassCastException.
		return (i) getWizardAgent().getCommand();
	}

	protected void createPresentation()
	{
		presentation = new ChooseDomainTypePresentation();
	}

	public Container getPresentation()
	{
		return presentation.mainPanel;
	}

	public String getTitle()
	{
		return "Choose domain";
	}

	protected void doStart()
	{
		super.doStart();
		// The type is fixed when a server is added to an existing domain.
		boolean newDomain = getCreateDomainCommand().getCommandType() != i.ADD_SERVER_TO_DOMAIN;
		presentation.singleServer.setEnabled(newDomain);
		presentation.withServers.setEnabled(newDomain);
		presentation.withClusters.setEnabled(newDomain);

		getWizardAgent().setNextButtonTitle(">");
		getWizardAgent().setNext(CreateServerStep.NAME);
		// Calling update() here copies the current field values into the command even if the user
		// changes nothing.
		presentation.update();
		// Next is set again directly, so the button matches the name field whether or not update()
		// saw the step as started.
		getWizardAgent().enableNextButton(presentation.domainNameField.getText().trim().length() > 0);
	}
}
