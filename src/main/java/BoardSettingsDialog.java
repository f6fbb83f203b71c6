/*
 * Builds and runs a modal dialog for choosing the board. The user picks either the vector board or
 * one of the image boards found as subdirectories of "boards" in the resource root, and also sets
 * mirroring and checker/dice translucency. The constructor lays out every panel, fills the sorted
 * board list and shows the choice stored in the ClientConfig. It then blocks in setVisible(true)
 * until Ok or Cancel hides the dialog. Selecting a list entry or toggling the Vector box calls
 * showBoard, which fills the creator, size and thumbnail labels, and the config is written back
 * only in the Ok branch of actionPerformed.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class BoardSettingsDialog extends JDialog implements ActionListener, ListSelectionListener {

    /**
     * Seeds every control in the constructor, is written back on Ok, and is the same object handed
     * to ColourDialog.
     */
    private ClientConfig settings;

    private JPanel detailsPanel;
    private JPanel informationPanel;
    private JPanel contentPanel;
    private JPanel boardsPanel;
    private JPanel thumbnailPanel;
    private JPanel vectorPanel;
    private JPanel buttonPanel;
    private JPanel viewPanel;
    private JPanel translucencyPanel;

    private JScrollPane boardScroll;
    private JList boardList;

    private JCheckBox mirroredBox;
    private JCheckBox vectorBox;

    private JSlider translucencySlider;

    private JButton coloursButton;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Holds the last image showBoard loaded and is replaced on every call.
     */
    private ImageIcon thumbnail;

    /**
     * Directory names from loadBoardNames, sorted in the constructor; the JList shows them in this
     * order and the saved board is looked up in it.
     */
    private List boardNames;

    private JLabel creatorLabel;
    private JLabel creatorValue;
    private JLabel sizeLabel;
    private JLabel sizeValue;
    private JLabel thumbnailLabel;

    private Frame owner;

    /**
     * Ok sets this true and Cancel sets it false; closing the window any other way leaves it
     * false. Callers can read it once the constructor returns, because the modal setVisible(true)
     * blocks until the dialog is hidden.
     */
    public boolean accepted = false;

    public BoardSettingsDialog(Frame frame, ClientConfig config) {
        super(frame, "Board settings", true);
        owner = frame;
        settings = config;
        mirroredBox = new JCheckBox("Mirrored", settings.mirrored);
        mirroredBox.setRequestFocusEnabled(false);
        viewPanel = new JPanel();
        viewPanel.add(mirroredBox);
        viewPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "View"));
        coloursButton = new JButton("Colours/Textures...");
        coloursButton.addActionListener(this);
        coloursButton.setRequestFocusEnabled(false);
        okButton = new JButton("Ok");
        okButton.addActionListener(this);
        cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(this);
        vectorPanel = new JPanel();
        vectorPanel.add(coloursButton);
        vectorPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Vector board"));
        // The slider runs from 100 to 255 and starts at the stored translucency; Ok writes its
        // position back.
        translucencySlider = new JSlider(100, 255, settings.translucency);
        translucencySlider.setRequestFocusEnabled(false);
        translucencyPanel = new JPanel();
        translucencyPanel.add(translucencySlider);
        translucencyPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Translucency (checkers/dice)"));
        buttonPanel = new JPanel(new GridLayout(1, 2, 5, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        creatorLabel = new JLabel("Creator:");
        sizeLabel = new JLabel("Size:");
        creatorValue = new JLabel();
        sizeValue = new JLabel();
        detailsPanel = new JPanel(new GridBagLayout());
        FriendRecord.addToGrid(detailsPanel, creatorLabel, 0, 0, 1, 1, 0, 17, 0.0D, 0.0D, 0, 0, 0, 5);
        FriendRecord.addToGrid(detailsPanel, creatorValue, 1, 0, 1, 1, 2, 17, 1.0D, 0.0D, 0, 0, 0, 0);
        FriendRecord.addToGrid(detailsPanel, sizeLabel, 0, 1, 1, 1, 0, 17, 0.0D, 0.0D, 0, 0, 0, 5);
        FriendRecord.addToGrid(detailsPanel, sizeValue, 1, 1, 1, 1, 2, 17, 1.0D, 0.0D, 0, 0, 0, 0);
        thumbnailPanel = new JPanel();
        thumbnailLabel = new JLabel();
        thumbnailPanel.add(thumbnailLabel);
        informationPanel = new JPanel(new GridBagLayout());
        informationPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Information"));
        FriendRecord.addToGrid(informationPanel, detailsPanel, 0, 0, 1, 1, 2, 18, 1.0D, 0.0D, 0, 0, 0, 0);
        FriendRecord.addToGrid(informationPanel, thumbnailPanel, 0, 1, 1, 1, 1, 17, 1.0D, 1.0D, 0, 0, 0, 0);
        // The names are sorted before the JList is built so the boards appear alphabetically.
        boardNames = loadBoardNames();
        Collections.sort(boardNames);
        boardList = new JList(boardNames.toArray());
        boardList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        boardList.setFixedCellWidth(100);
        boardList.setPreferredSize(new Dimension(120, 100));
        boardList.addListSelectionListener(this);
        boardScroll = new JScrollPane(boardList);
        vectorBox = new JCheckBox("Vector", false);
        vectorBox.addActionListener(this);
        vectorBox.setRequestFocusEnabled(false);
        boardsPanel = new JPanel(new GridBagLayout());
        boardsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Boards"));
        FriendRecord.addToGrid(boardsPanel, vectorBox, 0, 0, 1, 1, 0, 18, 0.0D, 0.0D, 0, 0, 0, 0);
        FriendRecord.addToGrid(boardsPanel, boardScroll, 0, 1, 1, 1, 1, 18, 1.0D, 1.0D, 0, 0, 0, 0);
        contentPanel = new JPanel(new GridBagLayout());
        FriendRecord.addToGrid(contentPanel, boardsPanel, 0, 0, 1, 1, 1, 18, 1.0D, 1.0D, 0, 0, 0, 0);
        FriendRecord.addToGrid(contentPanel, informationPanel, 1, 0, 1, 1, 3, 18, 0.0D, 1.0D, 0, 0, 0, 0);
        FriendRecord.addToGrid(contentPanel, viewPanel, 0, 1, 1, 1, 0, 18, 0.0D, 0.0D, 0, 0, 0, 0);
        FriendRecord.addToGrid(contentPanel, vectorPanel, 1, 1, 1, 1, 0, 12, 0.0D, 0.0D, 0, 0, 0, 0);
        FriendRecord.addToGrid(contentPanel, translucencyPanel, 0, 2, 2, 1, 2, 18, 1.0D, 0.0D, 0, 0, 0, 0);
        FriendRecord.addToGrid(contentPanel, buttonPanel, 0, 3, 3, 1, 0, 10, 0.0D, 0.0D, 5, 5, 5, 5);
        getContentPane().add(contentPanel);
        pack();
        // Selecting the saved board also scrolls to it and fires valueChanged, which calls
        // showBoard(1) and unchecks Vector. The boardType block below must therefore run
        // afterwards to bring the checkbox, list and colours button back in line with the saved
        // type. If the saved name is no longer listed, nothing is selected.
        if (boardNames.contains(settings.selectedBoard)) {
            boardList.setSelectedValue(settings.selectedBoard, true);
        }
        // Type 0 is the vector board, so the list is disabled and the colours button enabled; any
        // other type is an image board with the opposite state.
        if (settings.boardType == 0) {
            boardList.setEnabled(false);
            vectorBox.setSelected(true);
            coloursButton.setEnabled(true);
        } else {
            boardList.setEnabled(true);
            vectorBox.setSelected(false);
            coloursButton.setEnabled(false);
        }
        showBoard(settings.boardType);
        // Centres the dialog over the owner using the sizes pack produced; for example, an owner
        // at x 100 with width 800 and a dialog 400 wide give x = 100 + 400 - 200 = 300, and y is
        // worked out the same way.
        setLocation(((owner.getLocation().x + (owner.getSize().width / 2)) - (getSize().width / 2)), ((owner.getLocation().y + (owner.getSize().height / 2)) - (getSize().height / 2)));
        setVisible(true);
    }

    /**
     * Returns the name of each "boards" entry accepted by BoardDirFilter, in listing order; an
     * IOException yields an empty list, so the dialog still opens with no boards listed.
     */
    private static List loadBoardNames() {
        try {
            GameFile boardsDir = ResourceRegistry.getRoot().getChild("boards");
            GameFile dirs[] = boardsDir.listEntries(new BoardDirFilter());
            List names = new ArrayList(dirs.length);
            for (int index = 0; index < dirs.length; index++) {
                names.add(dirs[index].getName());
            }

            return names;
        } catch (IOException _ex) {
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Fills the Information panel for type 0 (vector) or 1 (the board selected in the list).
     * boardName picks the "boards/<name>" directory that the thumbnail is read from after the
     * switch.
     */
    private void showBoard(int type) {
        GameFile root = ResourceRegistry.getRoot();
        String boardName = "";
        switch (type) {
            // The vector board's details are fixed text, and its thumbnail comes from
            // "boards/vector/thumbnail.gif".
            case 0:
                boardName = "vector";
                creatorValue.setText("Alex Marlow");
                sizeValue.setText("Variable");
                break;
            case 1:
                boardName = (String) boardList.getSelectedValue();
                try {
                    GameFile images[];
                    GameFile boardDir = root.getChild((new StringBuffer()).append("boards/").append(boardName).toString());
                    // The size text comes from the first image that ImageFilter accepts in the
                    // board directory; if there is none, the size label keeps its earlier text.
                    if ((images = boardDir.listEntries(new ImageFilter())).length > 0) {
                        thumbnail = new ImageIcon(images[0].imageSource());
                        sizeValue.setText((new StringBuffer()).append(thumbnail.getIconWidth()).append(" x ").append(thumbnail.getIconHeight()).toString());
                    }
                } catch (IOException _ex) {
                    thumbnail = null;
                }
                try {
                    // The creator is the first line of information.metrics, and the reader is
                    // closed in finally even when readLine throws; any open or read failure shows
                    // "?".
                    GameFile metricsFile = root.getChild((new StringBuffer()).append("boards/").append(boardName).append('/').append("information.metrics").toString());
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(metricsFile.openStream()));
                    try {
                        creatorValue.setText(bufferedreader.readLine());
                    } finally {
                        bufferedreader.close();
                    }
                } catch (IOException _ex) {
                    creatorValue.setText("?");
                }
                break;
        }
        // Runs for both types. If thumbnail.gif cannot be opened, the label shows no icon.
        try {
            GameFile thumbnailFile = root.getChild((new StringBuffer()).append("boards/").append(boardName).append('/').append("thumbnail.gif").toString());
            // The thumbnail.gif image replaces the one the size was measured from, so the
            // thumbnail field ends up holding the picture that is shown.
            thumbnail = new ImageIcon(thumbnailFile.imageSource());
            thumbnailLabel.setIcon(thumbnail);
            thumbnailLabel.repaint();
        } catch (IOException _ex) {
            thumbnailLabel.setIcon(null);
        }
    }

    /**
     * Reacts only to a real selection and ignores index -1, when the selection is cleared. A
     * chosen board switches the dialog to image mode: its details are shown, Vector is unchecked
     * and the colours button is disabled.
     */
    public final void valueChanged(ListSelectionEvent event) {
        if (event.getSource().equals(boardList) && boardList.getSelectedIndex() >= 0) {
            showBoard(1);
            vectorBox.setSelected(false);
            coloursButton.setEnabled(false);
        }
    }

    /**
     * Toggling Vector enables the colours button and the list in opposite ways, then shows the
     * vector board (0) or the selected board (1).
     */
    public final void actionPerformed(ActionEvent event) {
        if (event.getSource().equals(vectorBox)) {
            coloursButton.setEnabled(vectorBox.isSelected());
            boardList.setEnabled(!vectorBox.isSelected());
            showBoard(vectorBox.isSelected() ? 0 : 1);
        } else if (event.getSource().equals(coloursButton)) {
            new ColourDialog(owner, settings);
        } else if (event.getSource().equals(okButton)) {
            // The dialog is hidden first, but the config writes below still run in this handler
            // before the constructor's modal wait returns, so the caller sees the new values.
            accepted = true;
            setVisible(false);
            settings.mirrored = mirroredBox.isSelected();
            // When nothing is selected, the previously stored board name is kept.
            settings.selectedBoard = boardList.getSelectedIndex() >= 0 ? (String) boardList.getSelectedValue() : settings.selectedBoard;
            // A checked Vector box stores type 0 and otherwise 1, the same coding the constructor
            // and showBoard use.
            settings.boardType = vectorBox.isSelected() ? 0 : 1;
            settings.translucency = translucencySlider.getValue();
        } else if (event.getSource().equals(cancelButton)) {
            // Cancel only hides the dialog; this method writes nothing to the config.
            accepted = false;
            setVisible(false);
        }
    }
}
