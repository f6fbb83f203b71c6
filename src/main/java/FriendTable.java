/*
 * Shows the friends list as a Swing table and turns clicks on it into ChatClient requests. Rows
 * live in an eight-column RowTableModel wrapped by a TableSorter ordered by name. Only six columns
 * are shown, while Colour and Orating stay hidden in the model and feed the name colour and the
 * rating change. Updates find a friend by a linear scan of the model's Name column and change only
 * the first match. The chosen friend is kept as a name in selectedName, which mousePressed sets
 * and which the popup actions, the double-click handler and the cell renderer read.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * <p>The "Friends" list, in table form.</p>
 */
public final class FriendTable extends JTable implements ActionListener, MouseListener
{
    /**
     * Every menu and double-click action goes through this client, including the raw whois and
     * invite commands.
     */
    private ChatClient client;
    private ClientConfig config;
    /**
     * Holds all friend data in insertion order; the table displays it through sorter.
     */
    RowTableModel friendModel;
    private TableSorter sorter;
    private JPopupMenu popupMenu;
    private JMenuItem addFriendItem;
    private JMenuItem colourFriendItem;
    private JMenuItem removeFriendItem;
    private JMenuItem chatWithItem;
    private JMenuItem leaveMessageItem;
    private JMenuItem whoisItem;
    private JMenuItem inviteItem;
    private Color readyColour;
    private Color onLineColour;
    private DefaultTableCellRenderer cellRenderer;
    /**
     * Name of the friend last pressed on. It is empty when the press missed every row or when that
     * friend was removed, and it is kept as a name so it survives resorting.
     */
    String selectedName;


    public FriendTable(ChatClient client, ClientConfig config)
    {
        this.client = client;
        this.config = config;

        selectedName = "";
        friendModel =
            new RowTableModel(new Object[]
            {
                "On",           "Name",         "Status",
                "Colour",       "Logout",       "Rating",
                "Orating",      "Change"
            });
        // The sorter is ordered by the Name column before it is installed and set as the table's
        // model.
        sorter = new TableSorter(friendModel);
        sorter.sortByColumn(friendModel.findColumn("Name"));
        sorter.install(this);
        setAutoResizeMode(AUTO_RESIZE_OFF);
        // With automatic columns off, only the columns added below appear, so Colour and Orating
        // stay in the model but are never shown.
        setAutoCreateColumnsFromModel(false);
        setColumnSelectionAllowed(false);
        setRowSelectionAllowed(false);
        setCellSelectionEnabled(false);
        setShowGrid(false);
        setRowMargin(0);
        setModel(sorter);
        // One shared renderer serves both the Name and Status cells; getCellRenderer resets its
        // colours on each call.
        cellRenderer = new DefaultTableCellRenderer();
        readyColour = new Color(0, 170, 0);
        onLineColour = new Color(210, 0, 120);


        addFriendItem = new JMenuItem("Add Friend...");
        removeFriendItem = new JMenuItem("Remove Friend");
        colourFriendItem = new JMenuItem("Colour Friend...");
        chatWithItem = new JMenuItem("Chat With...");
        leaveMessageItem = new JMenuItem("Leave Message...");
        whoisItem = new JMenuItem("Whois");
        inviteItem = new JMenuItem("Invite");

        addFriendItem.addActionListener(this);
        removeFriendItem.addActionListener(this);
        colourFriendItem.addActionListener(this);
        chatWithItem.addActionListener(this);
        leaveMessageItem.addActionListener(this);
        whoisItem.addActionListener(this);
        inviteItem.addActionListener(this);

        popupMenu = new JPopupMenu();
        popupMenu.add(addFriendItem);
        popupMenu.add(removeFriendItem);
        popupMenu.add(colourFriendItem);
        popupMenu.add(chatWithItem);
        popupMenu.add(leaveMessageItem);
        popupMenu.add(whoisItem);
        popupMenu.add(inviteItem);

        // Each TableColumn takes its model index from the header name, so it points at the right
        // data whatever position it is added at.
        final TableColumn onCol =
            new TableColumn(friendModel.findColumn("On"));

        final TableColumn statusCol =
            new TableColumn(friendModel.findColumn("Status"));

        final TableColumn nameCol =
            new TableColumn(friendModel.findColumn("Name"));

        final TableColumn logoutCol =
            new TableColumn(friendModel.findColumn("Logout"));

        final TableColumn ratingCol =
            new TableColumn(friendModel.findColumn("Rating"));

        final TableColumn changeCol =
            new TableColumn(friendModel.findColumn("Change"));
        // The adding order fixes the visible order: On, Name, Status, Logout, Rating, Change.
        addColumn(onCol);
        addColumn(nameCol);
        addColumn(statusCol);
        addColumn(logoutCol);
        addColumn(ratingCol);
        addColumn(changeCol);
        setDefaultRenderer(Double.class, new DoubleRenderer());

        // Widths follow the visible order, e.g. index 3 is Logout at 55 and index 5 is Change at
        // 50. getColumnCount is 6 here.
        for (int i = 0; i < getColumnCount(); i++)
        {
            final TableColumn column = getColumnModel().getColumn(i);

            switch (i)
            {
            case 0:
                column.setPreferredWidth(30);
                break;

            case 1:
                column.setPreferredWidth(90);
                break;

            case 2:
                column.setPreferredWidth(70);
                break;

            case 3:
                column.setPreferredWidth(55);
                break;

            case 4:
                column.setPreferredWidth(60);
                break;

            case 5:
                column.setPreferredWidth(50);
                break;
            }
        }

        addMouseListener(this);
        // Font settings come from the client configuration at construction; applyFont can change
        // them later.
        applyFont(config.tableFontName, config.tableFontSize);
    }

    public final void applyFont(String fontName, int fontSize)
    {
        setFont(new Font(fontName, Font.PLAIN, fontSize));
        // Row height tracks the font, e.g. size 12 gives rows 17 pixels high.
        setRowHeight(fontSize + 5);
    }

    /**
     * Scans the unsorted model and compares names with equals, so the match is case-sensitive.
     */
    public final boolean containsFriend(String friendName)
    {
        for (int i = 0; i < friendModel.getRowCount(); i++)
        {
            if (friendModel.getValueAt(i, friendModel.findColumn("Name"))
                               .equals(friendName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads through the table, so names come back in displayed, sorted order. Name sits at index 1
     * in both model and view, which lets the model index address the view column.
     */
    public final List getFriendNames()
    {
        final List names = new ArrayList(getRowCount());

        for (int i = 0; i < getRowCount(); i++)
        {
            names.add(getValueAt(i, friendModel.findColumn("Name")));
        }

        return names;
    }

    /**
     * <p>Selects that row that the user has done a mouse-down over.</p>
     */
    private synchronized void selectRow(int row)
    {
        // rowAtPoint gives -1 outside any row, which clears the selection.
        if ((row == -1) || (row >= getRowCount()))
        {
            // deselect
            selectedName = "";
        }
        else
        {
            // select row
            selectedName = (String) getValueAt(row, columnIndexOf("Name"));
        }
    }

    /**
     * Finds a visible column by its header text and returns -1 when none matches.
     */
    private int columnIndexOf(String columnName)
    {
        for (int i = 0; i < getColumnCount(); i++)
        {
            if (getColumnName(i).equals(columnName))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the Color stored in the hidden Colour column for the first matching row, or black
     * when the name is not in the list.
     */
    public final Color getColourOf(String name)
    {
        for (int i = 0; i < friendModel.getRowCount(); i++)
        {
            if (friendModel.getValueAt(i, friendModel.findColumn("Name"))
                               .equals(name))
            {
                return (Color) friendModel.getValueAt(i, 
                                                      friendModel.findColumn("Colour"));
            }
        }

        return Color.black;
    }

    /**
     * Marks a friend online with the given status and writes Rating as text together with the
     * change from Orating, e.g. rating 1550.0 against an Orating of 1500.0 gives "1550.0 (50.0)".
     * Orating must hold a Double or the cast throws.
     */
    public final void updateRating(String name, String status, Double rating)
    {
        for (int i = 0; i < friendModel.getRowCount(); i++)
        {
            if (friendModel.getValueAt(i, friendModel.findColumn("Name"))
                               .equals(name))
            {
                friendModel.setValueAt(status, i, 
                                       friendModel.findColumn("Status"));
                // Icon 14 goes in the On column here, where setLogoutTime and clearStatuses put
                // icon 100.
                friendModel.setValueAt(IconCatalog.icon(14),
                                       i, friendModel.findColumn("On"));
                friendModel.setValueAt(rating.doubleValue() + " (" +
                                       (rating.doubleValue() -
                                        ((Double) friendModel.getValueAt(i,
                                                                         friendModel.findColumn("Orating")))
                                        .doubleValue()) + ")", i,
                                       friendModel.findColumn("Rating"));

                // Only this row is announced as changed, so the view repaints just that row.
                friendModel.fireTableRowsUpdated(i, i);

                return;
            }
        }
    }

    /**
     * The empty Status set here is what mouseClicked later reads as logged out, which sends
     * double-clicks to leaveMessage instead of openChat.
     */
    public final void setLogoutTime(String name)
    {
        for (int i = 0; i < friendModel.getRowCount(); i++)
        {
            if (friendModel.getValueAt(i, friendModel.findColumn("Name"))
                               .equals(name))
            {
                String month;
                final Calendar calendar = Calendar.getInstance();

                friendModel.setValueAt("", i, friendModel.findColumn("Status"));
                friendModel.setValueAt(IconCatalog.icon(100),
                                       i, friendModel.findColumn("On"));

                // Logout time
                switch (calendar.get(Calendar.MONTH))
                {
                // Calendar.MONTH counts from 0, so 0 is January.
                case 0:
                    month = "Jan";

                    break;

                case 1:
                    month = "Feb";

                    break;

                case 2:
                    month = "Mar";

                    break;

                case 3:
                    month = "Apr";

                    break;

                case 4:
                    month = "May";

                    break;

                case 5:
                    month = "Jun";

                    break;

                case 6:
                    month = "Jul";

                    break;

                case 7:
                    month = "Aug";

                    break;

                case 8:
                    month = "Sep";

                    break;

                case 9:
                    month = "Oct";

                    break;

                case 10:
                    month = "Nov";

                    break;

                case 11:
                    month = "Dec";

                    break;

                default:
                    month = "";

                    break;
                }

                // Local time in the default zone, e.g. "Mar 7 14:05 GMT". The hour runs from 0 to
                // 23; the minute always has two digits.
                friendModel.setValueAt(month + " " +
                                       calendar.get(Calendar.DAY_OF_MONTH) +
                                       " " + calendar.get(Calendar.HOUR_OF_DAY) +
                                       (calendar.get(Calendar.MINUTE) < 10 ? ":0" : ":") +
                                       calendar.get(Calendar.MINUTE) +
                                       " " + calendar.getTimeZone().getID(), i,
                                       friendModel.findColumn("Logout"));
                friendModel.fireTableRowsUpdated(i, i);

                return;
            }
        }
    }

    /**
     * Resets every row, not just one, to icon 100 and an empty Status, so each friend then reads
     * as logged out to mouseClicked.
     */
    public final void clearStatuses()
    {
        for (int i = 0; i < friendModel.getRowCount(); i++)
        {
            friendModel.setValueAt(IconCatalog.icon(100),
                                   i, friendModel.findColumn("On"));
            friendModel.setValueAt("", i, friendModel.findColumn("Status"));
        }
    }

    /**
     * Copies a parsed FriendRecord onto its row. email goes into the Logout column, Rating gets
     * the rating as text, and Change gets a Double equal to rating minus Orating, e.g. 1520.0
     * against 1500.0 gives 20.0.
     */
    public final void updateFriend(FriendRecord update)
    {
        for (int i = 0; i < friendModel.getRowCount(); i++)
        {
            if (friendModel.getValueAt(i, friendModel.findColumn("Name"))
                               .equals(update.name))
            {
                // Logout message
                friendModel.setValueAt(update.email, i, 
                                       friendModel.findColumn("Logout"));
                friendModel.setValueAt(String.valueOf(update.rating.doubleValue()),
                                       i, friendModel.findColumn("Rating"));
                friendModel.setValueAt(new Double(update.rating.doubleValue() -
                                                  ((Double) friendModel.getValueAt(i,
                                                                                   friendModel.findColumn("Orating")))
                                                                       
                                                  .doubleValue()), i, 
                                       friendModel.findColumn("Change"));
                friendModel.fireTableRowsUpdated(i, i);

                return;
            }
        }
    }

    public final void removeFriend(String name)
    {
        // The selection is dropped first, so later menu actions no longer name a friend who is
        // gone.
        if (name.equals(selectedName))
        {
            selectedName = "";
        }

        for (int i = 0; i < friendModel.getRowCount(); i++)
        {
            if (friendModel.getValueAt(i, friendModel.findColumn("Name"))
                               .equals(name))
            {
                // The loop stops after the first removal, because the indexes after i shift down
                // by one.
                friendModel.removeRow(i);
                friendModel.fireTableRowsDeleted(i, i);

                break;
            }
        }
    }

    /**
     * Snapshots Name, Colour and Rating for each row in model order and hands the list to
     * FriendStore. A failed save is printed and reported in an error dialog instead of being
     * thrown.
     */
    public final void saveFriends()
    {
        final List data = new ArrayList();

        for (int i = 0; i < friendModel.getRowCount(); i++)
        {
            data.add(new Object[]
            {
                friendModel.getValueAt(i, friendModel.findColumn("Name")),
                friendModel.getValueAt(i, friendModel.findColumn("Colour")),
                friendModel.getValueAt(i, friendModel.findColumn("Rating")),
            });
        }

        try
        {
            FriendStore.save(data, config);
        }
        catch (IOException e)
        {
            System.out.println("Friends were not saved.");
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Friends were not saved.", "Friends", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * <p>Returns the cell renderer for the specified cell.</p>
     *
     * @param row     the row
     * @param column  the column
     * @return a TableCellRenderer, or <code>null</code> if no renderer is
     *         defined.
     */
    public final TableCellRenderer getCellRenderer(int row, int column)
    {
        // The shared renderer keeps its colours between calls, so the background is reset first.
        // Otherwise the inverted colours of a selected name would carry into later cells.
        cellRenderer.setBackground(getBackground());

        if (getColumnName(column).equals("Name"))
        {
            // row is a view row, so the value is read through sorter, which still exposes every
            // model column, rather than friendModel.
            if (((String) sorter.getValueAt(row,
                                            friendModel.findColumn("Name")))
                        .equals(selectedName))
            {
                // The selected name is drawn inverted by swapping the table's foreground and
                // background.
                cellRenderer.setBackground(getForeground());
                cellRenderer.setForeground(getBackground());
            }
            else
            {
                // Other names are drawn in the friend's own colour from the hidden Colour column.
                cellRenderer.setForeground((Color) sorter.getValueAt(row,
                                                                     friendModel.findColumn("Colour")));
            }

            return cellRenderer;
        }

        if (getColumnName(column).equals("Status"))
        {
            // "Ready" is shown in green, "On-Line" in pink and
            // anything else in black.
            if (getValueAt(row, column).equals("Ready"))
            {
                cellRenderer.setForeground(readyColour);
            }
            else if (getValueAt(row, column).equals("On-Line"))
            {
                cellRenderer.setForeground(onLineColour);
            }
            else
            {
                cellRenderer.setForeground(Color.black);
            }

            return cellRenderer;
        }

        // All other columns use JTable's renderer lookup, which includes the DoubleRenderer
        // registered for Double in the constructor.
        return super.getCellRenderer(row, column);
    }

    // Event handlers
    public final void actionPerformed(ActionEvent event)
    {
        // Dispatches on the clicked item. Each action targets selectedName, which is empty if the
        // popup was opened over no row.
        if (event.getSource().equals(addFriendItem))
        {
            client.addFriend();
        }
        else if (event.getSource().equals(removeFriendItem))
        {
            client.removeFriend(selectedName);
        }
        else if (event.getSource().equals(colourFriendItem))
        {
            client.colourFriend(selectedName);
        }
        else if (event.getSource().equals(chatWithItem))
        {
            client.openChat(selectedName);
        }
        else if (event.getSource().equals(leaveMessageItem))
        {
            client.leaveMessage(selectedName);
        }
        else if (event.getSource().equals(whoisItem))
        {
            // invite also carries the client's current points after the name.
            client.send("whois " + selectedName, true);
        }
        else if (event.getSource().equals(inviteItem))
        {
            client.send("invite " + selectedName + " " +
                               client.getPoints(), true);
        }
    }

    public final void mouseClicked(MouseEvent event)
    {
        // mousePressed runs first for the same click, so a non-empty selectedName means the
        // pointer is on a row and rowAtPoint below cannot be -1. An empty Status, set by
        // setLogoutTime or clearStatuses, picks leaving a message over chatting.
        if ((event.getClickCount() == 2) && (selectedName.length() > 0))
        {
            // Double-click:
            // Chat with user
            if (getValueAt(rowAtPoint(event.getPoint()),
                                  columnIndexOf("Status")).equals(""))
            {
                // Leave message, user logged out
                client.leaveMessage(selectedName);
            }
            else
            {
                // Chat with.
                client.openChat(selectedName);
            }
        }
    }

    /**
     * Any button selects the row under the pointer and repaints so the Name highlight moves. Only
     * the right button also opens the popup, titled with the selected name.
     */
    public final void mousePressed(MouseEvent event)
    {
        // Right mouse button: Invoke popup, and select name
        
        selectRow(rowAtPoint(event.getPoint()));
        repaint();

        if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
        {
            popupMenu.setLabel(selectedName);
            popupMenu.show(this, event.getX(), event.getY());
        }
    }

    /**
     * Release, enter and exit need no handling; they are here to complete MouseListener.
     */
    public final void mouseReleased(MouseEvent event)
    {
    }

    public final void mouseEntered(MouseEvent event)
    {
    }

    public final void mouseExited(MouseEvent event)
    {
    }
}
