/*
 * Modal dialog that asks for a name and a point count. The constructor builds and lays out the
 * fields and buttons. Because the dialog is modal, the caller's setVisible(true) blocks until
 * actionPerformed hides it. The caller then reads result, nameField and pointsCombo.
 */
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that asks whom to invite automatically and for how many points. The caller shows it
 * and then reads result: 1 for Ok, 0 for Cancel.
 */
public final class InviteDialog extends JDialog implements ActionListener {

	public JTextField nameField;
	public JComboBox pointsCombo;
	/**
	 * Closing the window only hides it (HIDE_ON_CLOSE) and leaves result unchanged. It therefore
	 * stays 0 unless Ok was pressed before.
	 */
	public int result = 0;

	private JButton okButton, cancelButton;

	public InviteDialog(Frame owner, String name, String points) {
		super(owner, "Auto Invite", true);

		nameField = new JTextField(name, 12);
		pointsCombo = new JComboBox(new Object[] { "resume", "1", "3", "5", "7", "9", "11", "unlimited" });
		// The list entries are suggestions only; because the combo is editable, any text can be
		// typed.
		pointsCombo.setEditable(true);
		// A blank points value keeps the first entry, "resume", selected.
		if (points.trim().length() > 0)
			pointsCombo.setSelectedItem(points);

		okButton = new JButton("Ok");
		cancelButton = new JButton("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		JPanel buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel fieldsPanel = new JPanel(new GridBagLayout());
		fieldsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Invite when ready"));
		FriendRecord.addToGrid(fieldsPanel, new JLabel("Name"), 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 5);
		FriendRecord.addToGrid(fieldsPanel, nameField, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0, 0, 0, 0, 0);
		FriendRecord.addToGrid(fieldsPanel, new JLabel("Points"), 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 5);
		FriendRecord.addToGrid(fieldsPanel, pointsCombo, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0, 0, 0, 0, 0);

		JPanel rootPanel = new JPanel(new GridBagLayout());
		FriendRecord.addToGrid(rootPanel, fieldsPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1, 0, 5, 5, 5, 5);
		FriendRecord.addToGrid(rootPanel, buttonPanel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 0, 0, 5, 5, 5, 5);

		getContentPane().add(rootPanel);
		// pack comes first so the dialog has its final size when it is centred on the owner.
		pack();
		setLocationRelativeTo(owner);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	public final void actionPerformed(ActionEvent e) {
		// Any source other than okButton counts as Cancel.
		result = e.getSource().equals(okButton) ? 1 : 0;
		setVisible(false);
	}
}
