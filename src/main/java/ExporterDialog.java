/*
 * Modal dialog that lists the match logs stored in the resource root's internal directory and lets
 * the user convert or delete the selected ones. The constructor creates the internal and jellyfish
 * directories if they are missing, fills the list from listMatches, lays itself out, centres
 * itself over the owner and shows itself. actionPerformed handles the three buttons: Convert runs
 * each selected log through MatchLogFormatter into jellyfish, Delete removes the files through
 * deleteSelected and reloads the list, and Close disposes the dialog. The list holds bare file
 * names, and the handlers turn them back into paths under internal.
 */
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

public final class ExporterDialog extends JDialog implements ActionListener
{
    private JScrollPane matchScroll;
    private JList       matchList;
    private JPanel      buttonPanel;
    private JButton     convertButton;
    private JButton     deleteButton;
    private JButton     closeButton;
    private JPanel      mainPanel;
    
    /**
     * Kept so the message boxes shown from actionPerformed are parented to the same frame as the
     * dialog.
     */
    private Frame owner;
    
    public ExporterDialog(Frame owner)
    {
        // The true flag makes the dialog modal, so the setVisible(true) call at the end of this
        // constructor returns only after the dialog is disposed.
        super(owner, "JellyFish Exporter", true);
        
        this.owner = owner;
        
        // The internal directory must exist before it is listed, and jellyfish must exist before
        // converted files are written into it. An IOException here is only printed, and
        // construction continues.
        try {
            GameFile jellyfish = ResourceRegistry.getRoot().getChild("jellyfish");
            if (!jellyfish.exists()) jellyfish.getFile().mkdirs();
           
            GameFile internal = ResourceRegistry.getRoot().getChild("internal");
            if (!internal.exists()) internal.getFile().mkdirs();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        
        closeButton = new JButton("Close");
        closeButton.addActionListener(this);
        
        convertButton = new JButton("Convert");
        convertButton.addActionListener(this);

        deleteButton = new JButton("Delete");
        deleteButton.addActionListener(this);
        
        buttonPanel = new JPanel(new GridLayout(1, 3, 5, 0));
        buttonPanel.add(convertButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(closeButton);
        
        matchList = new JList();
        
        try {
            // Only names go into the list, because the handlers rebuild each path as internal/
            // plus the name. If getRoot or getChild throws, the list is set to empty instead.
            List matches = listMatches();
            String matchArray[] = new String[matches.size()];
            for (int i = 0, n = matches.size(); i < n; i++) {
                GameFile f = (GameFile) matches.get(i);
                matchArray[i] = f.getName();
            }
            
            matchList.setListData(matchArray);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            matchList.setListData(new Object[] { });
        }
        
        matchScroll = new JScrollPane(matchList, 
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        matchScroll.setPreferredSize(new Dimension(120, 150));
        matchScroll.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), "Matches"));
        
        mainPanel = new JPanel(new GridBagLayout());
        FriendRecord.addToGrid(mainPanel, matchScroll, 0, 0, 1, 1,
                GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
                1, 1, 0, 0, 0, 0);
        FriendRecord.addToGrid(mainPanel, buttonPanel, 0, 1, 3, 1,
                GridBagConstraints.NONE, GridBagConstraints.CENTER,
                0, 0, 5, 5, 5, 5);
        
        // This must come before setVisible, because on a modal dialog any call placed after
        // setVisible(true) would run only once the dialog has closed.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);  
        getContentPane().add(mainPanel);
        pack();
        // Centres the dialog over the owner. For example, an owner at x 100 with width 800 and a
        // dialog width of 200 gives x = 100 + 400 - 100 = 400, and y is worked out the same way.
        setLocation(
                owner.getLocation().x + (owner.getSize().width / 2)
                        - (getSize().width / 2),
                owner.getLocation().y + (owner.getSize().height / 2)
                        - (getSize().height / 2));
        setVisible(true);
    }
    
    /**
     * Returns the GameFiles in internal that MatchLogFilter accepts, in the order listEntries
     * gives them. If the listing itself fails, the result is an empty list, but an IOException
     * from getRoot or getChild reaches the caller.
     */
    private static List listMatches() throws IOException
    {
        GameFile internal = ResourceRegistry.getRoot().getChild("internal");
        
        GameFile[] matches = null;
        
        try {
            matches = internal.listEntries(new MatchLogFilter());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return Collections.EMPTY_LIST;
        }
        
        List matchList = new ArrayList(matches.length);
        for (int i = 0; i < matches.length; i++) matchList.add(matches[i]);
        return matchList;
    }
    
    /**
     * Deletes each selected name under internal that still exists, then reloads the list from disk
     * so it shows only what remains. A file that delete does not remove appears again in the
     * reloaded list.
     */
    private void deleteSelected() throws IOException
    {
        Object[] games = matchList.getSelectedValues();
        
        GameFile root = ResourceRegistry.getRoot();
        
        for (int i = 0; i < games.length; i++) {
            GameFile gameFile = root.getChild(
                    "internal/" + games[i]);
            if (gameFile.exists()) gameFile.getFile().delete();
        }
        
        List matches = listMatches();
        String matchArray[] = new String[matches.size()];
        for (int i = 0, n = matches.size(); i < n; i++) {
            GameFile f = (GameFile) matches.get(i);
            matchArray[i] = f.getName();
        }
        matchList.setListData(matchArray);
    }
    
    public final void actionPerformed(ActionEvent event)
    {
        if (event.getSource().equals(convertButton)) {
            try {
                Object[] games = matchList.getSelectedValues();
                // An empty selection shows a warning and returns before any file is touched.
                if (games.length == 0) {
                    JOptionPane.showMessageDialog(
                            owner, "Please select match(es) to convert.",
                            "Conversion error", JOptionPane.WARNING_MESSAGE);
                    return;
               }
                
                MatchLogFormatter formatter = new MatchLogFormatter();
                
                // An IOException ends the loop, so logs converted before the failure keep their
                // output files, the remaining logs are skipped, and the error box replaces the
                // success message.
                for (int i = 0; i < games.length; i++) {
                    // The cast holds because the list is only ever filled with String arrays.
                    String fileName = (String) games[i];
                    // Keeps the name up to its last '.', so "game.1.match" reads
                    // internal/game.1.match and writes jellyfish/game.1.mat. A name with no '.'
                    // makes substring throw.
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                   
                    GameFile logFile = ResourceRegistry.getRoot().getChild(
                            "internal/" + fileName + ".match");
                            
                    GameFile outFile = ResourceRegistry.getRoot().getChild(
                            "jellyfish/" + fileName + ".mat");
                   
                    // The input stream is closed in finally even when formatLog throws, while the
                    // output stream is passed to formatLog directly.
                    InputStream logStream = logFile.openStream();
                    try {
                        formatter.formatLog(
                                logStream,
                                outFile.getOutputStream());
                    } finally {
                        logStream.close();
                    }
                }
                
                // For example, one selection gives "Successfully converted 1 match." and three
                // give "Successfully converted 3 matches."
                JOptionPane.showMessageDialog(
                        owner, "Successfully converted " + games.length
                                + (games.length == 1 ? " match" : " matches") + '.',
                        "Conversion", JOptionPane.INFORMATION_MESSAGE);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                JOptionPane.showMessageDialog(
                        owner, "Conversion failed.",
                        "Conversion", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        else if (event.getSource().equals(deleteButton)) {
            try {
                deleteSelected();
           } catch (IOException ioe) {
                ioe.printStackTrace();
                JOptionPane.showMessageDialog(
                        owner, "Deletion failed.", "Deletion",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (event.getSource().equals(closeButton)) {
            dispose();
        }
    }
}
