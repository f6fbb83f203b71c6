import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * Shows players in a sortable, filterable table. It also has a toolbar for filters, points,
 * invites and refresh, and a popup menu whose items send commands about selectedName.
 */
public final class PlayerListPanel
    extends JComponent implements ActionListener, ItemListener, MouseListener {

    /**
     * Empty string means no player is selected.
     */
    public String selectedName;

    public JToggleButton includeReadyButton;
    public JToggleButton includePlayingButton;

    public JToggleButton includeOnlineButton;
    public JToggleButton includeUnknownButton;

    public JPopupMenu popupMenu;

    public JComboBox pointsCombo;
    public PlayerListTable playerTable;

    private JToolBar toolBar;

    private FilterTableModel filterModel;
    private JScrollPane tableScroll;

    private JButton inviteButton;
    private JButton refreshButton;
    private JToggleButton autoInviteButton;

    private JLabel pointsLabel;
    private JLabel countLabel;

    private RowTableModel tableModel;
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
     * Set at the start of updatePlayer and cleared when an existing row is updated, which decides
     * whether a row is appended.
     */
    private boolean pendingRefresh;

    /**
     * Target name and points suffix used by auto-invite. Both start empty and are set only from
     * the invite dialog.
     */
    private String inviteTarget;
    private String inviteSuffix;

    public ClientConfig settings;
    public ChatClient client;

    public PlayerListPanel(ChatClient client, ClientConfig settings) {
        PlayerListPanel playerListPanel = this;

        this.client = client;
        this.settings = settings;

        // The model holds 13 columns, and each addRow array must list values in this order. The
        // view drops First and Last, which leaves the 11 columns that col0 to col10 in the
        // settings describe.
        Object[] names =
            new Object[] {
            "Name", "Status", "Rating", "Exp", "Idle", "Country", "E-Mail",
            "Host", "Client", "Opponent", "Gender", "First", "Last"
        };

        playerListPanel.tableModel = new RowTableModel(names);
        playerListPanel.filterModel = new FilterTableModel(playerListPanel.tableModel);
        playerListPanel.sortedModel = new TableSorter(playerListPanel.filterModel);
        playerListPanel.sortedModel.
            sortByColumn(playerListPanel.sortedModel.
                         findColumn(playerListPanel.settings.sortColumn));

        playerListPanel.playerTable = new PlayerListTable(playerListPanel,
                          playerListPanel.sortedModel);

        DoubleRenderer doubleRenderer = new DoubleRenderer();

        playerListPanel.playerTable.setModel(playerListPanel.sortedModel);
        playerListPanel.playerTable.setDefaultRenderer(Double.class,
                                  doubleRenderer);
        playerListPanel.playerTable.setDefaultRenderer(Float.class,
                                  doubleRenderer);
        playerListPanel.sortedModel.install(playerListPanel.playerTable);
        playerListPanel.playerTable.addMouseListener(playerListPanel);

        /// move stuff to match settings

        playerListPanel.playerTable.
            removeColumn(playerListPanel.playerTable.getColumn("First"));
        // First and Last are removed from the view only. They remain in tableModel, where
        // profileInfo reads them.
        playerListPanel.playerTable.
            removeColumn(playerListPanel.playerTable.getColumn("Last"));
        // Columns are placed left to right. Each move takes the named column from its current view
        // index to slot i, and slots 0 to i-1 are already fixed. The eleven names in the settings
        // must therefore be distinct visible column names.
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col0Name),
                         0);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col1Name),
                         1);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col2Name),
                         2);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col3Name),
                         3);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col4Name),
                         4);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col5Name),
                         5);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col6Name),
                         6);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col7Name),
                         7);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col8Name),
                         8);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col9Name),
                         9);
        playerListPanel.playerTable.moveColumn(playerListPanel.playerTable.
                         columnIndexOf(playerListPanel.settings.col10Name),
                         10);

        /// set widths from settings
        playerListPanel.playerTable.getColumnModel().getColumn(0).
            setPreferredWidth(playerListPanel.settings.col0Width);
        // Widths are applied by view position, so they must come after the moves. saveSettings
        // reads names and widths by the same positions.
        playerListPanel.playerTable.getColumnModel().getColumn(1).
            setPreferredWidth(playerListPanel.settings.col1Width);
        playerListPanel.playerTable.getColumnModel().getColumn(2).
            setPreferredWidth(playerListPanel.settings.col2Width);
        playerListPanel.playerTable.getColumnModel().getColumn(3).
            setPreferredWidth(playerListPanel.settings.col3Width);
        playerListPanel.playerTable.getColumnModel().getColumn(4).
            setPreferredWidth(playerListPanel.settings.col4Width);
        playerListPanel.playerTable.getColumnModel().getColumn(5).
            setPreferredWidth(playerListPanel.settings.col5Width);
        playerListPanel.playerTable.getColumnModel().getColumn(6).
            setPreferredWidth(playerListPanel.settings.col6Width);
        playerListPanel.playerTable.getColumnModel().getColumn(7).
            setPreferredWidth(playerListPanel.settings.col7Width);
        playerListPanel.playerTable.getColumnModel().getColumn(8).
            setPreferredWidth(playerListPanel.settings.col8Width);
        playerListPanel.playerTable.getColumnModel().getColumn(9).
            setPreferredWidth(playerListPanel.settings.col9Width);
        playerListPanel.playerTable.getColumnModel().getColumn(10).
            setPreferredWidth(playerListPanel.settings.col10Width);

        // The order is ready, online, playing, unknown, the same order actionPerformed uses. The
        // values come from settings because the toggle buttons do not exist yet at this point.
        playerListPanel.
            setFilters(new boolean[] { playerListPanel.settings.includeReady,
                       playerListPanel.settings.includeOnline,
                       playerListPanel.settings.includePlaying,
                       playerListPanel.settings.includeUnknown });

        playerListPanel.tableScroll = new JScrollPane(playerListPanel.playerTable);
        // Once wrapped, the table's parent is the scroll pane's viewport. Giving the viewport the
        // table's background colours the empty area below the last row to match, so this must
        // follow the JScrollPane construction.
        playerListPanel.playerTable.getParent().setBackground(playerListPanel.playerTable.
                getBackground());

        playerListPanel.setTableFont(playerListPanel.settings.tableFontName,
                       playerListPanel.settings.tableFontSize);

        PlayerListPanel playerListPanel1 = this;

        playerListPanel1.chatItem = new JMenuItem("Chat Dialog");
        playerListPanel1.watchItem = new JMenuItem("Watch");
        playerListPanel1.unwatchItem = new JMenuItem("Unwatch");
        playerListPanel1.lookItem = new JMenuItem("Look");
        playerListPanel1.villainItem = new JMenuItem("Villain");
        playerListPanel1.friendItem = new JMenuItem("Friend");
        playerListPanel1.updateItem = new JMenuItem("Update");
        playerListPanel1.whoisItem = new JMenuItem("Whois");
        playerListPanel1.inviteItem = new JMenuItem("Invite");
        playerListPanel1.viewProfileItem = new JMenuItem("View Profile");
        playerListPanel1.askItem = new JMenuItem("Ask");
        playerListPanel1.listItem = new JMenuItem("List");
        playerListPanel1.complainItem = new JMenuItem("Complain");
        playerListPanel1.vouchItem = new JMenuItem("Vouch");
        playerListPanel1.withdrawItem = new JMenuItem("Withdraw");
        playerListPanel1.savedItem = new JMenuItem("Saved");
        playerListPanel1.friendsItem = new JMenuItem("Friends");
        playerListPanel1.savedGamesItem = new JMenuItem("Saved Games Count");

        playerListPanel1.lookItem.addActionListener(playerListPanel1);
        playerListPanel1.watchItem.addActionListener(playerListPanel1);
        playerListPanel1.unwatchItem.addActionListener(playerListPanel1);
        playerListPanel1.chatItem.addActionListener(playerListPanel1);
        playerListPanel1.whoisItem.addActionListener(playerListPanel1);
        playerListPanel1.villainItem.addActionListener(playerListPanel1);
        playerListPanel1.friendItem.addActionListener(playerListPanel1);
        playerListPanel1.updateItem.addActionListener(playerListPanel1);
        playerListPanel1.inviteItem.addActionListener(playerListPanel1);
        playerListPanel1.viewProfileItem.addActionListener(playerListPanel1);
        playerListPanel1.askItem.addActionListener(playerListPanel1);
        playerListPanel1.listItem.addActionListener(playerListPanel1);
        playerListPanel1.vouchItem.addActionListener(playerListPanel1);
        playerListPanel1.complainItem.addActionListener(playerListPanel1);
        playerListPanel1.savedItem.addActionListener(playerListPanel1);
        playerListPanel1.withdrawItem.addActionListener(playerListPanel1);
        playerListPanel1.friendsItem.addActionListener(playerListPanel1);
        playerListPanel1.savedGamesItem.addActionListener(playerListPanel1);
        playerListPanel1.lookItem.setRequestFocusEnabled(false);
        playerListPanel1.watchItem.setRequestFocusEnabled(false);
        playerListPanel1.unwatchItem.setRequestFocusEnabled(false);
        playerListPanel1.chatItem.setRequestFocusEnabled(false);
        playerListPanel1.whoisItem.setRequestFocusEnabled(false);
        playerListPanel1.villainItem.setRequestFocusEnabled(false);
        playerListPanel1.friendItem.setRequestFocusEnabled(false);
        playerListPanel1.updateItem.setRequestFocusEnabled(false);
        playerListPanel1.inviteItem.setRequestFocusEnabled(false);
        playerListPanel1.viewProfileItem.setRequestFocusEnabled(false);
        playerListPanel1.askItem.setRequestFocusEnabled(false);
        playerListPanel1.listItem.setRequestFocusEnabled(false);
        playerListPanel1.vouchItem.setRequestFocusEnabled(false);
        playerListPanel1.complainItem.setRequestFocusEnabled(false);
        playerListPanel1.savedItem.setRequestFocusEnabled(false);
        playerListPanel1.withdrawItem.setRequestFocusEnabled(false);
        playerListPanel1.friendsItem.setRequestFocusEnabled(false);
        playerListPanel1.savedGamesItem.setRequestFocusEnabled(false);

        JMenu relationMenu;
        (relationMenu = new JMenu("Relation")).
            add(playerListPanel1.friendItem);
        relationMenu.add(playerListPanel1.villainItem);

        JMenu repbotMenu = new JMenu("Repbot");

        repbotMenu.add(playerListPanel1.askItem);
        repbotMenu.add(playerListPanel1.listItem);
        repbotMenu.add(playerListPanel1.savedItem);
        repbotMenu.add(playerListPanel1.friendsItem);
        repbotMenu.addSeparator();
        repbotMenu.add(playerListPanel1.vouchItem);
        repbotMenu.add(playerListPanel1.complainItem);
        repbotMenu.add(playerListPanel1.withdrawItem);

        playerListPanel1.popupMenu = new JPopupMenu();
        playerListPanel1.popupMenu.add(playerListPanel1.inviteItem);
        playerListPanel1.popupMenu.addSeparator();
        playerListPanel1.popupMenu.add(playerListPanel1.lookItem);
        playerListPanel1.popupMenu.add(playerListPanel1.watchItem);
        playerListPanel1.popupMenu.add(playerListPanel1.unwatchItem);
        playerListPanel1.popupMenu.addSeparator();
        playerListPanel1.popupMenu.add(playerListPanel1.whoisItem);
        playerListPanel1.popupMenu.add(playerListPanel1.savedGamesItem);
        playerListPanel1.popupMenu.add(playerListPanel1.viewProfileItem);
        playerListPanel1.popupMenu.add(playerListPanel1.updateItem);
        playerListPanel1.popupMenu.addSeparator();
        playerListPanel1.popupMenu.add(repbotMenu);
        playerListPanel1.popupMenu.add(relationMenu);
        playerListPanel1.popupMenu.add(playerListPanel1.chatItem);
        // The table is the invoker, so show calls position the popup relative to it.
        playerListPanel1.
            popupMenu.setInvoker(playerListPanel1.
                                 playerTable);

        PlayerListPanel playerListPanel2 = this;

        playerListPanel2.toolBar = new JToolBar();
        playerListPanel2.toolBar.setFloatable(false);

        playerListPanel2.
            includeReadyButton = new JToggleButton(IconCatalog.icon(6),
                                                   playerListPanel2.settings.
                                                   includeReady);
        playerListPanel2.includeReadyButton.setMargin(new Insets(1, 1, 1, 1));
        playerListPanel2.includeReadyButton.setToolTipText("Include ready users");
        playerListPanel2.
            includeOnlineButton = new JToggleButton(IconCatalog.icon(8),
                                                    playerListPanel2.settings.
                                                    includeOnline);
        playerListPanel2.includeOnlineButton.setMargin(new Insets(1, 1, 1, 1));
        playerListPanel2.includeOnlineButton.setToolTipText("Include on-line users");
        playerListPanel2.
            includePlayingButton = new JToggleButton(IconCatalog.icon(9),
                                                     playerListPanel2.settings.
                                                     includePlaying);
        playerListPanel2.includePlayingButton.setMargin(new Insets(1, 1, 1, 1));
        playerListPanel2.includePlayingButton.setToolTipText("Include playing users");
        playerListPanel2.
            includeUnknownButton = new JToggleButton(IconCatalog.icon(7),
                                                     playerListPanel2.settings.
                                                     includeUnknown);
        playerListPanel2.includeUnknownButton.setMargin(new Insets(1, 1, 1, 1));
        playerListPanel2.includeUnknownButton.setToolTipText("Include unknown users");
        playerListPanel2.inviteButton = new JButton(IconCatalog.icon(28));
        playerListPanel2.inviteButton.setMargin(new Insets(1, 1, 1, 1));
        playerListPanel2.inviteButton.setToolTipText("Invite user to play");
        playerListPanel2.refreshButton = new JButton(IconCatalog.icon(37));
        playerListPanel2.refreshButton.setMargin(new Insets(1, 1, 1, 1));
        playerListPanel2.refreshButton.setToolTipText("Update table");
        playerListPanel2.
            autoInviteButton = new JToggleButton(IconCatalog.icon(47), false);
        playerListPanel2.autoInviteButton.setMargin(new Insets(1, 1, 1, 1));
        playerListPanel2.autoInviteButton.setToolTipText("Auto Invite");
        // Alignment 2 is SwingConstants.LEFT; countLabel below uses 0, which is CENTER.
        playerListPanel2.pointsLabel = new JLabel("Pts:", 2);
        playerListPanel2.pointsLabel.setPreferredSize(new Dimension(25, 20));
        playerListPanel2.pointsLabel.setMinimumSize(new Dimension(25, 20));
        playerListPanel2.
            pointsCombo = new JComboBox(new Object[] { "resume", "1", "3", "5", "7",
                              "9", "11", "unlimited" });
        playerListPanel2.pointsCombo.addItemListener(playerListPanel2);
        // This call runs while the combo is still uneditable, so a saved value that is not among
        // the presets leaves the selection on "resume" at index 0. The check below relies on that.
        // Making the combo editable first would accept any value and give index -1.
        playerListPanel2.pointsCombo.setSelectedItem(playerListPanel2.settings.points);

        // a saved points value that is not among the presets is inserted at the top
        if (playerListPanel2.pointsCombo.getSelectedIndex() == 0 &&
            !playerListPanel2.pointsCombo.getSelectedItem().
            equals(playerListPanel2.settings.points)) {
            // The custom value is inserted at the top and selected, so it stays visible next to
            // the presets.
            playerListPanel2.pointsCombo.insertItemAt(playerListPanel2.settings.points, 0);
            playerListPanel2.pointsCombo.setSelectedIndex(0);
        }

        // Editing is turned on only after the saved value is placed, so that the order rule above
        // holds.
        playerListPanel2.pointsCombo.setEditable(true);
        playerListPanel2.pointsCombo.setToolTipText("Points you want to play when inviting someone (1-99)");
        playerListPanel2.pointsCombo.setPreferredSize(new Dimension(80, 20));
        playerListPanel2.pointsCombo.setMaximumSize(new Dimension(80, 20));
        playerListPanel2.pointsCombo.setRequestFocusEnabled(false);
        playerListPanel2.countLabel = new JLabel("In: 0", 0);
        playerListPanel2.countLabel.setPreferredSize(new Dimension(80, 20));
        playerListPanel2.countLabel.setMinimumSize(new Dimension(40, 20));
        playerListPanel2.toolBar.add(playerListPanel2.includeReadyButton);
        playerListPanel2.toolBar.add(playerListPanel2.includeOnlineButton);
        playerListPanel2.toolBar.add(playerListPanel2.includePlayingButton);
        playerListPanel2.toolBar.add(playerListPanel2.includeUnknownButton);
        playerListPanel2.toolBar.add(Box.createHorizontalStrut(10));
        playerListPanel2.toolBar.add(playerListPanel2.pointsLabel);
        playerListPanel2.toolBar.add(playerListPanel2.pointsCombo);
        playerListPanel2.toolBar.add(playerListPanel2.inviteButton);
        playerListPanel2.toolBar.addSeparator();
        playerListPanel2.toolBar.add(playerListPanel2.autoInviteButton);
        playerListPanel2.toolBar.addSeparator();
        playerListPanel2.toolBar.add(playerListPanel2.refreshButton);
        playerListPanel2.toolBar.add(Box.createHorizontalGlue());
        playerListPanel2.toolBar.add(playerListPanel2.countLabel);
        playerListPanel2.includeReadyButton.addActionListener(playerListPanel2);
        playerListPanel2.includeOnlineButton.addActionListener(playerListPanel2);
        playerListPanel2.includePlayingButton.addActionListener(playerListPanel2);
        playerListPanel2.includeUnknownButton.addActionListener(playerListPanel2);
        playerListPanel2.inviteButton.addActionListener(playerListPanel2);
        playerListPanel2.refreshButton.addActionListener(playerListPanel2);
        playerListPanel2.autoInviteButton.addActionListener(playerListPanel2);
        playerListPanel2.includeReadyButton.setRequestFocusEnabled(false);
        playerListPanel2.includeOnlineButton.setRequestFocusEnabled(false);
        playerListPanel2.includePlayingButton.setRequestFocusEnabled(false);
        playerListPanel2.includeUnknownButton.setRequestFocusEnabled(false);
        playerListPanel2.inviteButton.setRequestFocusEnabled(false);
        playerListPanel2.refreshButton.setRequestFocusEnabled(false);
        playerListPanel2.refreshButton.setRequestFocusEnabled(false);
        playerListPanel2.autoInviteButton.setRequestFocusEnabled(false);

        playerListPanel2.selectedName = "";
        playerListPanel2.inviteTarget = "";
        playerListPanel2.inviteSuffix = "";
        playerListPanel2.pendingRefresh = true;

        playerListPanel2.setLayout(new BorderLayout());
        playerListPanel2.add(playerListPanel2.tableScroll, "Center");
        playerListPanel2.add(playerListPanel2.toolBar, "North");
    }

    /**
     * Applies one player record, sending an auto-invite if its conditions hold, and then updates
     * or appends that player's row.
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

        // The existing row for this name is updated in place. Finding it clears pendingRefresh,
        // and the method then returns without adding a row.
        if (this.client.connected) {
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

        // A new row is appended only when the name was not found or the client is not connected.
        // When disconnected, every call appends a row.
        if (this.client.connected && !this.pendingRefresh)
            return;

        String clientField = person.client;

        // Only a 20-character client field whose first character passes the mask test is parsed as
        // an MrzRecord; 0x7C keeps bits 2 to 6, so '<' (60) passes and 'A' (65) does not. A null
        // or differently sized message takes the plain branch below.
        boolean isMRZ =
            (clientField != null) && (clientField.length() == 20) &&
            ((clientField.charAt(0) & 0x7C) == 60);

        if (isMRZ) {
            MrzRecord record = new MrzRecord(person.client);

            person.country = CountryCodes.getCountry(record.countryCode);
            // The order of values must match the column names given to RowTableModel. Country gets
            // the code looked up from the record, Client gets the variant description, Gender gets
            // the document type description, and First and Last get the name parts.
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

        this.tableModel.fireTableRowsInserted(this.tableModel.getRowCount() - 1,
                                              this.tableModel.getRowCount() - 1);
        updateCount();
    }

    /**
     * Removes only the first row with this name. If that player had an opponent, the opponent's
     * Status becomes "Unknown". The selection is cleared when it named the removed player.
     */
    public final synchronized void removePlayer(String name) {
        if (name.equals(this.selectedName))
            this.selectedName = "";

        for (int i = 0; i < this.tableModel.getRowCount(); ++i) {

            if (this.tableModel.getValueAt(i,
                                           this.tableModel.findColumn("Name")).equals(name)) {
                // An empty Opponent means no game, so no other row is touched.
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

                this.tableModel.removeRow(i);
                break;
            }
        }

        updateCount();
    }

    /**
     * The change is announced on the sorter, which sits on top of the filter and the base model.
     */
    public final synchronized void clearPlayers() {
        this.tableModel.setNumRows(0);
        this.sortedModel.fireTableDataChanged();
        updateCount();
    }

    /**
     * Checks the client's ignore list, not the table.
     */
    public final boolean isIgnored(String name) {
        return this.client.villainTable.hasName(name);
    }

    // true when the named player is listed with status Ready
    private boolean isInvitable(String name) {
        int rows =
            this.tableModel.getRowCount();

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
     * Returns rating, exp, e-mail, host and status, in that order. Defaults stay in place when the
     * name is absent, and the last matching row wins.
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
     * Returns first and last name, country and e-mail as labelled lines, plus the Gender icon.
     * Every entry stays null when the name is not listed.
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
        int points = 0;

        // Text that is not a number, including "resume" or an empty field, counts as 0 points, so
        // both win and lose show 0.0.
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
        // The casts require the Rating column to hold Double and the Exp column to hold Integer. A
        // name not in the table yields the defaults of 0.0 and 0.
        double rating = ((Double)getPlayerStats(playerName)[0]).doubleValue();

        Object[] stats = getPlayerStats(this.client.getUsername());

        double selfRating = ((Double)stats[0]).doubleValue();
        int selfExp = ((Integer)stats[1]).intValue();

        double ratingDif = Math.abs(selfRating - rating);
        // The stake scales the rating gap by the square root of the points. For a gap of 200 at 9
        // points, power = 200 * 3 / 2000 = 0.3, 10^0.3 is about 1.995, and winChance = 1 / 2.995,
        // about 0.334. winChance is never above 0.5, so it is the weaker side's share.
        double power = ratingDif * Math.sqrt(points) / 2000.00000000000000;
        double winChance = 1.000000 / (Math.pow(10.00000000, power) + 1.000000);
        boolean better = selfRating > rating;
        // selfExp / 100 is integer division. Below 100 experience the multiplier is 2; at 100 or
        // more it is 1, and max keeps it from dropping below 1.
        double mult = Math.max(1, 2 - selfExp / 100);
        // When stronger, the player gains the small share and risks the large one. With mult 2, 9
        // points and winChance 0.334, win = 2 * 4 * 3 * 0.334 = 8.02 and lose = 2 * 4 * 3 * 0.666
        // = 15.98.
        double win = mult * 4.000000 * Math.sqrt(points) *
                     (better ? winChance : 1.000000 - winChance);
        double lose = mult * 4.000000 * Math.sqrt(points) *
                      (better ? 1.000000 - winChance : winChance);

        // Rounds to two decimals, for example 8.0160 becomes 802 / 100 = 8.02.
        double winOut = (int)Math.round(win * 100.000000) / 100.000000;
        double loseOut = (int)Math.round(lose * 100.000000) / 100.000000;

        return new double[] { winOut, loseOut };
    }

    /**
     * Scans every row and is true if any row has this name.
     */
    public final boolean containsPlayer(String name) {
        boolean found = false;

        for (int i = 0; i < this.tableModel.getRowCount(); ++i) {

            if (this.tableModel.getValueAt(i,
                                           this.tableModel.findColumn("Name")).equals(name))
                found = true;
        }

        return found;
    }

    public final void setTableFont(String fontName, int fontSize) {
        this.playerTable.setFont(new Font(fontName, 0, fontSize));
        // Rows are 5 pixels taller than the font size, so a 12-point font gives 17-pixel rows.
        this.playerTable.setRowHeight(fontSize + 5);
    }

    /**
     * Names and widths are read by view position, so a reordered or resized table is restored in
     * the same order at the next start. getWidth stores the current width, not the preferred one.
     */
    public final void saveSettings() {
        this.settings.sortColumn =
                this.sortedModel.getColumnName(this.sortedModel.sortColumn);
        this.settings.includeOnline = this.includeOnlineButton.isSelected();
        this.settings.includePlaying = this.includePlayingButton.isSelected();
        this.settings.includeReady = this.includeReadyButton.isSelected();
        this.settings.includeUnknown = this.includeUnknownButton.isSelected();
        // The saved value is the editor's text, so a typed value is kept. The constructor inserts
        // it at the top if it is not a preset.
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

    /**
     * The filter flags use the order ready, online, playing, unknown, and the full change event
     * makes the view refilter.
     */
    public final void setFilters(boolean[] filters) {
        this.filterModel.setFilters(filters);
        this.filterModel.fireTableChanged(new TableModelEvent(this.tableModel));
    }

    /**
     * Counts every row in the base model, so filtered-out players are included.
     */
    private void updateCount() {
        this.countLabel.
            setText("In: " + String.valueOf(this.tableModel.getRowCount()));
    }

    public final void actionPerformed(ActionEvent e) {
        String points;
        if (e.getSource().equals(this.whoisItem)) {

            this.client.send("whois " + this.selectedName, true);
        } else if (e.getSource().equals(this.savedGamesItem)) {

            this.client.send("show savedcount " + this.selectedName, true);
        } else if (e.getSource().equals(this.inviteItem) ||
                   e.getSource().equals(this.inviteButton))

        {

            points =
                    ((JTextField)this.pointsCombo.getEditor().getEditorComponent()).
                    getText();
            // The check ignores case, so the "resume" preset sends a blank in place of a point
            // count.
            if (points.equalsIgnoreCase("Resume"))
                points = " ";
            this.client.send("invite " + this.selectedName + " " + points,
                             true);
        } else if (e.getSource().equals(this.refreshButton)) {

            // The table is emptied first. The four who requests differ only in the sortwho setting
            // sent before each one, and the setting is left at rrating afterward.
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
            // Look also switches to the Board tab.
            this.client.
                    tabs.setSelectedIndex(this.client.tabs.indexOfTab("Board"));
        } else if (e.getSource().equals(this.watchItem)) {

            this.client.send("watch " + this.selectedName, true);
        } else if (e.getSource().equals(this.unwatchItem)) {

            this.client.send("unwatch", true);
        } else if (e.getSource().equals(this.viewProfileItem)) {

            Object[] profileMessage = profileInfo(this.selectedName);

            // Message type 1 is INFORMATION_MESSAGE, shown with the player's Gender icon.
            JOptionPane.showMessageDialog(this,
                                          new Object[] { profileMessage[0],
                                                         profileMessage[1],
                                                         profileMessage[2] },
                                          "Player Profile: " +
                                          this.selectedName, 1,
                                          (ImageIcon)profileMessage[3]);
            this.playerTable.repaint();
        } else if (e.getSource().equals(this.villainItem)) {
            String name = this.selectedName;

            this.client.addVillain(name);
        } else if (e.getSource().equals(this.friendItem)) {

            this.client.addFriend(this.selectedName, Color.blue,
                                    new Double(0.000000));
        } else if (e.getSource().equals(this.updateItem)) {

            this.client.send("who " + this.selectedName, true);
        } else if (e.getSource().equals(this.chatItem))

        {

            this.client.openChat(this.selectedName);
        } else if (e.getSource().equals(this.chatItem)) {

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
            // The dialog opens only when the toggle is switched on. Switching it off keeps the
            // previous target and suffix.
            if (this.autoInviteButton.isSelected()) {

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

                // The result is read after setVisible returns. A result of 0 turns the toggle back
                // off. A result of 1 stores the target name and the points, with "resume" mapped
                // to a blank. Any other result leaves the toggle on with the earlier target.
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
            // The filters are applied at once and also written to settings, so the choice persists
            // without saveSettings.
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
        // A double-click on a listed player also opens the popup, titled with that player's name.
        if (e.getClickCount() == 2 && this.selectedName.length() > 0) {
            this.popupMenu.setLabel(this.selectedName);
            this.popupMenu.show(this.playerTable, e.getX(), e.getY());
        }
    }

    public final void mousePressed(MouseEvent e) {
        // The name is read through the view at the pressed row, so sorting and filtering do not
        // mislead it. A press outside any row clears the selection.
        java.awt.Point p = e.getPoint();
        int row = this.playerTable.rowAtPoint(p);

        if (row != -1 && row < this.playerTable.getRowCount())
            this.selectedName =
                    (String)this.playerTable.getValueAt(row,
                            this.playerTable.columnIndexOf("Name"));
        else
            this.selectedName = "";

        // Mask 4 is the right mouse button. The selection above is set first, so menu actions
        // apply to the row under the pointer.
        if ((e.getModifiers() & 4) != 0) {
            this.playerTable.repaint();
            this.popupMenu.setLabel(this.selectedName);
            this.popupMenu.show(this.playerTable, e.getX(), e.getY());
        }
        // The tooltip shows the odds for the pressed player and is recomputed on every press.
        this.playerTable.setToolTipText(oddsText(this.selectedName));
    }

    public final void mouseReleased(MouseEvent e) {}

    public final void mouseEntered(MouseEvent e) {}

    public final void mouseExited(MouseEvent e) {}

    /**
     * Changing the points refreshes the odds tooltip for the selected player.
     */
    public final void itemStateChanged(ItemEvent e) {
        if (e.getSource().equals(this.pointsCombo) &&
            this.selectedName != "") {
            this.playerTable.setToolTipText(oddsText(this.selectedName));
        }
    }

}
