/*
 * Modal dialog that edits the host and port of a ClientConfig in place. The constructor fills two
 * text fields from the settings, lays them out above Ok and Cancel buttons, centres itself over
 * the parent and shows itself, returning only once the dialog is closed. Ok copies the fields back
 * into the settings before closing, and Cancel closes without changes.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public final class ServerDialog extends JDialog implements ActionListener
{
    /**
     * This is the caller's ClientConfig object, which actionPerformed changes directly.
     */
    private ClientConfig settings;
    private JPanel rootPanel;
    private JPanel buttonPanel;
    private JPanel fieldsPanel;
    private JButton okButton;
    private JButton cancelButton;
    private JLabel hostLabel;
    private JLabel portLabel;
    private JTextField hostField;
    private JTextField portField;
   
    public ServerDialog(JFrame parent, ClientConfig settings)
    {           
        super(parent, "Server", true);
       
        this.settings = settings;
       
        okButton = new JButton("Ok");
        cancelButton = new JButton("Cancel");
       
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
       
        buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
       
        hostLabel = new JLabel("Host");
        portLabel = new JLabel("Port");
       
        // The 5 is the column count used for the preferred width, and the port is shown as a
        // decimal string.
        hostField = new JTextField(this.settings.host, 5);
        portField = new JTextField(String.valueOf(this.settings.port), 5);
       
        fieldsPanel = new JPanel(new GridBagLayout());
        fieldsPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), "Server"));
        FriendRecord.addToGrid(fieldsPanel, hostLabel, 0, 0, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.WEST,
                0, 0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fieldsPanel, hostField, 1, 0, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                1, 0, 0, 0, 0, 0);
        FriendRecord.addToGrid(fieldsPanel, portLabel, 0, 1, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.WEST,
                0, 0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fieldsPanel, portField, 1, 1, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                1, 0, 0, 0, 0, 0);
       
        rootPanel = new JPanel(new GridBagLayout());
        FriendRecord.addToGrid(rootPanel, fieldsPanel, 0, 0, 1, 1,
                GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
                1, 0, 5, 5, 5, 5);
        FriendRecord.addToGrid(rootPanel, buttonPanel, 0, 1, 1, 1,
                GridBagConstraints.NONE, GridBagConstraints.CENTER,
                0, 0, 5, 5, 5, 5);
       
        getContentPane().add(rootPanel);
        pack();
        // Centres the dialog over the parent, using the same formula as the exporter dialog, half
        // the parent's size minus half the dialog's on each axis.
        setLocation(
                parent.getLocation().x + (parent.getSize().width / 2)
                        - (getSize().width / 2),
                parent.getLocation().y + (parent.getSize().height / 2)
                        - (getSize().height / 2));
        // This must be set before setVisible, because setVisible(true) on a modal dialog blocks
        // until the dialog is closed.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setVisible(true);
    }
   
    /**
     * Every button event closes the dialog, and only Ok writes the field values back.
     */
    public final void actionPerformed(ActionEvent e)
    {
        Object src = e.getSource();
       
        if (src.equals(okButton)) {
            settings.host = hostField.getText();
           
            try {
                // A port such as "8080" sets 8080. Text such as "abc" throws
                // NumberFormatException, which is caught, so the port keeps its previous value
                // while the host is still updated.
                settings.port = Integer.parseInt(portField.getText());
            } catch (NumberFormatException nfe) { }
        }
       
        dispose();
    }

}
