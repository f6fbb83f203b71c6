/*
 * Builds a modal two-tab Swing dialog of one player's statistics. The Rating tab has a timespan
 * picker, the current, high and low rating, and a graph. The Matches tab has played, won, lost and
 * win-rate figures, split by opponent, by match length and by the most recent N matches. The
 * constructor loads the rating history and the match list once, through MatchLoader, and every
 * handler after that only reads these two lists. The dialog is its own listener for the buttons,
 * the opponent list, the length combo and both sliders, and each handler chooses its work by
 * comparing the event source. The Matches-tab update methods write into labels and panels that
 * buildComponents creates, so they can only run after it.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Every widget is kept in a field so the handlers can refresh it in place. After construction no
 * panel is rebuilt; only label texts and titled borders are replaced. Each statistic is a caption
 * label paired with a value label, and only the value labels are written after buildComponents.
 */
public final class StatisticsDialog extends JDialog implements ActionListener, ItemListener, ChangeListener, ListSelectionListener {
    private String subjectName;
    /**
     * Elements are cast to MatchResult; only opponentName, matchLength (compared as a String) and
     * won are read.
     */
    private List matches;
    /**
     * Rating history. Slot 0 of each Object[] entry is read as a Long time in milliseconds and
     * slot 1 as a Float rating. The code treats entry 0 as the current rating, both when the
     * constructor prepends the entry for now and when updateTimespan fills the Current label.
     */
    private List history;
    private JTabbedPane tabbedPane;

    // ======================== rating tab ============================================================================
    private JPanel ratingPanel;

    /**
     * Six radio buttons share one ButtonGroup, so at most one timespan is selected at a time.
     * actionPerformed maps each button to the interval code that updateTimespan takes.
     */
    private JRadioButton yearButton;
    private JRadioButton monthButton;
    private JRadioButton weekButton;
    private JRadioButton fortnightButton;
    private JRadioButton fiveYearButton;
    private JRadioButton decadeButton;
    private JPanel timespanPanel;
    private ButtonGroup timespanGroup;

    /**
     * Gets the filtered points and the window bounds from updateTimespan through setData.
     */
    private RatingGraph ratingGraph;
    private JPanel ratingGraphPanel;

    private JPanel hiLoPanel;
    private JLabel highLabel;
    private JLabel highValue;
    private JLabel lowLabel;
    private JLabel lowValue;

    /**
     * Shows the rating of history entry 0, or N/A when history is empty, whatever timespan is
     * chosen.
     */
    private JLabel currentValue;

    // ======================== matches tab ===========================================================================
    private JPanel matchesPanel;

    private JPanel opponentsPanel;
    private JPanel lengthSliderPanel;
    private JPanel lastSliderPanel;
    private JList opponentList;
    /**
     * Chosen match length, from 0 to 99. Its value is turned into a string and compared with
     * MatchResult.matchLength using equals, so a length stored as "05" never matches slider value
     * 5.
     */
    private JSlider lengthSlider;
    /**
     * How many of the first matches in list order the Last panels and the View last button cover,
     * from 0 to 100, starting at 10.
     */
    private JSlider lastSlider;
    private JComboBox lengthCombo;
    /**
     * Distinct opponent names, sorted case-insensitively in buildComponents. The JList is built
     * from an array copy of this list, so later changes to the list would not reach the widget.
     */
    private List opponentNames;
    /**
     * Distinct match lengths as strings. lengthCombo is built directly on this Vector, so when
     * valueChanged and updateOpponentLast clear and refill it, the combo's items change in place.
     */
    private Vector lengthValues;
    private JScrollPane opponentScroll;

    private JPanel lengthPanel;

    /**
     * Starts disabled and is only enabled by valueChanged, once an opponent has been picked in
     * opponentList.
     */
    private JButton viewLastButton;
    private JPanel resultsPanel;

    /**
     * Total section: its vs All half counts every match (updateTotals) and its vs Opponent half
     * counts the selected opponent's matches (valueChanged).
     */
    private JPanel totalPanel;

    private JPanel totalAllPanel;
    private JLabel totalPlayedLabel;
    private JLabel totalPlayedValue;
    private JLabel totalWonLabel;
    private JLabel totalWonValue;
    private JLabel totalLostLabel;
    private JLabel totalLostValue;
    private JLabel totalWinRateLabel;
    private JLabel totalWinRateValue;

    private JPanel totalOpponentPanel;
    private JLabel opponentPlayedLabel;
    private JLabel opponentPlayedValue;
    private JLabel opponentWonLabel;
    private JLabel opponentWonValue;
    private JLabel opponentLostLabel;
    private JLabel opponentLostValue;
    private JLabel opponentWinRateLabel;
    private JLabel opponentWinRateValue;

    /**
     * Length section: its vs All half counts every match of the chosen length and its vs Opponent
     * half counts only those against the selected opponent. updateLength fills both.
     */
    private JPanel lengthSectionPanel;

    private JPanel lengthAllPanel;
    private JLabel lengthPlayedLabel;
    private JLabel lengthPlayedValue;
    private JLabel lengthWonLabel;
    private JLabel lengthWonValue;
    private JLabel lengthLostLabel;
    private JLabel lengthLostValue;
    private JLabel lengthWinRateLabel;
    private JLabel lengthWinRateValue;

    private JPanel lengthOpponentPanel;
    private JLabel lengthOpponentPlayedLabel;
    private JLabel lengthOpponentPlayedValue;
    private JLabel lengthOpponentWonLabel;
    private JLabel lengthOpponentWonValue;
    private JLabel lengthOpponentLostLabel;
    private JLabel lengthOpponentLostValue;
    private JLabel lengthOpponentWinRateLabel;
    private JLabel lengthOpponentWinRateValue;

    /**
     * Last section: covers the first lastSlider matches in list order. updateLastMatches fills the
     * vs All half and updateOpponentLast fills the vs Opponent half.
     */
    private JPanel lastSectionPanel;

    private JPanel lastAllPanel;
    private JLabel lastPlayedLabel;
    private JLabel lastPlayedValue;
    private JLabel lastWonLabel;
    private JLabel lastWonValue;
    private JLabel lastLostLabel;
    private JLabel lastLostValue;
    private JLabel lastWinRateLabel;
    private JLabel lastWinRateValue;

    private JPanel lastOpponentPanel;
    private JLabel lastOpponentPlayedLabel;
    private JLabel lastOpponentPlayedValue;
    private JLabel lastOpponentWonLabel;
    private JLabel lastOpponentWonValue;
    private JLabel lastOpponentLostLabel;
    private JLabel lastOpponentLostValue;
    private JLabel lastOpponentWinRateLabel;
    private JLabel lastOpponentWinRateValue;

    /**
     * Last-by-length section, filled by updateLengthLast for all opponents and by
     * updateOpponentLengthLast for the selected one.
     */
    private JPanel lastLengthSectionPanel;

    private JPanel lastLengthAllPanel;
    private JLabel lastLengthPlayedLabel;
    private JLabel lastLengthPlayedValue;
    private JLabel lastLengthWonLabel;
    private JLabel lastLengthWonValue;
    private JLabel lastLengthLostLabel;
    private JLabel lastLengthLostValue;
    private JLabel lastLengthWinRateLabel;
    private JLabel lastLengthWinRateValue;

    private JPanel lastLengthOpponentPanel;
    private JLabel lastLengthOpponentPlayedLabel;
    private JLabel lastLengthOpponentPlayedValue;
    private JLabel lastLengthOpponentWonLabel;
    private JLabel lastLengthOpponentWonValue;
    private JLabel lastLengthOpponentLostLabel;
    private JLabel lastLengthOpponentLostValue;
    private JLabel lastLengthOpponentWinRateLabel;
    private JLabel lastLengthOpponentWinRateValue;

    /**
     * Loads the data, builds the Rating tab here and the Matches tab through buildComponents,
     * fills the first figures, then sizes the dialog and centers it over frame. frame must not be
     * null, because its location and size are read for centering. The order of steps matters:
     * updateTimespan needs the rating labels and the graph created above it, and updateTotals and
     * updateLastMatches need the labels that buildComponents creates.
     */
    public StatisticsDialog(Frame frame, ClientConfig cfg) {
        super(frame, "Statistics", true);

        // subjectName only titles the two tab panels and is passed on to MatchResultsDialog.
        subjectName = cfg.playerName;

        history = MatchLoader.loadHistory(cfg);
        // The current rating still holds now, so the graph runs up to the moment the dialog opens.
        // It is added once here, not on every change of timespan.
        if (!history.isEmpty()) {
            // The new entry pairs the current time with the rating of the old entry 0. Every
            // window that updateTimespan builds starts before now, so while history is non-empty
            // at least this point is kept, and High and Low never show N/A. The add(0, ...) call
            // needs history to be a modifiable list.
            history.add(0, new Object[]{new Long(System.currentTimeMillis()),
                    ((Object[]) history.get(0))[1]});
        }
        // Order matters to the Last figures: every "last N" loop takes matches from index 0
        // upward.
        matches = MatchLoader.loadMatches(cfg);

        ratingPanel = new JPanel(new GridBagLayout());
        ratingPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Rating statistics for " + subjectName));

        // Six rows, one column: one radio button per row.
        timespanPanel = new JPanel(new GridLayout(6, 1));
        timespanPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Timespan"));
        timespanPanel.setPreferredSize(new Dimension(100, 110));

        yearButton = new JRadioButton("Year");
        yearButton.setRequestFocusEnabled(false);
        monthButton = new JRadioButton("Month");
        monthButton.setRequestFocusEnabled(false);
        weekButton = new JRadioButton("Week");
        weekButton.setRequestFocusEnabled(false);
        fortnightButton = new JRadioButton("Fortnight");
        fortnightButton.setRequestFocusEnabled(false);
        fiveYearButton = new JRadioButton("Fiveyear");
        fiveYearButton.setRequestFocusEnabled(false);
        decadeButton = new JRadioButton("Decade");
        decadeButton.setRequestFocusEnabled(false);

        timespanGroup = new ButtonGroup();
        timespanGroup.add(weekButton);
        timespanGroup.add(fortnightButton);
        timespanGroup.add(monthButton);
        timespanGroup.add(yearButton);
        timespanGroup.add(fiveYearButton);
        timespanGroup.add(decadeButton);

        // The buttons are added in this order, so they appear top to bottom as week, fortnight,
        // month, year, five years, decade. The order in which they were created above has no
        // effect on the display.
        timespanPanel.add(weekButton);
        timespanPanel.add(fortnightButton);
        timespanPanel.add(monthButton);
        timespanPanel.add(yearButton);
        timespanPanel.add(fiveYearButton);
        timespanPanel.add(decadeButton);

        currentValue = new JLabel("N/A", JLabel.LEFT);
        currentValue.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Current"));
        currentValue.setPreferredSize(new Dimension(100, 40));

        hiLoPanel = new JPanel(new GridBagLayout());
        hiLoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Hi-Lo"));
        hiLoPanel.setPreferredSize(new Dimension(100, 70));

        highLabel = new JLabel("High:", JLabel.LEFT);
        highValue = new JLabel("N/A", JLabel.RIGHT);

        lowLabel = new JLabel("Low:", JLabel.LEFT);
        lowValue = new JLabel("N/A", JLabel.RIGHT);

        FriendRecord.addToGrid(hiLoPanel, highLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(hiLoPanel, highValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(hiLoPanel, lowLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(hiLoPanel, lowValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

        ratingGraph = new RatingGraph();
        ratingGraphPanel = new JPanel(new GridBagLayout());
        ratingGraphPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Rating graph"));

        FriendRecord.addToGrid(ratingGraphPanel, ratingGraph, 0, 0, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 10, 10, 10, 10);
        FriendRecord.addToGrid(ratingPanel, timespanPanel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(ratingPanel, currentValue, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(ratingPanel, hiLoPanel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, 0.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(ratingPanel, ratingGraphPanel, 1, 0, 1, 3, GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 1.0, 1.0, 0, 0, 0, 0);

        // First fill of the Rating tab, before any button has a listener. The constructor repeats
        // it at the end, after the week button is selected.
        updateTimespan(0);

        yearButton.addActionListener(this);
        monthButton.addActionListener(this);
        weekButton.addActionListener(this);
        fortnightButton.addActionListener(this);
        fiveYearButton.addActionListener(this);
        decadeButton.addActionListener(this);

        // Must run before updateTotals and updateLastMatches below and before the tab is added,
        // because it creates matchesPanel and every Matches-tab label.
        buildComponents();

        tabbedPane = new JTabbedPane();
        // Matches is added first, so it is the tab selected when the dialog opens.
        tabbedPane.add(matchesPanel, "Matches");
        tabbedPane.add(ratingPanel, "Rating");

        updateTotals();
        // Uses the last slider's starting value of 10, so the Last section first counts up to 10
        // matches.
        updateLastMatches(lastSlider.getValue());

        getContentPane().add(tabbedPane);

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        pack();
        // Centers the dialog on the frame, so pack must come first for getSize to hold the real
        // size. Example: frame at x 100 and 800 wide, dialog 600 wide, gives x = 100 + 400 - 300 =
        // 200.
        setLocation(frame.getLocation().x + frame.getSize().width / 2 - getSize().width / 2,
                frame.getLocation().y + frame.getSize().height / 2 - getSize().height / 2);

        // setSelected on a radio button fires no ActionEvent, so the week figures are recomputed
        // explicitly on the next line, with the clock read again.
        weekButton.setSelected(true);
        updateTimespan(0);
    }

    // interval: 0 week, 1 month, 2 year, 3 fortnight, 4 five years, 5 decade
    private void updateTimespan(int interval) {
        // Turns the interval code into a window [start, end] in milliseconds. end is the next day,
        // month or year boundary after now, and start is a fixed number of days before end. The
        // method then keeps the history points after start, tracks their high and low, refreshes
        // the three rating labels and hands everything to ratingGraph.
        long start = 0;
        long end = 0;
        long current = System.currentTimeMillis();
        List points = new ArrayList();
        // The sentinels lie outside the range the rating labels are expected to show, so the first
        // kept point replaces both. If either one is still at its sentinel after the loop, no
        // point was kept and N/A is shown.
        float high = -10000;
        float low = 10000;
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(current));

        switch (interval) {
            // Decade: add one year, then set month 0 and day 0 of that year at midnight. The
            // lenient Calendar reads day 0 as the last day of the previous month, so end is the
            // midnight that begins the last day of the current year. start is 3650 days
            // (315,360,000,000 ms) earlier. The L suffix keeps the product in long arithmetic,
            // where in int it would overflow.
            case 5:
                cal.add(Calendar.YEAR, 1);
                // Forces the calendar to recompute its fields after add, before they are read back
                // in the set call.
                cal.getTime();
                cal.set(cal.get(Calendar.YEAR), 0, 0, 0, 0, 0);
                end = cal.getTime().getTime();
                start = end - (86400000L * 365 * 10);
                break;
            // Five years: same end as the decade case, with start 1825 days (157,680,000,000 ms)
            // earlier.
            case 4:
                cal.add(Calendar.YEAR, 1);
                cal.getTime();
                cal.set(cal.get(Calendar.YEAR), 0, 0, 0, 0, 0);
                end = cal.getTime().getTime();
                start = end - (86400000L * 365 * 5);
                break;
            // Year: end is midnight on the 1st of the month after this one. add rolls December
            // into January of the next year, so this also works in the last month. start is 365
            // days before end.
            case 2:
                cal.add(Calendar.MONTH, 1);
                cal.getTime();
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 0, 0, 0);
                end = cal.getTime().getTime();
                start = end - (86400000L * 365);
                break;
            // Month: end is the coming midnight, that is the start of tomorrow, and start is 31
            // days (2,678,400,000 ms) before it.
            case 1:
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.getTime();
                // set with hour, minute and second leaves MILLISECOND untouched, so end carries
                // the current millisecond of the second. The same holds in every case.
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                end = cal.getTime().getTime();
                start = end - (86400000L * 31);
                break;
            // Fortnight: end is the coming midnight and start is 14 days (1,209,600,000 ms) before
            // it.
            case 3:
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.getTime();
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                end = cal.getTime().getTime();
                start = end - (86400000L * 14);
                break;
            // Week: end is the coming midnight and start is 7 days (604,800,000 ms) before it.
            case 0:
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.getTime();
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                end = cal.getTime().getTime();
                start = end - (86400000L * 7);
                break;
            // No button passes a code outside 0 to 5. Any other value gives a one-day window
            // ending today at 23:59:59.
            default:
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                end = cal.getTime().getTime();
                start = end - 86400000L;
                break;
        }

        // Only the lower bound is tested, and it is strict. With start S, an entry at time S is
        // dropped and one at S+1 is kept. Kept points stay in history order.
        for (int i = 0; i < history.size(); i++) {
            Object[] data = (Object[]) history.get(i);
            if ((Long) data[0] > start) {
                points.add(data);
                float ratingValue = (Float) data[1];
                if (ratingValue > high) {
                    high = ratingValue;
                }
                if (ratingValue < low) {
                    low = ratingValue;
                }
            }
        }

        // Read from entry 0 of the full history, not from the window, so this label is the same
        // for every timespan.
        currentValue.setText(history.isEmpty() ? "N/A" : String.valueOf(((Float) ((Object[]) history.get(0))[1]).floatValue()));
        highValue.setText(high == -10000 ? "N/A" : String.valueOf(high));
        lowValue.setText(low == 10000 ? "N/A" : String.valueOf(low));

        // The interval code is passed on as well, so the graph is told which timespan was picked.
        ratingGraph.setData(points, start, end, low, high, interval);
    }

    /**
     * The interval codes do not follow the button order on screen: year is 2, month 1, fortnight
     * 3, week 0, five years 4, decade 5.
     */
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(yearButton)) {
            updateTimespan(2);
        } else if (event.getSource().equals(monthButton)) {
            updateTimespan(1);
        } else if (event.getSource().equals(fortnightButton)) {
            updateTimespan(3);
        } else if (event.getSource().equals(weekButton)) {
            updateTimespan(0);
        } else if (event.getSource().equals(fiveYearButton)) {
            updateTimespan(4);
        } else if (event.getSource().equals(decadeButton)) {
            updateTimespan(5);
        } else if (event.getSource().equals(viewLastButton)) {
            // Collects the matches for MatchResultsDialog in list order. The opponent must equal
            // the selected value, and the length must equal the combo's item, unless the combo has
            // no selection, in which case every length passes. A last slider value of 0 removes
            // the cap. Example: slider 3 and an opponent with 5 matches give the first 3 of them.
            int index = 0;
            List viewed = new ArrayList();
            for (int i = 0; i < matches.size() && (lastSlider.getValue() == 0 || index < lastSlider.getValue()); i++) {
                if ((lengthCombo.getSelectedItem() == null || ((MatchResult) matches.get(i)).matchLength.equals(lengthCombo.getSelectedItem())) && ((MatchResult) matches.get(i)).opponentName.equals(opponentList.getSelectedValue())) {
                    viewed.add(matches.get(i));
                    index++;
                }
            }
            // The new dialog gets this dialog as its owner, the selected opponent's name and the
            // collected list.
            MatchResultsDialog dialog = new MatchResultsDialog(this, subjectName, (String) opponentList.getSelectedValue(), viewed);
            dialog.setVisible(true);
        }
    }

    /**
     * Refreshes every opponent-dependent figure when the selection in opponentList changes. The
     * Total vs Opponent counts are computed here; the other sections are handed to the update
     * methods.
     */
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(opponentList)) {
            String opponent = (String) opponentList.getSelectedValue();
            int playedValue = 0;
            int wonValue = 0;
            // Refills the combo's shared Vector with the lengths played against this opponent, in
            // the order first met. updateOpponentLast, called below, clears and refills it again,
            // keeping only the lengths found in the last lastSlider matches against the opponent.
            lengthValues.clear();
            totalOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs " + opponent));
            lengthOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs " + opponent));

            for (int i = 0; i < matches.size(); i++) {
                MatchResult match = (MatchResult) matches.get(i);
                if (match.opponentName.equals(opponent)) {
                    playedValue++;
                    if (match.won) {
                        wonValue++;
                    }
                    if (!lengthValues.contains(match.matchLength)) {
                        lengthValues.add(match.matchLength);
                    }
                }
            }

            opponentPlayedValue.setText(String.valueOf(playedValue));
            opponentWonValue.setText(String.valueOf(wonValue));
            opponentLostValue.setText(String.valueOf(playedValue - wonValue));
            // Integer division gives tenths of a percent, truncated, and the division by 10.0 adds
            // the decimal point. Example: 2 won of 3 gives 2000 / 3 = 666, then 66.6%. Zero played
            // shows 0.0% and never divides.
            opponentWinRateValue.setText((playedValue != 0 ? String.valueOf(wonValue * 1000 / playedValue / 10.0) : "0.0") + "%");

            // The length figures use the slider's value here, not the combo's item.
            updateLength(opponent, String.valueOf(lengthSlider.getValue()));
            updateOpponentLast(opponent, lastSlider.getValue());
            updateOpponentLengthLast(opponent, String.valueOf(lengthSlider.getValue()), lastSlider.getValue());
            updateLengthLast(String.valueOf(lengthSlider.getValue()), lastSlider.getValue());

            // Clearing the selection means View last no longer filters by length until the user
            // picks one again.
            lengthCombo.setSelectedItem(null);
            viewLastButton.setEnabled(true);
        }
    }

    /**
     * The event's state is not checked, so a change of item that fires both a deselect and a
     * select event runs this body twice, each time reading the current selection.
     */
    public final void itemStateChanged(ItemEvent event) {
        if (event.getSource().equals(lengthCombo)) {
            updateLength((String) opponentList.getSelectedValue(), (String) lengthCombo.getSelectedItem());
            if (opponentList.getSelectedValue() != null) {
                updateOpponentLengthLast((String) opponentList.getSelectedValue(), (String) lengthCombo.getSelectedItem(),
                        lastSlider.getValue());
            }
            try {
                // Moving the slider to the chosen length fires stateChanged, but only if the value
                // actually changes, and that handler then refreshes the length panels from the
                // slider value. The slider's model pins values above 99 at 99. Example: picking
                // "7" while the slider is at 0 leads to updateLength(opponent, "7") through
                // stateChanged.
                lengthSlider.setValue(Integer.parseInt((String) lengthCombo.getSelectedItem()));
            } catch (NumberFormatException nfe) {
                ;
            }
        }
    }

    /**
     * Runs on every intermediate value while a slider is dragged, since getValueIsAdjusting is not
     * checked. Each call recounts over the whole match list.
     */
    public final void stateChanged(ChangeEvent event) {
        if (event.getSource().equals(lengthSlider)) {
            lengthSliderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Match Length " + String.valueOf(lengthSlider.getValue())));
            // Runs even with no opponent selected. A null opponent then matches nothing, because
            // equals(null) is false, so the vs Opponent half shows zeros.
            updateLength((String) opponentList.getSelectedValue(), String.valueOf(lengthSlider.getValue()));
            updateLengthLast(String.valueOf(lengthSlider.getValue()), lastSlider.getValue());
            if (opponentList.getSelectedIndex() != -1) {
                updateOpponentLengthLast((String) opponentList.getSelectedValue(), String.valueOf(lengthSlider.getValue()),
                        lastSlider.getValue());
            }
        } else if (event.getSource().equals(lastSlider)) {
            lastSliderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
                    "Last " + String.valueOf(lastSlider.getValue()) + " matches"));
            // Every Last panel depends on the count, so all of them are refreshed. The
            // opponent-specific ones are refreshed only when a selection exists.
            updateLastMatches(lastSlider.getValue());
            updateLengthLast(String.valueOf(lengthSlider.getValue()), lastSlider.getValue());
            if (opponentList.getSelectedIndex() != -1) {
                updateOpponentLengthLast((String) opponentList.getSelectedValue(), String.valueOf(lengthSlider.getValue()),
                        lastSlider.getValue());
                // updateOpponentLast also rebuilds the combo's length list, so with an opponent
                // selected the combo's items change as this slider moves.
                updateOpponentLast((String) opponentList.getSelectedValue(), lastSlider.getValue());
            }
        }
    }

    /**
     * Counts wins over every match. Example: 5 won of 7 gives 5000 / 7 = 714, shown as 71.4%.
     */
    private void updateTotals() {
        int wins = 0;
        for (int i = 0; i < matches.size(); i++) {
            if (((MatchResult) matches.get(i)).won) {
                wins++;
            }
        }
        totalPlayedValue.setText(String.valueOf(matches.size()));
        totalWonValue.setText(String.valueOf(wins));
        totalLostValue.setText(String.valueOf(matches.size() - wins));
        totalWinRateValue.setText((matches.size() != 0 ? String.valueOf(wins * 1000 / matches.size() / 10.0) : "0.0") + "%");
    }

    /**
     * Counts the first last entries of matches in list order. If last is larger than the list,
     * every match is counted; if last is 0, nothing is counted and 0.0% is shown. Example: 3
     * matches with last 10 gives played 3.
     */
    private void updateLastMatches(int last) {
        int playedValue = 0;
        int wonValue = 0;

        lastSectionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(last)));

        for (int i = 0; i < matches.size() && i < last; i++) {
            playedValue++;
            if (((MatchResult) matches.get(i)).won) {
                wonValue++;
            }
        }
        lastPlayedValue.setText(String.valueOf(playedValue));
        lastWonValue.setText(String.valueOf(wonValue));
        lastLostValue.setText(String.valueOf(playedValue - wonValue));
        lastWinRateValue.setText((playedValue != 0 ? String.valueOf(wonValue * 1000 / playedValue / 10.0) : "0.0") + "%");
    }

    /**
     * One pass fills both halves of the Length section: every match whose length string equals
     * length, and the subset against opponent. A null length or opponent matches nothing and gives
     * zeros.
     */
    private void updateLength(String opponent, String length) {
        int playedValue = 0;
        int wonValue = 0;
        int lengthPlayed = 0;
        int lengthWon = 0;

        lengthSectionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Length " + length));

        for (int i = 0; i < matches.size(); i++) {
            MatchResult match = (MatchResult) matches.get(i);
            if (match.matchLength.equals(length)) {
                lengthPlayed++;
                if (match.won) {
                    lengthWon++;
                }
                if (match.opponentName.equals(opponent)) {
                    playedValue++;
                    if (match.won) {
                        wonValue++;
                    }
                }
            }
        }
        lengthPlayedValue.setText(String.valueOf(lengthPlayed));
        lengthWonValue.setText(String.valueOf(lengthWon));
        lengthLostValue.setText(String.valueOf(lengthPlayed - lengthWon));
        lengthWinRateValue.setText((lengthPlayed != 0 ? String.valueOf(lengthWon * 1000 / lengthPlayed / 10.0) : "0.0") + "%");

        lengthOpponentPlayedValue.setText(String.valueOf(playedValue));
        lengthOpponentWonValue.setText(String.valueOf(wonValue));
        lengthOpponentLostValue.setText(String.valueOf(playedValue - wonValue));
        lengthOpponentWinRateValue.setText((playedValue != 0 ? String.valueOf(wonValue * 1000 / playedValue / 10.0) : "0.0") + "%");
    }

    /**
     * Counts the first last matches against opponent in list order, stopping as soon as that many
     * are found. It also clears and refills lengthValues, and with it the combo's items, with the
     * distinct lengths of those matches in the order met, not sorted.
     */
    private void updateOpponentLast(String opponent, int last) {
        int playedValue = 0;
        int wonValue = 0;
        lengthValues.clear();
        lastOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs " + opponent));

        for (int i = 0; i < matches.size() && playedValue < last; i++) {
            MatchResult match = (MatchResult) matches.get(i);
            if (match.opponentName.equals(opponent)) {
                playedValue++;
                if (match.won) {
                    wonValue++;
                }
                if (!lengthValues.contains(match.matchLength)) {
                    lengthValues.add(match.matchLength);
                }
            }
        }
        lastOpponentPlayedValue.setText(String.valueOf(playedValue));
        lastOpponentWonValue.setText(String.valueOf(wonValue));
        lastOpponentLostValue.setText(String.valueOf(playedValue - wonValue));
        lastOpponentWinRateValue.setText((playedValue != 0 ? String.valueOf(wonValue * 1000 / playedValue / 10.0) : "0.0") + "%");
    }

    /**
     * Counts the first last matches whose length equals length, stopping once last is reached.
     * With last 0 the loop never runs and every figure is zero.
     */
    private void updateLengthLast(String length, int last) {
        int playedValue = 0;
        int wonValue = 0;
        lastLengthSectionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(last) + " Length " + length));

        for (int i = 0; i < matches.size() && playedValue < last; i++) {
            MatchResult match = (MatchResult) matches.get(i);
            if (match.matchLength.equals(length)) {
                playedValue++;
                if (match.won) {
                    wonValue++;
                }
            }
        }
        lastLengthPlayedValue.setText(String.valueOf(playedValue));
        lastLengthWonValue.setText(String.valueOf(wonValue));
        lastLengthLostValue.setText(String.valueOf(playedValue - wonValue));
        lastLengthWinRateValue.setText((playedValue != 0 ? String.valueOf(wonValue * 1000 / playedValue / 10.0) : "0.0") + "%");
    }

    /**
     * Counts the first last matches that have both the given length and the given opponent. Both
     * are exact string comparisons.
     */
    private void updateOpponentLengthLast(String opponent, String length, int last) {
        int playedValue = 0;
        int wonValue = 0;
        lastLengthOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs " + opponent));

        for (int i = 0; i < matches.size() && playedValue < last; i++) {
            if (((MatchResult) matches.get(i)).matchLength.equals(length) && ((MatchResult) matches.get(i)).opponentName.equals(opponent)) {
                playedValue++;
                if (((MatchResult) matches.get(i)).won) {
                    wonValue++;
                }
            }
        }
        lastLengthOpponentPlayedValue.setText(String.valueOf(playedValue));
        lastLengthOpponentWonValue.setText(String.valueOf(wonValue));
        lastLengthOpponentLostValue.setText(String.valueOf(playedValue - wonValue));
        lastLengthOpponentWinRateValue.setText((playedValue != 0 ? String.valueOf(wonValue * 1000 / playedValue / 10.0) : "0.0") + "%");
    }

    /**
     * Builds the whole Matches tab and its widgets, seeds the length and opponent lists from
     * matches, and registers the listeners last. It reads subjectName and matches, so the
     * constructor must set those first.
     */
    private void buildComponents() {
        MatchResult match = null;

        matchesPanel = new JPanel(new GridBagLayout());
        matchesPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Match statistics for " + subjectName));

        lengthValues = new Vector();
        opponentNames = new ArrayList();
        // Collects distinct lengths and opponent names in one pass. contains is a linear scan, so
        // the cost grows with the number of matches times the number of distinct values.
        for (int i = 0; i < matches.size(); i++) {
            match = (MatchResult) matches.get(i);
            if (!lengthValues.contains(match.matchLength)) {
                lengthValues.add(match.matchLength);
            }
            if (!opponentNames.contains(match.opponentName)) {
                opponentNames.add(match.opponentName);
            }
        }
        NumericStringComparator comparator = new NumericStringComparator();
        // Lengths are ordered with NumericStringComparator and names with
        // String.CASE_INSENSITIVE_ORDER, so "alice" and "Bob" sort as alice, Bob.
        Collections.sort(lengthValues, comparator);
        Collections.sort(opponentNames, String.CASE_INSENSITIVE_ORDER);

        opponentList = new JList(opponentNames.toArray());
        opponentScroll = new JScrollPane(opponentList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        opponentsPanel = new JPanel(new GridBagLayout());
        opponentsPanel.setPreferredSize(new Dimension(120, 180));
        opponentsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Opponents"));
        FriendRecord.addToGrid(opponentsPanel, opponentScroll, 0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);

        // Built on the Vector, the combo starts with its first length already selected. No item
        // listener is attached yet, so that selection triggers nothing, and the length panels keep
        // their initial zeros.
        lengthCombo = new JComboBox(lengthValues);
        lengthPanel = new JPanel(new GridBagLayout());
        lengthPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Length"));
        FriendRecord.addToGrid(lengthPanel, lengthCombo, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

        viewLastButton = new JButton("View last");
        viewLastButton.setRequestFocusEnabled(false);
        viewLastButton.setEnabled(false);
        viewLastButton.addActionListener(this);

        resultsPanel = new JPanel();
        resultsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Results"));
        resultsPanel.add(viewLastButton);

        // Range 0 to 99, starting at 0, which matches the "Length 0" border set on
        // lengthSectionPanel below.
        lengthSlider = new JSlider(0, 99, 0);
        lengthSlider.setMajorTickSpacing(10);
        lengthSlider.setMinorTickSpacing(5);
        lengthSlider.setPaintTicks(true);
        lengthSliderPanel = new JPanel(new GridBagLayout());
        lengthSliderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Match Length " + String.valueOf(lengthSlider.getValue())));
        FriendRecord.addToGrid(lengthSliderPanel, lengthSlider, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

        // Range 0 to 100, starting at 10. The constructor reads this value for its first
        // updateLastMatches call.
        lastSlider = new JSlider(0, 100, 10);
        lastSlider.setMajorTickSpacing(10);
        lastSlider.setMinorTickSpacing(5);
        lastSlider.setPaintTicks(true);
        lastSliderPanel = new JPanel(new GridBagLayout());
        lastSliderPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(lastSlider.getValue()) + " matches"));
        FriendRecord.addToGrid(lastSliderPanel, lastSlider, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

        totalAllPanel = new JPanel(new GridBagLayout());
        totalAllPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs All"));
        totalPlayedLabel = new JLabel("Played:", JLabel.LEFT);
        // The starting "0" and "0.0%" texts are the same ones the update methods write when no
        // match is counted. The same holds for every section below.
        totalPlayedValue = new JLabel("0", JLabel.RIGHT);
        totalWonLabel = new JLabel("Won:", JLabel.LEFT);
        totalWonValue = new JLabel("0", JLabel.RIGHT);
        totalLostLabel = new JLabel("Lost:", JLabel.LEFT);
        totalLostValue = new JLabel("0", JLabel.RIGHT);
        totalWinRateLabel = new JLabel("Win rate:", JLabel.LEFT);
        totalWinRateValue = new JLabel("0.0%", JLabel.RIGHT);

        FriendRecord.addToGrid(totalAllPanel, totalPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(totalAllPanel, totalPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(totalAllPanel, totalWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(totalAllPanel, totalWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(totalAllPanel, totalLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(totalAllPanel, totalLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(totalAllPanel, totalWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(totalAllPanel, totalWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

        totalOpponentPanel = new JPanel(new GridBagLayout());
        totalOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs Opponent"));
        opponentPlayedLabel = new JLabel("Played:", JLabel.LEFT);
        opponentPlayedValue = new JLabel("0", JLabel.RIGHT);
        opponentWonLabel = new JLabel("Won:", JLabel.LEFT);
        opponentWonValue = new JLabel("0", JLabel.RIGHT);
        opponentLostLabel = new JLabel("Lost:", JLabel.LEFT);
        opponentLostValue = new JLabel("0", JLabel.RIGHT);
        opponentWinRateLabel = new JLabel("Win rate:", JLabel.LEFT);
        opponentWinRateValue = new JLabel("0.0%", JLabel.RIGHT);

        FriendRecord.addToGrid(totalOpponentPanel, opponentPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(totalOpponentPanel, opponentPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(totalOpponentPanel, opponentWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(totalOpponentPanel, opponentWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(totalOpponentPanel, opponentLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(totalOpponentPanel, opponentLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(totalOpponentPanel, opponentWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(totalOpponentPanel, opponentWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

        totalPanel = new JPanel(new GridBagLayout());
        totalPanel.setPreferredSize(new Dimension(150, 220));
        totalPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Total"));

        FriendRecord.addToGrid(totalPanel, totalAllPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(totalPanel, totalOpponentPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 0, 0, 0);

        lengthAllPanel = new JPanel(new GridBagLayout());
        lengthAllPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs All"));
        lengthPlayedLabel = new JLabel("Played:", JLabel.LEFT);
        lengthPlayedValue = new JLabel("0", JLabel.RIGHT);
        lengthWonLabel = new JLabel("Won:", JLabel.LEFT);
        lengthWonValue = new JLabel("0", JLabel.RIGHT);
        lengthLostLabel = new JLabel("Lost:", JLabel.LEFT);
        lengthLostValue = new JLabel("0", JLabel.RIGHT);
        lengthWinRateLabel = new JLabel("Win rate:", JLabel.LEFT);
        lengthWinRateValue = new JLabel("0.0%", JLabel.RIGHT);

        FriendRecord.addToGrid(lengthAllPanel, lengthPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lengthAllPanel, lengthPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lengthAllPanel, lengthWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lengthAllPanel, lengthWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lengthAllPanel, lengthLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lengthAllPanel, lengthLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lengthAllPanel, lengthWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lengthAllPanel, lengthWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);

        lengthOpponentPanel = new JPanel(new GridBagLayout());
        lengthOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs Opponent"));
        lengthOpponentPlayedLabel = new JLabel("Played:", JLabel.LEFT);
        lengthOpponentPlayedValue = new JLabel("0", JLabel.RIGHT);
        lengthOpponentWonLabel = new JLabel("Won:", JLabel.LEFT);
        lengthOpponentWonValue = new JLabel("0", JLabel.RIGHT);
        lengthOpponentLostLabel = new JLabel("Lost:", JLabel.LEFT);
        lengthOpponentLostValue = new JLabel("0", JLabel.RIGHT);
        lengthOpponentWinRateLabel = new JLabel("Win rate:", JLabel.LEFT);
        lengthOpponentWinRateValue = new JLabel("0.0%", JLabel.RIGHT);

        FriendRecord.addToGrid(lengthOpponentPanel, lengthOpponentPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lengthOpponentPanel, lengthOpponentPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lengthOpponentPanel, lengthOpponentWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lengthOpponentPanel, lengthOpponentWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lengthOpponentPanel, lengthOpponentLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lengthOpponentPanel, lengthOpponentLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lengthOpponentPanel, lengthOpponentWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lengthOpponentPanel, lengthOpponentWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);

        lengthSectionPanel = new JPanel(new GridBagLayout());
        lengthSectionPanel.setPreferredSize(new Dimension(150, 220));
        // Titled from the slider's starting value of 0. updateLength retitles it with the length
        // actually used.
        lengthSectionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Length 0"));

        FriendRecord.addToGrid(lengthSectionPanel, lengthAllPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lengthSectionPanel, lengthOpponentPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 0, 0, 0);

        lastAllPanel = new JPanel(new GridBagLayout());
        lastAllPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs All"));
        lastPlayedLabel = new JLabel("Played:", JLabel.LEFT);
        lastPlayedValue = new JLabel("0", JLabel.RIGHT);
        lastWonLabel = new JLabel("Won:", JLabel.LEFT);
        lastWonValue = new JLabel("0", JLabel.RIGHT);
        lastLostLabel = new JLabel("Lost:", JLabel.LEFT);
        lastLostValue = new JLabel("0", JLabel.RIGHT);
        lastWinRateLabel = new JLabel("Win rate:", JLabel.LEFT);
        lastWinRateValue = new JLabel("0.0%", JLabel.RIGHT);

        FriendRecord.addToGrid(lastAllPanel, lastPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastAllPanel, lastPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastAllPanel, lastWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastAllPanel, lastWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastAllPanel, lastLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastAllPanel, lastLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastAllPanel, lastWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastAllPanel, lastWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

        lastOpponentPanel = new JPanel(new GridBagLayout());
        lastOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs Opponent"));
        lastOpponentPlayedLabel = new JLabel("Played:", JLabel.LEFT);
        lastOpponentPlayedValue = new JLabel("0", JLabel.RIGHT);
        lastOpponentWonLabel = new JLabel("Won:", JLabel.LEFT);
        lastOpponentWonValue = new JLabel("0", JLabel.RIGHT);
        lastOpponentLostLabel = new JLabel("Lost:", JLabel.LEFT);
        lastOpponentLostValue = new JLabel("0", JLabel.RIGHT);
        lastOpponentWinRateLabel = new JLabel("Win rate:", JLabel.LEFT);
        lastOpponentWinRateValue = new JLabel("0.0%", JLabel.RIGHT);

        FriendRecord.addToGrid(lastOpponentPanel, lastOpponentPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastOpponentPanel, lastOpponentPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastOpponentPanel, lastOpponentWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastOpponentPanel, lastOpponentWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastOpponentPanel, lastOpponentLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastOpponentPanel, lastOpponentLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastOpponentPanel, lastOpponentWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastOpponentPanel, lastOpponentWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

        lastSectionPanel = new JPanel(new GridBagLayout());
        lastSectionPanel.setPreferredSize(new Dimension(150, 220));
        // Titled from the last slider's current value so the heading matches the first
        // updateLastMatches call.
        lastSectionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(lastSlider.getValue())));

        FriendRecord.addToGrid(lastSectionPanel, lastAllPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastSectionPanel, lastOpponentPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 0, 0, 0);

        lastLengthAllPanel = new JPanel(new GridBagLayout());
        lastLengthAllPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs All"));
        lastLengthPlayedLabel = new JLabel("Played:", JLabel.LEFT);
        lastLengthPlayedValue = new JLabel("0", JLabel.RIGHT);
        lastLengthWonLabel = new JLabel("Won:", JLabel.LEFT);
        lastLengthWonValue = new JLabel("0", JLabel.RIGHT);
        lastLengthLostLabel = new JLabel("Lost:", JLabel.LEFT);
        lastLengthLostValue = new JLabel("0", JLabel.RIGHT);
        lastLengthWinRateLabel = new JLabel("Win rate:", JLabel.LEFT);
        lastLengthWinRateValue = new JLabel("0.0%", JLabel.RIGHT);

        FriendRecord.addToGrid(lastLengthAllPanel, lastLengthPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastLengthAllPanel, lastLengthPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastLengthAllPanel, lastLengthWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastLengthAllPanel, lastLengthWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastLengthAllPanel, lastLengthLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastLengthAllPanel, lastLengthLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastLengthAllPanel, lastLengthWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastLengthAllPanel, lastLengthWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);

        lastLengthOpponentPanel = new JPanel(new GridBagLayout());
        lastLengthOpponentPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "vs Opponent"));
        lastLengthOpponentPlayedLabel = new JLabel("Played:", JLabel.LEFT);
        lastLengthOpponentPlayedValue = new JLabel("0", JLabel.RIGHT);
        lastLengthOpponentWonLabel = new JLabel("Won:", JLabel.LEFT);
        lastLengthOpponentWonValue = new JLabel("0", JLabel.RIGHT);
        lastLengthOpponentLostLabel = new JLabel("Lost:", JLabel.LEFT);
        lastLengthOpponentLostValue = new JLabel("0", JLabel.RIGHT);
        lastLengthOpponentWinRateLabel = new JLabel("Win rate:", JLabel.LEFT);
        lastLengthOpponentWinRateValue = new JLabel("0.0%", JLabel.RIGHT);

        FriendRecord.addToGrid(lastLengthOpponentPanel, lastLengthOpponentPlayedLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastLengthOpponentPanel, lastLengthOpponentPlayedValue, 1, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastLengthOpponentPanel, lastLengthOpponentWonLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastLengthOpponentPanel, lastLengthOpponentWonValue, 1, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastLengthOpponentPanel, lastLengthOpponentLostLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastLengthOpponentPanel, lastLengthOpponentLostValue, 1, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastLengthOpponentPanel, lastLengthOpponentWinRateLabel, 0, 3, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
        FriendRecord.addToGrid(lastLengthOpponentPanel, lastLengthOpponentWinRateValue, 1, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);

        lastLengthSectionPanel = new JPanel(new GridBagLayout());
        lastLengthSectionPanel.setPreferredSize(new Dimension(150, 220));
        // Combines both slider values. updateLengthLast later rewrites this border with the values
        // it is given.
        lastLengthSectionPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Last " + String.valueOf(lastSlider.getValue()) + " Length " + String.valueOf(lengthSlider.getValue())));

        FriendRecord.addToGrid(lastLengthSectionPanel, lastLengthAllPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 0, 0, 0);
        FriendRecord.addToGrid(lastLengthSectionPanel, lastLengthOpponentPanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 0.0, 0, 0, 0, 0);

        // Short local names for the constraint constants used in the final placement calls.
        int nw = GridBagConstraints.NORTHWEST;

        int bo = GridBagConstraints.BOTH;
        int hor = GridBagConstraints.HORIZONTAL;

        FriendRecord.addToGrid(matchesPanel, opponentsPanel, 0, 0, 1, 1, bo, nw, 1, 1, 0, 0, 0, 5);
        FriendRecord.addToGrid(matchesPanel, lengthPanel, 0, 1, 1, 1, hor, nw, 1, 0, 0, 0, 0, 5);
        FriendRecord.addToGrid(matchesPanel, resultsPanel, 0, 2, 1, 1, hor, nw, 1, 0, 0, 0, 0, 5);
        FriendRecord.addToGrid(matchesPanel, totalPanel, 1, 0, 1, 2, bo, nw, 1, 1, 0, 0, 0, 5);
        FriendRecord.addToGrid(matchesPanel, lengthSectionPanel, 2, 0, 1, 2, bo, nw, 1, 1, 0, 0, 0, 5);
        FriendRecord.addToGrid(matchesPanel, lengthSliderPanel, 1, 2, 2, 1, hor, nw, 1, 0, 0, 0, 0, 5);
        FriendRecord.addToGrid(matchesPanel, lastSectionPanel, 3, 0, 1, 2, bo, nw, 1, 1, 0, 0, 0, 5);
        FriendRecord.addToGrid(matchesPanel, lastLengthSectionPanel, 4, 0, 1, 2, bo, nw, 1, 1, 0, 0, 0, 0);
        FriendRecord.addToGrid(matchesPanel, lastSliderPanel, 3, 2, 2, 1, hor, nw, 1, 0, 0, 0, 0, 0);

        // Listeners are attached only after every label and panel exists, so no event can reach a
        // handler that would write into a null field.
        opponentList.addListSelectionListener(this);
        lengthCombo.addItemListener(this);
        lastSlider.addChangeListener(this);
        lengthSlider.addChangeListener(this);
    }
}
