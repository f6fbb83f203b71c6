import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Modal list of match results for two players, with one row per MatchResult showing "own -
 * opponent" score and the date. The constructor does not show the dialog.
 */
public final class MatchResultsDialog extends JDialog {
    private JScrollPane scrollPane;
    private JTable dataTable;
    private ResultTableModel dataModel;
    
    public MatchResultsDialog(JDialog mainDialog, String player1, String player2, List results) {
        super(mainDialog, "Match Results ", true);

        // create table and table model
        dataTable = new JTable();
        dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        dataTable.setRequestFocusEnabled(false);

        dataModel = new ResultTableModel();

        // Every element of results must be a MatchResult, or the cast fails.
        for (int i = 0; i < results.size(); i++) {
            dataModel.addRow(new Object[] {
                    ((MatchResult) results.get(i)).ownScore
                    + " - " + ((MatchResult) results.get(i)).opponentScore, 
                ((MatchResult) results.get(i)).date
            });
        }

        dataTable.setModel(dataModel);
        sizeColumns();

        scrollPane = new JScrollPane(dataTable);
        scrollPane.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(), player1 + " vs " + player2));
        getContentPane().add(scrollPane);
        
        // The size is set before centring because the position uses getSize.
        this.setSize(180, 250);
        this.setLocation(mainDialog.getLocation().x + mainDialog.getSize().width / 2
            - this.getSize().width / 2, mainDialog.getLocation().y
            + mainDialog.getSize().height / 2 - this.getSize().height / 2);
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    }

    /**
     * The model must supply at least two columns. The first is 70 wide and the second 100, and
     * with AUTO_RESIZE_LAST_COLUMN only the last column absorbs width changes.
     */
    private final void sizeColumns() {
        for (int i = 0; i < 2; i++) {
            TableColumn column = dataTable.getColumnModel().getColumn(i);

            switch (i) {
            case 0:
                column.setPreferredWidth(70);

                break;

            default:
                column.setPreferredWidth(100);
            }
        }
    }
}
