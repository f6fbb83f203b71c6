/*
 * Opens a modal dialog with two check boxes that set whether games are logged while playing and
 * while watching, starting from the current ClientConfig values. Ok copies both boxes back into
 * the settings and closes; Cancel and the window close button dispose the dialog without changing
 * anything.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class MatchDialog extends JDialog implements ActionListener {

	private ClientConfig settings;
	private JPanel mainPanel, buttonPanel, matchPanel;
	private JButton okButton, cancelButton;
	private JLabel logLabel;
	private JCheckBox playingBox, watchingBox;

	public MatchDialog(JFrame parent, ClientConfig settings) {

		// The dialog is modal, so the setVisible(true) call at the end of this constructor blocks
		// the caller until the dialog is disposed.
		super(parent, "Matches", true);

		this.settings = settings;

		playingBox = new JCheckBox("Playing", this.settings.logPlaying);
		watchingBox = new JCheckBox("Watching", this.settings.logWatching);

		okButton = new JButton("Ok");
		cancelButton = new JButton("Cancel");

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		okButton.setRequestFocusEnabled(false);
		cancelButton.setRequestFocusEnabled(false);

		buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		logLabel = new JLabel("Log games while");

		matchPanel = new JPanel(new GridBagLayout());
		matchPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Match"));

		FriendRecord.addToGrid(matchPanel, logLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		FriendRecord.addToGrid(matchPanel, playingBox, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		FriendRecord.addToGrid(matchPanel, watchingBox, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);

		mainPanel = new JPanel(new GridBagLayout());

		FriendRecord.addToGrid(mainPanel, matchPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 5, 5, 5, 5);
		FriendRecord.addToGrid(mainPanel, buttonPanel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0, 5, 5, 5, 5);

		getContentPane().add(mainPanel);

		pack();
		// Centres the dialog on the parent once pack has sized it: a parent at 100,100 sized 800
		// by 600 and a 200 by 150 dialog give a position of 400,325.
		setLocation(parent.getLocation().x + (parent.getSize().width / 2) - (getSize().width / 2), parent.getLocation().y + (parent.getSize().height / 2) - (getSize().height / 2));

		// Closing the window disposes it, with the same result as Cancel.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setVisible(true);
	}

	public final void actionPerformed(ActionEvent e) {

		// Settings are written only for Ok; every button press disposes the dialog.
		if (e.getSource().equals(okButton) == true) {

			settings.logPlaying = playingBox.isSelected();
			settings.logWatching = watchingBox.isSelected();
		}

		dispose();
	}
}
