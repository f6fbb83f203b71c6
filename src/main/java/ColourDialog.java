/*
 * Holds the six vector-board colours in the backgrounds of six buttons, in the same order as the
 * labels. actionPerformed either changes one button's background or, on Ok, copies all six back by
 * index before closing.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modal dialog for the colours of the vector board. Each button shows its colour and opens a colour
 * chooser; the colours reach the ClientConfig only on Ok. The constructor returns once it is closed.
 */
public final class ColourDialog extends JDialog implements ActionListener {

	/**
	 * The order must match the colours array in the constructor and the indices 0 to 5 used on Ok.
	 */
	private static final String[] labels = { "Board", "Frame", "Points 1", "Points 2", "Checkers 1", "Checkers 2" };

	private ClientConfig settings;
	private JButton[] colourButtons = new JButton[labels.length];
	private JButton okButton, cancelButton;

	public ColourDialog(Frame owner, ClientConfig settings) {
		super(owner, "Colours", true);

		this.settings = settings;

		Color[] colours = { settings.boardColour, settings.frameColour, settings.pointColour1, settings.pointColour2, settings.checkerColour1, settings.checkerColour2 };
		JPanel coloursPanel = new JPanel(new GridLayout(0, 2, 5, 5));
		coloursPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Vector board"));

		for (int i = 0; i < labels.length; i++) {
			colourButtons[i] = new JButton(labels[i]);
			colourButtons[i].setBackground(colours[i]);
			// Text is black when R+G+B is above 382, half of 765. For example, Points 1 (230, 210,
			// 160) sums to 600 and gets black; Board (0, 110, 60) sums to 170 and gets white.
			colourButtons[i].setForeground(colours[i].getRed() + colours[i].getGreen() + colours[i].getBlue() > 382 ? Color.black : Color.white);
			colourButtons[i].addActionListener(this);
			coloursPanel.add(colourButtons[i]);
		}

		okButton = new JButton("Ok");
		cancelButton = new JButton("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel rootPanel = new JPanel(new GridBagLayout());
		FriendRecord.addToGrid(rootPanel, coloursPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0, 5, 5, 5, 5);
		FriendRecord.addToGrid(rootPanel, buttonPanel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0, 5, 5, 5, 5);

		getContentPane().add(rootPanel);
		pack();
		setLocationRelativeTo(owner);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	public final void actionPerformed(ActionEvent e) {
		for (int i = 0; i < colourButtons.length; i++) {
			if (e.getSource().equals(colourButtons[i])) {
				// The chooser starts at the button's current colour; Cancel returns null and keeps
				// it.
				Color colour = JColorChooser.showDialog(this, labels[i], colourButtons[i].getBackground());

				if (colour != null)
					colourButtons[i].setBackground(colour);

				// The return keeps a colour button from reaching dispose.
				return;
			}
		}

		if (e.getSource().equals(okButton)) {
			settings.boardColour = colourButtons[0].getBackground();
			settings.frameColour = colourButtons[1].getBackground();
			settings.pointColour1 = colourButtons[2].getBackground();
			settings.pointColour2 = colourButtons[3].getBackground();
			settings.checkerColour1 = colourButtons[4].getBackground();
			settings.checkerColour2 = colourButtons[5].getBackground();
		}

		// Ok and Cancel both close the dialog; Cancel leaves the settings untouched.
		dispose();
	}
}
