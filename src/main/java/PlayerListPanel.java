/*
 * Shows the server's player list in a sortable, filterable Swing table with a toolbar and a popup
 * menu, and turns toolbar and menu actions into text commands sent through the ChatClient. Player
 * reports enter through updatePlayer, which either rewrites the matching row of the base
 * RowTableModel or appends a new one, while removePlayer and clearPlayers take rows out. The base
 * model feeds a FilterTableModel, which feeds a TableSorter shown by the PlayerListTable, so
 * lookups by name go to the base model while mouse hits go through the table's view. A mouse press
 * stores the name under the pointer in selectedName, and the menu actions that name a player read
 * that field. Column order, widths, sort column, filters and points are read from ClientConfig in
 * the constructor and written back by saveSettings.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.TableModelEvent;

/**
 * Handles its own button, menu item, combo box and mouse events, telling them apart by the event's
 * source component.
 */
public final class PlayerListPanel
    extends JComponent implements ActionListener, ItemListener, MouseListener {

    /**
     * Name from the row last pressed, or "" when the press hit no row; invite, look, watch, whois,
     * chat, profile and the repbot items all act on it.
     */
    public String selectedName;

    /**
     * The four include toggles start from the saved settings, and their states, in the order
     * ready, online, playing, unknown, form the array passed to setFilters.
     */
    public JToggleButton includeReadyButton;
    public JToggleButton includePlayingButton;

    public JToggleButton includeOnlineButton;
    public JToggleButton includeUnknownButton;

    /**
     * Shown on a right press or a double click, with selectedName as its label.
     */
    public JPopupMenu popupMenu;

    /**
     * Editable points entry; invites, the odds tooltip and saveSettings read its editor text, so a
     * typed value counts even when it is not in the list.
     */
    public JComboBox pointsCombo;
    public PlayerListTable playerTable;

    private JToolBar toolBar;

    /**
     * Middle layer between the base rows and the sorter; it holds the four include flags.
     */
    private FilterTableModel filterModel;
    private JScrollPane tableScroll;

    private JButton inviteButton;
    private JButton refreshButton;
    private JToggleButton autoInviteButton;

    private JLabel pointsLabel;
    private JLabel countLabel;

    /**
     * Base rows in the original 13-column order; name lookups, updates and removals use its row
     * and column indexes, which differ from the view's once sorting, filtering or column moves
     * apply.
     */
    private RowTableModel tableModel;
    /**
     * Sorter over the filtered model; its sort column is restored by name from settings and saved
     * by name in saveSettings.
     */
    private TableSorter sortedModel;

    private JMenuItem chatItem;
    private JMenuItem whoisItem;
    private JMenuItem watchItem;
    private JMenuItem unwatchItem;
    private JMenuItem lookItem;

    private JMenuItem villainItem;
    private JMenuItem friendItem;
    private JMenuItem updateItem;
    private JMenuItem viewProfileItem;
    private JMenuItem askItem;
    private JMenuItem vouchItem;
    private JMenuItem savedItem;
    private JMenuItem friendsItem;

    private JMenuItem complainItem;
    private JMenuItem withdrawItem;
    private JMenuItem listItem;

    private JMenuItem inviteItem;
    private JMenuItem savedGamesItem;

    /**
     * Set at the start of each updatePlayer and cleared only when an existing row was rewritten;
     * if it is still true after the scan, a new row is appended.
     */
    private boolean pendingRefresh;

    /**
     * Player the auto-invite sends to, taken from the InviteDialog; "" until the dialog is
     * accepted.
     */
    private String inviteTarget;
    /**
     * Points text appended to auto-invites, with a single space standing for resume.
     */
    private String inviteSuffix;

    public ClientConfig settings;
    public ChatClient client;

    /**
     * Builds the model chain, arranges columns from settings, builds the menus and toolbar, then
     * places the table in the centre and the toolbar on top. The column moves and width settings
     * rely on First and Last having been removed from the view first.
     */
    public PlayerListPanel(ChatClient client, ClientConfig settings) {
        this.client = client;
        this.settings = settings;

        // updatePlayer builds its row arrays in this same order, and every findColumn call in this
        // class uses these exact header strings.
        Object[] names =
            new Object[] {
            "Name", "Status", "Rating", "Exp", "Idle", "Country", "E-Mail",
            "Host", "Client", "Opponent", "Gender", "First", "Last"
        };

        // Each model wraps the one before it, so a change to the base rows has to be announced by
        // an event for the sorter and the table to show it.
        this.tableModel = new RowTableModel(names);
        this.filterModel = new FilterTableModel(this.tableModel);
        this.sortedModel = new TableSorter(this.filterModel);
        // Restores the saved sort by turning the stored column name back into an index.
        this.sortedModel.
            sortByColumn(this.sortedModel.
                         findColumn(this.settings.sortColumn));

        this.playerTable = new PlayerListTable(this,
                          this.sortedModel);

        // One renderer instance serves both Double and Float cells; Rating values are read back as
        // Double by odds.
        DoubleRenderer doubleRenderer = new DoubleRenderer();

        this.playerTable.setModel(this.sortedModel);
        this.playerTable.setDefaultRenderer(Double.class,
                                  doubleRenderer);
        this.playerTable.setDefaultRenderer(Float.class,
                                  doubleRenderer);
        this.sortedModel.install(this.playerTable);
        // Presses and clicks on the table drive selection and the popup through the mouse methods
        // below.
        this.playerTable.addMouseListener(this);

        /// move stuff to match settings

        this.playerTable.
            removeColumn(this.playerTable.getColumn("First"));
        // With First and Last taken out of the view, eleven columns remain at positions 0 to 10,
        // matching the col0 to col10 settings, while the base model still holds those values for
        // profileInfo.
        this.playerTable.
            removeColumn(this.playerTable.getColumn("Last"));
        // Each move looks up the named column's current position, so moving in order 0 to 10
        // builds the saved order from the left: with col0Name "Rating" at position 2, moving it to
        // 0 shifts Name and Status one place right, and the next lookup sees those new positions.
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col0Name),
                         0);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col1Name),
                         1);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col2Name),
                         2);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col3Name),
                         3);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col4Name),
                         4);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col5Name),
                         5);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col6Name),
                         6);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col7Name),
                         7);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col8Name),
                         8);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col9Name),
                         9);
        this.playerTable.moveColumn(this.playerTable.
                         columnIndexOf(this.settings.col10Name),
                         10);

        /// set widths from settings
        this.playerTable.getColumnModel().getColumn(0).
            setPreferredWidth(this.settings.col0Width);
        // Widths are set by position after the moves, so colNWidth goes to whatever column now
        // sits at position N, the same pairing saveSettings writes back.
        this.playerTable.getColumnModel().getColumn(1).
            setPreferredWidth(this.settings.col1Width);
        this.playerTable.getColumnModel().getColumn(2).
            setPreferredWidth(this.settings.col2Width);
        this.playerTable.getColumnModel().getColumn(3).
            setPreferredWidth(this.settings.col3Width);
        this.playerTable.getColumnModel().getColumn(4).
            setPreferredWidth(this.settings.col4Width);
        this.playerTable.getColumnModel().getColumn(5).
            setPreferredWidth(this.settings.col5Width);
        this.playerTable.getColumnModel().getColumn(6).
            setPreferredWidth(this.settings.col6Width);
        this.playerTable.getColumnModel().getColumn(7).
            setPreferredWidth(this.settings.col7Width);
        this.playerTable.getColumnModel().getColumn(8).
            setPreferredWidth(this.settings.col8Width);
        this.playerTable.getColumnModel().getColumn(9).
            setPreferredWidth(this.settings.col9Width);
        this.playerTable.getColumnModel().getColumn(10).
            setPreferredWidth(this.settings.col10Width);

        // Flags go in the order ready, online, playing, unknown; the toggle handler in
        // actionPerformed builds its array in the same order.
        this.
            setFilters(new boolean[] { this.settings.includeReady,
                       this.settings.includeOnline,
                       this.settings.includePlaying,
                       this.settings.includeUnknown });

        this.tableScroll = new JScrollPane(this.playerTable);
        // The table's parent at this point is the scroll pane's viewport; giving it the table's
        // background makes the empty area below the last row match the rows.
        this.playerTable.getParent().setBackground(this.playerTable.
                getBackground());

        // Goes through setTableFont so the row height follows the font size.
        this.setTableFont(this.settings.tableFontName,
                       this.settings.tableFontSize);

        this.chatItem = new JMenuItem("Chat Dialog");
        this.watchItem = new JMenuItem("Watch");
        this.unwatchItem = new JMenuItem("Unwatch");
        this.lookItem = new JMenuItem("Look");
        this.villainItem = new JMenuItem("Villain");
        this.friendItem = new JMenuItem("Friend");
        this.updateItem = new JMenuItem("Update");
        this.whoisItem = new JMenuItem("Whois");
        this.inviteItem = new JMenuItem("Invite");
        this.viewProfileItem = new JMenuItem("View Profile");
        this.askItem = new JMenuItem("Ask");
        this.listItem = new JMenuItem("List");
        this.complainItem = new JMenuItem("Complain");
        this.vouchItem = new JMenuItem("Vouch");
        this.withdrawItem = new JMenuItem("Withdraw");
        this.savedItem = new JMenuItem("Saved");
        this.friendsItem = new JMenuItem("Friends");
        this.savedGamesItem = new JMenuItem("Saved Games Count");

        // Every item reports to actionPerformed, which picks the command from the event source.
        this.lookItem.addActionListener(this);
        this.watchItem.addActionListener(this);
        this.unwatchItem.addActionListener(this);
        this.chatItem.addActionListener(this);
        this.whoisItem.addActionListener(this);
        this.villainItem.addActionListener(this);
        this.friendItem.addActionListener(this);
        this.updateItem.addActionListener(this);
        this.inviteItem.addActionListener(this);
        this.viewProfileItem.addActionListener(this);
        this.askItem.addActionListener(this);
        this.listItem.addActionListener(this);
        this.vouchItem.addActionListener(this);
        this.complainItem.addActionListener(this);
        this.savedItem.addActionListener(this);
        this.withdrawItem.addActionListener(this);
        this.friendsItem.addActionListener(this);
        this.savedGamesItem.addActionListener(this);
        // A click on these items does not take keyboard focus, so focus stays where it was.
        this.lookItem.setRequestFocusEnabled(false);
        this.watchItem.setRequestFocusEnabled(false);
        this.unwatchItem.setRequestFocusEnabled(false);
        this.chatItem.setRequestFocusEnabled(false);
        this.whoisItem.setRequestFocusEnabled(false);
        this.villainItem.setRequestFocusEnabled(false);
        this.friendItem.setRequestFocusEnabled(false);
        this.updateItem.setRequestFocusEnabled(false);
        this.inviteItem.setRequestFocusEnabled(false);
        this.viewProfileItem.setRequestFocusEnabled(false);
        this.askItem.setRequestFocusEnabled(false);
        this.listItem.setRequestFocusEnabled(false);
        this.vouchItem.setRequestFocusEnabled(false);
        this.complainItem.setRequestFocusEnabled(false);
        this.savedItem.setRequestFocusEnabled(false);
        this.withdrawItem.setRequestFocusEnabled(false);
        this.friendsItem.setRequestFocusEnabled(false);
        this.savedGamesItem.setRequestFocusEnabled(false);

        JMenu relationMenu;
        (relationMenu = new JMenu("Relation")).
            add(this.friendItem);
        relationMenu.add(this.villainItem);

        JMenu repbotMenu = new JMenu("Repbot");

        repbotMenu.add(this.askItem);
        repbotMenu.add(this.listItem);
        repbotMenu.add(this.savedItem);
        repbotMenu.add(this.friendsItem);
        repbotMenu.addSeparator();
        repbotMenu.add(this.vouchItem);
        repbotMenu.add(this.complainItem);
        repbotMenu.add(this.withdrawItem);

        // Invite comes first, then the board actions, the information items, the Repbot and
        // Relation submenus and finally the chat item.
        this.popupMenu = new JPopupMenu();
        this.popupMenu.add(this.inviteItem);
        this.popupMenu.addSeparator();
        this.popupMenu.add(this.lookItem);
        this.popupMenu.add(this.watchItem);
        this.popupMenu.add(this.unwatchItem);
        this.popupMenu.addSeparator();
        this.popupMenu.add(this.whoisItem);
        this.popupMenu.add(this.savedGamesItem);
        this.popupMenu.add(this.viewProfileItem);
        this.popupMenu.add(this.updateItem);
        this.popupMenu.addSeparator();
        this.popupMenu.add(repbotMenu);
        this.popupMenu.add(relationMenu);
        this.popupMenu.add(this.chatItem);
        // Ties the popup to the table before it is first shown.
        this.
            popupMenu.setInvoker(this.
                                 playerTable);

        this.toolBar = new JToolBar();
        this.toolBar.setFloatable(false);

        // Each toggle's initial state comes from the same settings passed to setFilters above, so
        // the buttons and the active filters agree at start.
        this.
            includeReadyButton = new JToggleButton(IconCatalog.icon(6),
                                                   this.settings.
                                                   includeReady);
        this.includeReadyButton.setMargin(new Insets(1, 1, 1, 1));
        this.includeReadyButton.setToolTipText("Include ready users");
        this.
            includeOnlineButton = new JToggleButton(IconCatalog.icon(8),
                                                    this.settings.
                                                    includeOnline);
        this.includeOnlineButton.setMargin(new Insets(1, 1, 1, 1));
        this.includeOnlineButton.setToolTipText("Include on-line users");
        this.
            includePlayingButton = new JToggleButton(IconCatalog.icon(9),
                                                     this.settings.
                                                     includePlaying);
        this.includePlayingButton.setMargin(new Insets(1, 1, 1, 1));
        this.includePlayingButton.setToolTipText("Include playing users");
        this.
            includeUnknownButton = new JToggleButton(IconCatalog.icon(7),
                                                     this.settings.
                                                     includeUnknown);
        this.includeUnknownButton.setMargin(new Insets(1, 1, 1, 1));
        this.includeUnknownButton.setToolTipText("Include unknown users");
        this.inviteButton = new JButton(IconCatalog.icon(28));
        this.inviteButton.setMargin(new Insets(1, 1, 1, 1));
        this.inviteButton.setToolTipText("Invite user to play");
        this.refreshButton = new JButton(IconCatalog.icon(37));
        this.refreshButton.setMargin(new Insets(1, 1, 1, 1));
        this.refreshButton.setToolTipText("Update table");
        // Auto-invite always starts off, and its target and points are not stored in settings.
        this.
            autoInviteButton = new JToggleButton(IconCatalog.icon(47), false);
        this.autoInviteButton.setMargin(new Insets(1, 1, 1, 1));
        this.autoInviteButton.setToolTipText("Auto Invite");
        this.pointsLabel = new JLabel("Pts:", JLabel.LEFT);
        this.pointsLabel.setPreferredSize(new Dimension(25, 20));
        this.pointsLabel.setMinimumSize(new Dimension(25, 20));
        // "resume" at index 0 is the default selection, which the check below relies on to spot a
        // saved value that is not a preset.
        this.
            pointsCombo = new JComboBox(new Object[] { "resume", "1", "3", "5", "7",
                              "9", "11", "unlimited" });
        this.pointsCombo.addItemListener(this);
        this.pointsCombo.setSelectedItem(this.settings.points);

        // a saved points value that is not among the presets is inserted at the top
        if (this.pointsCombo.getSelectedIndex() == 0 &&
            !this.pointsCombo.getSelectedItem().
            equals(this.settings.points)) {
            this.pointsCombo.insertItemAt(this.settings.points, 0);
            this.pointsCombo.setSelectedIndex(0);
        }

        // Editing is turned on only after the preset check, because an editable JComboBox accepts
        // any object in setSelectedItem, which would make a saved value look selected without
        // being in the list.
        this.pointsCombo.setEditable(true);
        this.pointsCombo.setToolTipText("Points you want to play when inviting someone (1-99)");
        this.pointsCombo.setPreferredSize(new Dimension(80, 20));
        this.pointsCombo.setMaximumSize(new Dimension(80, 20));
        this.pointsCombo.setRequestFocusEnabled(false);
        // Starts at zero rows; updateCount rewrites it after each add, removal or clear.
        this.countLabel = new JLabel("In: 0", JLabel.CENTER);
        this.countLabel.setPreferredSize(new Dimension(80, 20));
        this.countLabel.setMinimumSize(new Dimension(40, 20));
        this.toolBar.add(this.includeReadyButton);
        this.toolBar.add(this.includeOnlineButton);
        this.toolBar.add(this.includePlayingButton);
        this.toolBar.add(this.includeUnknownButton);
        this.toolBar.add(Box.createHorizontalStrut(10));
        this.toolBar.add(this.pointsLabel);
        this.toolBar.add(this.pointsCombo);
        this.toolBar.add(this.inviteButton);
        this.toolBar.addSeparator();
        this.toolBar.add(this.autoInviteButton);
        this.toolBar.addSeparator();
        this.toolBar.add(this.refreshButton);
        // The glue pushes the count label to the right edge of the toolbar.
        this.toolBar.add(Box.createHorizontalGlue());
        this.toolBar.add(this.countLabel);
        this.includeReadyButton.addActionListener(this);
        this.includeOnlineButton.addActionListener(this);
        this.includePlayingButton.addActionListener(this);
        this.includeUnknownButton.addActionListener(this);
        this.inviteButton.addActionListener(this);
        this.refreshButton.addActionListener(this);
        this.autoInviteButton.addActionListener(this);
        this.includeReadyButton.setRequestFocusEnabled(false);
        this.includeOnlineButton.setRequestFocusEnabled(false);
        this.includePlayingButton.setRequestFocusEnabled(false);
        this.includeUnknownButton.setRequestFocusEnabled(false);
        this.inviteButton.setRequestFocusEnabled(false);
        this.refreshButton.setRequestFocusEnabled(false);
        this.refreshButton.setRequestFocusEnabled(false);
        this.autoInviteButton.setRequestFocusEnabled(false);

        // Empty strings rather than null, so the equals checks in updatePlayer and removePlayer
        // and the length test in mouseClicked can run before any selection or dialog.
        this.selectedName = "";
        this.inviteTarget = "";
        this.inviteSuffix = "";
        this.pendingRefresh = true;

        this.setLayout(new BorderLayout());
        this.add(this.tableScroll, BorderLayout.CENTER);
        this.add(this.toolBar, BorderLayout.NORTH);
    }

    /**
     * Applies one player report. While connected, a report for an already listed name rewrites
     * Status, Rating, Exp, Idle, E-Mail, Host and Opponent in place and returns; a report for a
     * new name, or any report while disconnected (the scan is skipped then), appends a row.
     * Country, Client, Gender, First and Last are set only when the row is first added.
     */
    public final void updatePlayer(FriendRecord person) {
        this.pendingRefresh = true;

        // Auto-invite sends only while the toggle is on. It fires when the target's own update
        // shows the target ready and not playing while we are not playing. It also fires when our
        // own update shows us not playing and the target's listed status is Ready.
        if (this.autoInviteButton.isSelected() &&
            ((person.name.equals(this.inviteTarget) &&
              !this.client.playing && person.ready && !person.playing) ||
             (person.name.equals(this.client.getUsername()) &&
              isInvitable(this.inviteTarget) && !person.playing)))
            this.client.send("invite " + this.inviteTarget + " " +
                             this.inviteSuffix, true);

        if (this.client.connected) {
            // Only the first row with a matching name is rewritten, since the loop breaks after
            // it.
            for (int i = 0; i < this.tableModel.getRowCount(); ++i) {
                if (this.tableModel.getValueAt(i,
                                               this.tableModel.findColumn("Name")).equals(person.name)) {
                    this.tableModel.setValueAt(person.status, i,
                                               this.tableModel.findColumn("Status"));
                    this.tableModel.setValueAt(person.rating, i,
                                               this.tableModel.findColumn("Rating"));
                    this.tableModel.setValueAt(person.experience, i,
                                               this.tableModel.findColumn("Exp"));
                    this.tableModel.setValueAt(person.idleTime, i,
                                               this.tableModel.findColumn("Idle"));
                    this.tableModel.setValueAt(person.email, i,
                                               this.tableModel.findColumn("E-Mail"));
                    this.tableModel.setValueAt(person.host, i,
                                               this.tableModel.findColumn("Host"));
                    this.tableModel.setValueAt(person.opponent, i,
                                               this.tableModel.findColumn("Opponent"));
                    this.tableModel.fireTableRowsUpdated(i, i);
                    this.pendingRefresh = false;
                    break;
                }
            }
        }

        // A rewritten row needs no new entry; past this point the report is always added as a new
        // row.
        if (this.client.connected && !this.pendingRefresh)
            return;

        String clientField = person.client;

        // Only a 20-character client field whose first character passes the mask test is parsed as
        // an MrzRecord; 0x7C keeps bits 2 to 6, so '<' (60) passes and 'A' (65) does not. A null
        // or differently sized message takes the plain branch below.
        boolean isMRZ =
            (clientField != null) && (clientField.length() == 20) &&
            ((clientField.charAt(0) & 0x7C) == 60);

        // For the MrzRecord branch the Country cell comes from the record's country code through
        // CountryCodes, Client and Gender take the descriptions of the record's variant and
        // document type, and First and Last fill the hidden columns; the plain branch keeps
        // person.country and the raw client text, puts a fixed icon in Gender and leaves both
        // names blank.
        if (isMRZ) {
            MrzRecord record = new MrzRecord(person.client);

            person.country = CountryCodes.getCountry(record.countryCode);
            this.tableModel.addRow(new Object[] { person.name, person.status,
                                   person.rating, person.experience, person.idleTime,
                                   person.country, person.email,
                                   person.host,
                                   record.variantCode.getDescription(),
                                   person.opponent,
                                   record.documentType.getDescription(),
                                   record.firstName, record.lastName });
        } else
            this.tableModel.addRow(new Object[] { person.name, person.status,
                                   person.rating, person.experience, person.idleTime,
                                   person.country, person.email,
                                   person.host, person.client,
                                   person.opponent,
                                   IconCatalog.icon(100), "", "" });

        // addRow puts the row at the end of the base model, so the insert event names index count
        // - 1; with 12 rows after the add, that is row 11.
        this.tableModel.fireTableRowsInserted(this.tableModel.getRowCount() - 1,
                                              this.tableModel.getRowCount() - 1);
        updateCount();
    }

    /**
     * Removes the first row with the given name and clears selectedName if it named that player.
     * If the row lists an opponent, the opponent's row has its Status set to Unknown first. An
     * absent name removes nothing, but the count label is still refreshed.
     */
    public final synchronized void removePlayer(String name) {
        if (name.equals(this.selectedName))
            this.selectedName = "";

        for (int i = 0; i < this.tableModel.getRowCount(); ++i) {

            if (this.tableModel.getValueAt(i,
                                           this.tableModel.findColumn("Name")).equals(name)) {
                if (!this.tableModel.getValueAt(i,
                                                this.tableModel.findColumn("Opponent")).
                    equals("")) {
                    String opponent = (String)this.tableModel.getValueAt(i,
                                               this.tableModel.findColumn("Opponent"));

                    for (int j = 0; j < this.tableModel.getRowCount();
                         ++j) {
                        if (this.tableModel.getValueAt(j,
                                                       this.tableModel.findColumn("Name")).equals(opponent)) {
                            this.tableModel.setValueAt("Unknown", j,
                                                       this.tableModel.findColumn("Status"));
                            this.tableModel.fireTableRowsUpdated(j, j);
                            break;
                        }
                    }
                }

                // The row is removed only after the opponent lookup, so index i still points at
                // the departing player's row while its Opponent cell is read.
                this.tableModel.removeRow(i);
                break;
            }
        }

        updateCount();
    }

    /**
     * Empties the base rows and sends the change event through the sorter so the table redraws;
     * the refresh button calls this before asking for new lists.
     */
    public final synchronized void clearPlayers() {
        this.tableModel.setNumRows(0);
        this.sortedModel.fireTableDataChanged();
        updateCount();
    }

    public final boolean isIgnored(String name) {
        // Delegates to the client's villain table; this panel keeps no list of its own.
        return this.client.villainTable.hasName(name);
    }

    // true when the named player is listed with status Ready
    private boolean isInvitable(String name) {
        int rows =
            this.tableModel.getRowCount();

        // The first row with the name decides; a name not in the table gives false.
        for (int i = 0; i < rows; ++i) {
            if (this.tableModel.getValueAt(i,
                                           this.tableModel.findColumn("Name")).equals(name))
                return (this.tableModel.getValueAt(i,
                                                   this.tableModel.findColumn("Status")).
                        equals("Ready"));
        }

        return false;
    }

    /**
     * Returns Rating, Exp, E-Mail, Host and Status for the name, or 0.0, 0 and three "N/A" when it
     * is not listed. The scan does not stop at a match, so if the name occurs twice the last row
     * wins. odds relies on slots 0 and 1 holding a Double and an Integer.
     */
    public final Object[] getPlayerStats(String name) {
        Object[] result = { new Double(0.000000), new Integer(0), "N/A", "N/A",
                            "N/A"
                          };

        for (int i = 0; i < this.tableModel.getRowCount(); ++i) {
            if (this.tableModel.getValueAt(i, this.sortedModel.findColumn("Name")).equals(name)) {
                result[0] = this.tableModel.getValueAt(i,
                                                       this.tableModel.findColumn("Rating"));
                result[1] = this.tableModel.getValueAt(i,
                                                       this.tableModel.findColumn("Exp"));
                result[2] = this.tableModel.getValueAt(i,
                                                       this.tableModel.findColumn("E-Mail"));
                result[3] = this.tableModel.getValueAt(i,
                                                       this.tableModel.findColumn("Host"));
                result[4] = this.tableModel.getValueAt(i,
                                                       this.tableModel.findColumn("Status"));
            }
        }

        return result;
    }

    /**
     * Builds three display lines and puts the Gender cell in slot 3 as an ImageIcon; every slot
     * stays null when the name is not listed. For rows added by the plain branch of updatePlayer,
     * First and Last are "", so line one reads "Name: " followed by a lone space.
     */
    private Object[] profileInfo(String name) {
        Object[] result = new Object[5];

        for (int i = 0; i < this.tableModel.getRowCount(); ++i) {

            if (this.tableModel.getValueAt(i, this.sortedModel.findColumn("Name")).equals(name)) {
                String lineOne =
                    "Name: " + (String)this.tableModel.getValueAt(i,
                                               this.tableModel.findColumn("First")) +
                    " " + (String)this.tableModel.getValueAt(i,
                                                             this.tableModel.findColumn("Last"));

                result[0] = lineOne;
                result[1] =
                        "Country: " + (String)this.tableModel.getValueAt(i,
                                                                         this.tableModel.findColumn("Country"));
                result[2] =
                        "E-Mail: " + (String)this.tableModel.getValueAt(i,
                                                                        this.tableModel.findColumn("E-Mail"));
                result[3] = (ImageIcon)this.tableModel.getValueAt(i,
                        this.tableModel.findColumn("Gender"));
            }
        }

        return result;
    }

    // estimated rating change against the given player for the points entered
    private String oddsText(String playerName) {
        // Empty or non-numeric text, including "resume", counts as 0 points, and since both
        // amounts are multiplied by sqrt(points), the tooltip then shows 0.0 for win and lose.
        int points = 0;

        try {
            points = Integer.parseInt(((JTextField)this.pointsCombo.getEditor().
                            getEditorComponent()).getText());
        } catch (NumberFormatException e) {
            points = 0;
        }

        double[] odds = odds(playerName, points);

        return "Win: " + odds[0] + " - Lose: " + odds[1];
    }

    /**
     * Rating points won and lost against the given player in a match of the given points, rounded
     * to two decimals.
     */
    public final double[] odds(String playerName, int points) {
        // Both players come from getPlayerStats, so a player not in the table counts as rating 0.0
        // with experience 0.
        double rating = ((Double)getPlayerStats(playerName)[0]).doubleValue();

        Object[] stats = getPlayerStats(this.client.getUsername());

        double selfRating = ((Double)stats[0]).doubleValue();
        int selfExp = ((Integer)stats[1]).intValue();

        double ratingDif = Math.abs(selfRating - rating);
        // Example: own rating 1600, opponent 1500, 5 points gives a difference of 100 and power =
        // 100 * 2.236 / 2000, about 0.1118.
        double power = ratingDif * Math.sqrt(points) / 2000.00000000000000;
        // As power is never negative this is at most 0.5, making it the lower-rated side's share;
        // equal ratings give exactly 0.5. With power 0.1118, 10^0.1118 is about 1.294, so
        // winChance is about 0.436.
        double winChance = 1.000000 / (Math.pow(10.00000000, power) + 1.000000);
        boolean better = selfRating > rating;
        // selfExp / 100 is integer division, so experience below 100 gives a multiplier of 2, and
        // 100 or more gives 1 because the max keeps it from dropping under 1.
        double mult = Math.max(1, 2 - selfExp / 100);
        // A higher-rated self wins the smaller share and loses the larger; with experience 500 the
        // example gives win = 4 * 2.236 * 0.436, about 3.90, and lose = 4 * 2.236 * 0.564, about
        // 5.04.
        double win = mult * 4.000000 * Math.sqrt(points) *
                     (better ? winChance : 1.000000 - winChance);
        double lose = mult * 4.000000 * Math.sqrt(points) *
                      (better ? 1.000000 - winChance : winChance);

        // Rounds to two decimals: 3.8997 * 100 rounds to 390, and 390 / 100.0 gives 3.9.
        double winOut = (int)Math.round(win * 100.000000) / 100.000000;
        double loseOut = (int)Math.round(lose * 100.000000) / 100.000000;

        return new double[] { winOut, loseOut };
    }

    public final boolean containsPlayer(String name) {
        boolean found = false;

        // Scans every row without stopping early; the result only says whether any row has the
        // name.
        for (int i = 0; i < this.tableModel.getRowCount(); ++i) {

            if (this.tableModel.getValueAt(i,
                                           this.tableModel.findColumn("Name")).equals(name))
                found = true;
        }

        return found;
    }

    /**
     * Row height follows the font, with 5 pixels added: size 12 gives rows 17 pixels high.
     */
    public final void setTableFont(String fontName, int fontSize) {
        this.playerTable.setFont(new Font(fontName, Font.PLAIN, fontSize));
        this.playerTable.setRowHeight(fontSize + 5);
    }

    /**
     * Stores the sort column by name, the filter toggles, the raw points text (which the
     * constructor can reinsert if it is not a preset) and, for view positions 0 to 10, the column
     * name and its current width. Current widths rather than preferred ones are read, so columns
     * resized by dragging keep their size.
     */
    public final void saveSettings() {
        this.settings.sortColumn =
                this.sortedModel.getColumnName(this.sortedModel.sortColumn);
        this.settings.includeOnline = this.includeOnlineButton.isSelected();
        this.settings.includePlaying = this.includePlayingButton.isSelected();
        this.settings.includeReady = this.includeReadyButton.isSelected();
        this.settings.includeUnknown = this.includeUnknownButton.isSelected();
        this.settings.points =
                ((JTextField)this.pointsCombo.getEditor().getEditorComponent()).
                getText();
        this.settings.col0Name = this.playerTable.getColumnName(0);
        this.settings.col1Name = this.playerTable.getColumnName(1);
        this.settings.col2Name = this.playerTable.getColumnName(2);
        this.settings.col3Name = this.playerTable.getColumnName(3);
        this.settings.col4Name = this.playerTable.getColumnName(4);
        this.settings.col5Name = this.playerTable.getColumnName(5);
        this.settings.col6Name = this.playerTable.getColumnName(6);
        this.settings.col7Name = this.playerTable.getColumnName(7);
        this.settings.col8Name = this.playerTable.getColumnName(8);
        this.settings.col9Name = this.playerTable.getColumnName(9);
        this.settings.col10Name = this.playerTable.getColumnName(10);
        this.settings.col0Width =
                this.playerTable.getColumnModel().getColumn(0).getWidth();
        this.settings.col1Width =
                this.playerTable.getColumnModel().getColumn(1).getWidth();
        this.settings.col2Width =
                this.playerTable.getColumnModel().getColumn(2).getWidth();
        this.settings.col3Width =
                this.playerTable.getColumnModel().getColumn(3).getWidth();
        this.settings.col4Width =
                this.playerTable.getColumnModel().getColumn(4).getWidth();
        this.settings.col5Width =
                this.playerTable.getColumnModel().getColumn(5).getWidth();
        this.settings.col6Width =
                this.playerTable.getColumnModel().getColumn(6).getWidth();
        this.settings.col7Width = this.playerTable.getColumnModel().getColumn(7).
                getWidth();
        this.settings.col8Width = this.playerTable.getColumnModel().getColumn(8).
                getWidth();
        this.settings.col9Width =
                this.playerTable.getColumnModel().getColumn(9).getWidth();
        this.settings.col10Width =
                this.playerTable.getColumnModel().getColumn(10).getWidth();
    }

    public final void setFilters(boolean[] filters) {
        // The change event names the base model as its source, so the filter model and everything
        // above it rebuild from the new flags.
        this.filterModel.setFilters(filters);
        this.filterModel.fireTableChanged(new TableModelEvent(this.tableModel));
    }

    /**
     * Counts the base model, so rows hidden by the include filters are still counted.
     */
    private void updateCount() {
        this.countLabel.
            setText("In: " + String.valueOf(this.tableModel.getRowCount()));
    }

    /**
     * Dispatches on the event source; most branches send one server command built from
     * selectedName, while the toggles change local state only.
     */
    public final void actionPerformed(ActionEvent e) {
        String points;
        if (e.getSource().equals(this.whoisItem)) {

            this.client.send("whois " + this.selectedName, true);
        } else if (e.getSource().equals(this.savedGamesItem)) {

            this.client.send("show savedcount " + this.selectedName, true);
        } else if (e.getSource().equals(this.inviteItem) ||
                   e.getSource().equals(this.inviteButton))

        {

            // The editor text is used so typed values count; "resume" in any letter case becomes a
            // single space, so the command ends in two spaces and carries no point count, while
            // "7" gives "invite <name> 7".
            points =
                    ((JTextField)this.pointsCombo.getEditor().getEditorComponent()).
                    getText();
            if (points.equalsIgnoreCase("Resume"))
                points = " ";
            this.client.send("invite " + this.selectedName + " " + points,
                             true);
        } else if (e.getSource().equals(this.refreshButton)) {

            // Clears the table, then asks for the list four times, each with a different sort
            // setting, leaving "rrating" set at the end. While connected, later lists rewrite rows
            // already added instead of duplicating them, because updatePlayer matches by name.
            clearPlayers();
            this.client.send("set sortwho login", true);
            this.client.send("who", true);
            this.client.send("set sortwho name", true);
            this.client.send("who", true);
            this.client.send("set sortwho rating", true);
            this.client.send("who", true);
            this.client.send("set sortwho rrating", true);
            this.client.send("who", true);
        } else if (e.getSource().equals(this.lookItem)) {

            this.client.send("look " + this.selectedName, true);
            // After asking to look, the client switches to its Board tab.
            this.client.
                    tabs.setSelectedIndex(this.client.tabs.indexOfTab("Board"));
        } else if (e.getSource().equals(this.watchItem)) {

            this.client.send("watch " + this.selectedName, true);
        } else if (e.getSource().equals(this.unwatchItem)) {

            // Sends no name, unlike the other items.
            this.client.send("unwatch", true);
        } else if (e.getSource().equals(this.viewProfileItem)) {

            Object[] profileMessage = profileInfo(this.selectedName);

            // shown with the player's Gender icon
            JOptionPane.showMessageDialog(this,
                                          new Object[] { profileMessage[0],
                                                         profileMessage[1],
                                                         profileMessage[2] },
                                          "Player Profile: " +
                                          this.selectedName, JOptionPane.INFORMATION_MESSAGE,
                                          (ImageIcon)profileMessage[3]);
            // Repaints the table after the dialog closes.
            this.playerTable.repaint();
        } else if (e.getSource().equals(this.villainItem)) {
            String name = this.selectedName;

            this.client.addVillain(name);
        } else if (e.getSource().equals(this.friendItem)) {

            // The friend is added with the colour blue and a value of 0.0.
            this.client.addFriend(this.selectedName, Color.blue,
                                    new Double(0.000000));
        } else if (e.getSource().equals(this.updateItem)) {

            this.client.send("who " + this.selectedName, true);
        } else if (e.getSource().equals(this.chatItem))

        {

            this.client.openChat(this.selectedName);
        } else if (e.getSource().equals(this.askItem)) {

            this.client.send("tell repbot ask " + this.selectedName, true);
        } else if (e.getSource().equals(this.listItem)) {

            this.client.send("tell repbot list " + this.selectedName, true);
        } else if (e.getSource().equals(this.vouchItem)) {

            this.client.send("tell repbot vouch " + this.selectedName, true);
        } else if (e.getSource().equals(this.complainItem)) {

            this.client.send("tell repbot complain " + this.selectedName, true);
        } else if (e.getSource().equals(this.withdrawItem)) {

            this.client.
                    send("tell repbot withdraw " + this.selectedName, true);
        } else if (e.getSource().equals(this.savedItem)) {

            this.client.send("tell repbot saved " + this.selectedName, true);
        } else if (e.getSource().equals(this.friendsItem))

        {

            this.client.send("tell repbot friends " + this.selectedName, true);
        } else if (e.getSource().equals(this.autoInviteButton)) {
            // Only switching on opens the dialog; switching off just stops updatePlayer from
            // sending invites.
            if (this.autoInviteButton.isSelected()) {

                // Parented to the lounge frame when one exists and is visible, otherwise to the
                // main frame; the current target and points fill the dialog in advance.
                InviteDialog inviter =
                    new InviteDialog((this.client.
                                      loungeFrame !=
                                      null &&
                                      this.client.
                                      loungeFrame.
                                      isVisible()) ?
                                     this.client.
                                     loungeFrame : this.client.
                                     mainFrame,
                                     this.inviteTarget,
                                     this.inviteSuffix);
                inviter.setVisible(true);

                // The result is read right after setVisible returns: 0 turns the toggle back off,
                // 1 stores the new target and points with "resume" turned into a space, and any
                // other value leaves the toggle on with the earlier target.
                switch (inviter.result) {
                case 0:
                    this.autoInviteButton.setSelected(false);
                    break;

                case 1:
                    this.inviteTarget = inviter.nameField.getText();
                    points =
                            ((JTextField)inviter.pointsCombo.getEditor().
                             getEditorComponent()).getText();
                    if (points.equalsIgnoreCase("Resume"))
                        points = " ";
                    this.inviteSuffix = points;
                }
                inviter.dispose();
            }
        } else if (e.getSource().equals(this.includeReadyButton) ||
                   e.getSource().equals(this.includeOnlineButton) ||
                   e.getSource().equals(this.includePlayingButton) ||
                   e.getSource().equals(this.includeUnknownButton)) {
            // Reapplies the filters and copies them into settings at once, so the choice is kept
            // even without a later saveSettings call.
            setFilters(new boolean[] { this.includeReadyButton.isSelected(),
                                       this.includeOnlineButton.isSelected(),
                                       this.includePlayingButton.isSelected(),
                                       this.includeUnknownButton.isSelected()
                                       });
            this.settings.includeReady = this.includeReadyButton.isSelected();
            this.settings.includeOnline = this.includeOnlineButton.isSelected();
            this.settings.includePlaying = this.includePlayingButton.isSelected();
            this.settings.includeUnknown =
                    this.includeUnknownButton.isSelected();
        }
    }

    public final void mouseClicked(MouseEvent e) {
        // A double click reuses the name set by mousePressed for the same click and opens the
        // popup at the pointer only when a row was hit.
        if (e.getClickCount() == 2 && this.selectedName.length() > 0) {
            this.popupMenu.setLabel(this.selectedName);
            this.popupMenu.show(this.playerTable, e.getX(), e.getY());
        }
    }

    /**
     * Reads the row through the view and finds the Name column by its view index, so the right
     * name comes back after sorting, filtering or column moves; a press outside all rows clears
     * the selection.
     */
    public final void mousePressed(MouseEvent e) {
        java.awt.Point p = e.getPoint();
        int row = this.playerTable.rowAtPoint(p);

        if (row != -1 && row < this.playerTable.getRowCount())
            this.selectedName =
                    (String)this.playerTable.getValueAt(row,
                            this.playerTable.columnIndexOf("Name"));
        else
            this.selectedName = "";

        // The selection above is set first, so menu actions apply to the row under the pointer.
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
            this.playerTable.repaint();
            this.popupMenu.setLabel(this.selectedName);
            this.popupMenu.show(this.playerTable, e.getX(), e.getY());
        }
        // The odds tooltip is recomputed on every press, including when no row was hit.
        this.playerTable.setToolTipText(oddsText(this.selectedName));
    }

    public final void mouseReleased(MouseEvent e) {}

    public final void mouseEntered(MouseEvent e) {}

    public final void mouseExited(MouseEvent e) {}

    public final void itemStateChanged(ItemEvent e) {
        // When the points entry changes, the odds tooltip is recomputed for the last pressed name
        // from the new text.
        if (e.getSource().equals(this.pointsCombo) &&
            this.selectedName != "") {
            this.playerTable.setToolTipText(oddsText(this.selectedName));
        }
    }

}
