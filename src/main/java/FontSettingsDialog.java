/*
 * Edits the font family and size used for chat, system, lounge and table text, held in a
 * ClientConfig shared with the caller. The constructor builds eight combo boxes from the installed
 * font families and fixed size lists, and preselects the current settings. It then lays the boxes
 * out in a titled four-row grid with Ok and Cancel below, centres the modal dialog on its owner
 * and shows it. actionPerformed copies all eight selections back into the ClientConfig only when
 * Ok was the source, then disposes the dialog for either button.
 */
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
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

public final class FontSettingsDialog extends JDialog implements ActionListener {
    /**
     * The caller's ClientConfig object, changed in place when Ok is pressed, so the caller sees
     * the new values once the constructor returns.
     */
    private ClientConfig settings;

    private JPanel contentPanel, buttonPanel, fontsPanel;
    private JLabel chatFontLabel, systemFontLabel, loungeFontLabel,
        tableFontLabel,
        chatSizeLabel, systemSizeLabel, loungeSizeLabel, tableSizeLabel;
    private JComboBox chatFontBox, systemFontBox, loungeFontBox, tableFontBox,
        chatSizeBox, systemSizeBox, loungeSizeBox, tableSizeBox;
    private JButton okButton, cancelButton;

    public FontSettingsDialog(Frame mainFrame, ClientConfig clientSettings) {
        super(mainFrame, "Fonts", true);

        settings = clientSettings;

        chatFontLabel = new JLabel("Chat Font:");
        systemFontLabel = new JLabel("System Font:");
        loungeFontLabel = new JLabel("Lounge Font:");
        tableFontLabel = new JLabel("Table Font:");

        chatSizeLabel = new JLabel("Size:");
        systemSizeLabel = new JLabel("Size:");
        loungeSizeLabel = new JLabel("Size:");
        tableSizeLabel = new JLabel("Size:");

        // Font boxes list the installed families. If a stored name is not among them,
        // setSelectedItem on a non-editable box leaves the first family selected, and Ok would
        // then store that family.
        String[] availableFontNames = GraphicsEnvironment.
            getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        // Sizes are strings so they match String.valueOf of the stored size; a stored size missing
        // from the list, such as 13, likewise leaves the first entry, "8", selected.
        String[] sizes = { "8", "9", "10", "11", "12", "14", "16", "18", "20",
            "22", "24", "26", "28", "36", "48", "72" };
        // The table size box offers a narrower range, 11 to 18.
        String[] tableSizes = { "11", "12", "14", "16", "18" };

        chatFontBox = new JComboBox(availableFontNames);
        chatFontBox.setSelectedItem(settings.chatFontName);
        chatFontBox.setEditable(false);
        // A row count of 3 makes each open list show three entries at a time and scroll the rest.
        chatFontBox.setMaximumRowCount(3);

        chatSizeBox = new JComboBox(sizes);
        chatSizeBox.setSelectedItem(String.valueOf(settings.chatFontSize));
        chatSizeBox.setEditable(false);
        chatSizeBox.setMaximumRowCount(3);

        systemFontBox = new JComboBox(availableFontNames);
        systemFontBox.setSelectedItem(settings.systemFontName);
        systemFontBox.setEditable(false);
        systemFontBox.setMaximumRowCount(3);

        systemSizeBox = new JComboBox(sizes);
        systemSizeBox.setSelectedItem(String.valueOf(settings.systemFontSize));
        systemSizeBox.setEditable(false);
        systemSizeBox.setMaximumRowCount(3);

        loungeFontBox = new JComboBox(availableFontNames);
        loungeFontBox.setSelectedItem(settings.loungeFontName);
        loungeFontBox.setEditable(false);
        loungeFontBox.setMaximumRowCount(3);

        loungeSizeBox = new JComboBox(sizes);
        loungeSizeBox.setSelectedItem(String.valueOf(settings.loungeFontSize));
        loungeSizeBox.setEditable(false);
        loungeSizeBox.setMaximumRowCount(3);

        tableFontBox = new JComboBox(availableFontNames);
        tableFontBox.setSelectedItem(settings.tableFontName);
        tableFontBox.setEditable(false);
        tableFontBox.setMaximumRowCount(3);

        tableSizeBox = new JComboBox(tableSizes);
        tableSizeBox.setSelectedItem(String.valueOf(settings.tableFontSize));
        tableSizeBox.setEditable(false);
        tableSizeBox.setMaximumRowCount(3);

        // create the fonts panel and add the components
        fontsPanel = new JPanel(new GridBagLayout());
        fontsPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), "Fonts"));
        // Rows 0 to 3 hold chat, system, lounge and table; each row places its label, font box,
        // size label and size box in grid columns 0 to 3.
        FriendRecord.addToGrid(fontsPanel, chatFontLabel, 0, 0, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fontsPanel, chatFontBox, 1, 0, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fontsPanel, chatSizeLabel, 2, 0, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(fontsPanel, chatSizeBox, 3, 0, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(fontsPanel, systemFontLabel, 0, 1, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fontsPanel, systemFontBox, 1, 1, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fontsPanel, systemSizeLabel, 2, 1, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(fontsPanel, systemSizeBox, 3, 1, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(fontsPanel, loungeFontLabel, 0, 2, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fontsPanel, loungeFontBox, 1, 2, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fontsPanel, loungeSizeLabel, 2, 2, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(fontsPanel, loungeSizeBox, 3, 2, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(fontsPanel, tableFontLabel, 0, 3, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fontsPanel, tableFontBox, 1, 3, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(fontsPanel, tableSizeLabel, 2, 3, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(fontsPanel, tableSizeBox, 3, 3, 1, 1, 0,
            GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);

        okButton = new JButton("Ok");
        cancelButton = new JButton("Cancel");

        // One listener serves both buttons; actionPerformed tells them apart by event source.
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        // add to button panel
        buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        // A one-row GridLayout gives both buttons the same width, with a 5-pixel horizontal gap.
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // add to content panel
        contentPanel = new JPanel(new GridBagLayout());
        FriendRecord.addToGrid(contentPanel, fontsPanel, 0, 0, 1, 1,
            GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 5, 5,
            5, 5);
        FriendRecord.addToGrid(contentPanel, buttonPanel, 0, 1, 1, 1,
            GridBagConstraints.NONE, GridBagConstraints.CENTER, 0.0, 0.0, 5, 5, 5, 
            5);

        getContentPane().add(contentPanel);
        // pack sizes the dialog before setLocation, since the centring math reads getSize. For
        // example, a 400-pixel-wide owner at x 0 and a 300-pixel-wide dialog give x = 0 + 200 -
        // 150 = 50.
        pack();
        this.setLocation(mainFrame.getLocation().x + mainFrame.getSize().width
                / 2 - this.getSize().width / 2, mainFrame.getLocation().y
                + mainFrame.getSize().height / 2 - this.getSize().height / 2);
        // Closing through the window frame disposes the dialog without any action event, so the
        // settings stay unchanged, just as with Cancel.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // As the dialog is modal, this call returns only after the dialog is closed, so the
        // constructor blocks its caller until then.
        this.setVisible(true);
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(okButton)) {
            try {
                // Font names are stored before the sizes; each size string comes from the fixed
                // numeric lists, so "14", for example, is stored as 14.
                settings.systemFontName = (String) systemFontBox
                        .getSelectedItem();
                settings.chatFontName = (String) chatFontBox.getSelectedItem();
                settings.loungeFontName = (String) loungeFontBox
                        .getSelectedItem();
                settings.tableFontName = (String) tableFontBox
                        .getSelectedItem();
                settings.systemFontSize = Integer.parseInt((String) systemSizeBox
                        .getSelectedItem());
                settings.chatFontSize = Integer.parseInt((String) chatSizeBox
                        .getSelectedItem());
                settings.loungeFontSize = Integer.parseInt((String) loungeSizeBox
                        .getSelectedItem());
                settings.tableFontSize = Integer.parseInt((String) tableSizeBox
                        .getSelectedItem());
            } catch (NumberFormatException nfe) {
            }
        }

        // Runs for Ok and Cancel alike, closing the dialog after either click.
        this.dispose();
    }
}
