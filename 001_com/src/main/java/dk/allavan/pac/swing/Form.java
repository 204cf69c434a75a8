package dk.allavan.pac.swing;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A form: one row per field, the label on the left and the component stretched to the right.
 */
public class Form extends JPanel
{
	public Form(String[] labels, Component[] components)
	{
		super(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.anchor = GridBagConstraints.WEST;
		for (int i = 0; i < labels.length; i++)
		{
			c.gridy = i;
			c.gridx = 0;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			add(new JLabel(labels[i]), c);
			c.gridx = 1;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(components[i], c);
		}
		// an empty row below takes up the remaining height, keeping the rows at the top
		c.gridy = labels.length;
		c.gridx = 0;
		c.weighty = 1.0;
		add(new JPanel(), c);
	}
}
