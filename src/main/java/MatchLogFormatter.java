/*
 * Reads records line by line and splits each into a numeric code, a name and an info field. One
 * switch then updates state shared across records: the game and move counters, both scores, the
 * doubling value, the two player names and a buffer holding the half-built row. Finished rows
 * collect in the lines list and are written out with CRLF endings only after input ends. Codes 13
 * and 14 set the own name and the scores that later game headers print, and code 6 opens a game.
 * Most other codes act only while inMatch is set.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Turns a log of "code:name:info" records into a text transcript, with player 1 on the left and
 * player 2 from column 33. lastCode and lastName hold the code and name of the last record
 * acted on.
 */
public final class MatchLogFormatter extends PlayerDefaults {
    /**
     * Output rows in order. Code 8 clears this list, and so does code 10 during a match; code 9
     * inserts a heading at index 0; the list is emptied again after writing.
     */
    private List lines;
    /**
     * doublingValue starts at 1 for each game and doubles on each code 2 record, so the rows show
     * 2, then 4. ownScore and otherScore come from code 14 records and are printed in the next
     * game header.
     */
    private int ownScore = 0, otherScore = 0, doublingValue = 1, gameNumber = 0,
    moveNumber = 0;
    /**
     * Half-built row: a player 1 record starts it and pads it to width 33, and the matching player
     * 2 record completes it and moves it into lines.
     */
    private StringBuffer currentLine = new StringBuffer();
    /**
     * Set by code 13; compared with names in code 6 and code 14 records to decide who is player 1
     * and which score is the own one.
     */
    private String ownName = "";
    private boolean inMatch = false;

    public MatchLogFormatter() {
        lines = new ArrayList();
    }

    public final void formatLog(InputStream inStream, OutputStream outStream) throws IOException {
        BufferedReader inReader;
        String curLine = "";
        try {
        inReader = new BufferedReader(new InputStreamReader(inStream));

        // The first line is read and discarded, so records start on the second line.
        inReader.readLine();

        boolean end = false;
        // Reading stops at the first empty line or at end of stream.
        while (!end) {
            if ((curLine = inReader.readLine()) == null
                || curLine.length() <= 0) {
                end = true;
            } else {
                // StringTokenizer drops empty fields, so "0::6 5" yields name "6 5" and no info,
                // and an info field containing ':' is cut at that colon.
                StringTokenizer tokens = new StringTokenizer(curLine, ":",
                    false);
                int code = 0;
                String recordName;

                try {
                    // A missing or non-numeric code becomes 10, which during a match discards
                    // everything collected so far.
                    code = (tokens.hasMoreTokens()) 
                        ? Integer.parseInt(tokens.nextToken())
                        : 10; 
                } catch (NumberFormatException e) {
                    code = 10; 
                }

                recordName = tokens.hasMoreTokens() 
                    ? tokens.nextToken() : " ";

                // A name of "?" takes the name of the previous processed record, so such a record
                // with an unchanged code counts as a repeat below.
                String otherName = (recordName.equals("?")) 
                    ? lastName : recordName;

                String moveInfo = tokens.hasMoreTokens() ? tokens.nextToken()
                    : " ";

                // Repeats are dropped without touching any state; for example, two consecutive
                // "0:ann:..." records add only one label.
                if ((lastCode == code)
                    && (lastName.equals(otherName))) { // skip this line
                } else {
                    switch (code) {
                    // Code 0 turns the info into a label via playerLabel, for example "6 5" into
                    // "65:". Player 1 starts a new numbered row, and anyone else appends to the
                    // current one.
                    case 0:
                        if (inMatch) {
                            if (otherName.equals(player1Name)) {
                                currentLine = new StringBuffer(nextMoveNumber());
                                currentLine.append(' ');
                                currentLine.append(playerLabel(moveInfo));
                                currentLine.append(' ');
                            } else {
                                currentLine.append(playerLabel(moveInfo));
                                currentLine.append(' ');
                            }
                        }

                        break;
                    case 1:
                    case 15:
                        if (inMatch) {
                            if (otherName.equals(player1Name)) {
                                currentLine.append(formatPoints(moveInfo));
                                // Pads player 1's half to width 33 so player 2's part lines up;
                                // for example, a 20-character row gets 13 spaces.
                                currentLine.append(padToColumn(currentLine.length()));
                            } else {
                                currentLine.append(formatPoints(moveInfo));
                                lines.add(currentLine.toString());
                                currentLine = new StringBuffer();
                            }
                        }

                        break;

                    case 6:
                        // Player 1 is the record's name when it equals ownName, otherwise the info
                        // field; the header then shows player 1 with ownScore and player 2 with
                        // otherScore.
                        inMatch = true;
                        moveNumber = 0;
                        gameNumber++;
                        doublingValue = 1;
                        player1Name = (otherName.equals(ownName)) ? otherName
                            : moveInfo;
                        player2Name = (otherName.equals(ownName)) ? moveInfo
                            : otherName;

                        lines.add("");
                        lines.add(" Game " + gameNumber);

                        currentLine = new StringBuffer(32);
                        currentLine.append(player1Name);
                        currentLine.append(" : ");
                        currentLine.append(ownScore);
                        // Padding to length+1 ends the header at width 32, one short of the move
                        // rows. For example, "ann : 0" (7 characters) gets 25 spaces, so player
                        // 2's name starts at index 32.
                        currentLine.append(padToColumn(currentLine.length()
                            + 1));
                        currentLine.append(player2Name);
                        currentLine.append(" : ");
                        currentLine.append(otherScore);
                        lines.add(currentLine.toString());

                        break;

                    case 2:
                        if (inMatch) {
                            doublingValue <<= 1;

                            if (otherName.equals(player1Name)) {
                                currentLine = new StringBuffer(nextMoveNumber());
                                currentLine.append("  Doubles => ");
                                currentLine.append(doublingValue);
                                currentLine.append(padToColumn(currentLine.length()));
                            } else {
                                currentLine.append(" Doubles => ");
                                currentLine.append(doublingValue);
                                lines.add(currentLine.toString());
                                currentLine = new StringBuffer();
                            }
                        }

                        break;

                    case 4:
                        if (inMatch) {
                            if (otherName.equals(player1Name)) {
                                currentLine = new StringBuffer(nextMoveNumber());
                                currentLine.append("  Takes");
                                currentLine.append(padToColumn(currentLine.length()));
                            } else {
                                currentLine.append(" Takes");
                                lines.add(currentLine.toString());
                                currentLine = new StringBuffer();
                            }
                        }

                        break;

                    case 5:
                        if (inMatch) {
                            if (otherName.equals(player1Name)) {
                                currentLine = new StringBuffer(nextMoveNumber());
                                currentLine.append("  Drops");
                            } else {
                                currentLine.append(" Drops");
                                lines.add(currentLine.toString());
                                currentLine = new StringBuffer();
                            }
                        }

                        break;

                    case 11:
                        if (inMatch) {
                            if (otherName.equals(player1Name)) {
                                currentLine = new StringBuffer(nextMoveNumber());
                                currentLine.append(' ');
                                currentLine.append(playerLabel(moveInfo));
                                currentLine.append(' ');
                            } else {
                                // For player 2, a fresh numbered row is started and padded, so the
                                // label lands in the right half.
                                currentLine = new StringBuffer(nextMoveNumber());
                                currentLine.append(padToColumn(currentLine.length()));
                                currentLine.append(playerLabel(moveInfo));
                                currentLine.append(' ');
                            }
                        }

                        break;

                    case 7:
                        if (inMatch) {
                            // A pending row is flushed first when the previous record came from
                            // player 2 or the winner is player 1, so the win line stands alone;
                            // player 2's win is padded into the right half.
                            if ((lastName.equals(player2Name))
                                || (otherName.equals(player1Name))) {
                                if (currentLine.length() > 0) {
                                    lines.add(currentLine.toString());
                                    currentLine = new StringBuffer();
                                }
                            }

                            if (otherName.equals(player2Name)) {
                                currentLine.append(padToColumn(currentLine.length()));
                            }

                            currentLine.append(" Wins ");
                            currentLine.append(moveInfo);
                            currentLine.append(moveInfo.equals("1") ? " point"
                                : " points");
                            // currentLine is not reset here, because a following code 9 appends "
                            // and the match" to it and overwrites this same last row.
                            lines.add(currentLine.toString());
                        }

                        break;

                    case 13:
                        ownName = otherName;

                        break;

                    case 14:
                        try {
                            StringTokenizer score;
                            // Both fields are "name-score" pairs; for example, ownName "ann" with
                            // fields "bob-3" and "ann-5" sets otherScore 3 and ownScore 5. A
                            // malformed pair is reported, and the rest of the record is skipped.
                            score = new StringTokenizer(otherName, "-", false);

                            if (score.nextToken().equals(ownName)) {
                                ownScore = Integer.parseInt(score.nextToken());
                            } else {
                                otherScore = Integer.parseInt(score.nextToken());
                            }

                            score = new StringTokenizer(moveInfo, "-", false);

                            if (score.nextToken().equals(ownName)) {
                                ownScore = Integer.parseInt(score.nextToken());
                            } else {
                                otherScore = Integer.parseInt(score.nextToken());
                            }
                        } catch (NumberFormatException e) {
                            System.out.println("Error in score: " 
                                + e.getMessage());
                        } catch (NoSuchElementException e) {
                            System.out.println("Error in score: " + otherName + " "
                                + moveInfo);
                        }

                        break;

                    case 8:
                        // Code 8 resets the scores, the game number and the collected rows, but
                        // leaves inMatch, moveNumber and the player names as they were.
                        gameNumber = 0;
                        ownScore = 0;
                        otherScore = 0;
                        lines.clear();

                        break;

                    case 9:
                        if (inMatch) {
                            currentLine.append(" and the match");
                            // Replaces the last row, so " Wins 3 points" becomes " Wins 3 points
                            // and the match", then puts a heading such as " 5 point match" at the
                            // top.
                            lines.set((lines.size() > 0) ? lines.size() - 1
                                : 0, currentLine.toString());
                            lines.add(0, " " + moveInfo + " point match");
                            inMatch = false;
                            ownScore = 0;
                            otherScore = 0;
                            currentLine = new StringBuffer();
                            gameNumber = 0;
                        }

                        break;

                    case 10:
                        if (inMatch) {
                            currentLine = new StringBuffer();
                            gameNumber = 0;
                            moveNumber = 0;
                            ownScore = 0;
                            otherScore = 0;
                            lines.clear();
                            inMatch = false;
                        }

                        break;
                    } // end of switch

                    // Reached for every non-repeated record, including codes with no case, so
                    // unknown codes still update repeat detection.
                    lastCode = code;
                    lastName = otherName;
                }
            }
        }

        // Rows are written only after reading ends, each followed by CRLF; closing the writer also
        // closes outStream.
        BufferedWriter outStrmWriter = new BufferedWriter(new OutputStreamWriter(outStream));
        int n = 0, nt;
        for (nt = lines.size(); n < nt;) {
            outStrmWriter.write((String)lines.get(n++) + "\r\n");
        }
        
        outStrmWriter.flush();
        outStrmWriter.close();
        // Clearing lines lets the same instance format another log, while ownName, inMatch, the
        // scores and the player names carry over to that call.
        lines.clear();
        
        inReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed on every path, also when a record makes formatting throw.
            try {
                inStream.close();
            } finally {
                outStream.close();
            }
        }
    }

    /**
     * Joins the first two space-separated tokens and adds ':', so "6 5" gives "65:". Fewer than
     * two tokens throws NoSuchElementException, which is not caught here.
     */
    private static final String playerLabel(String moveInfo) {
        StringTokenizer m = new StringTokenizer(moveInfo, " ", false);

        return m.nextToken() + m.nextToken() + ':';
    }

    /**
     * Rewrites moves such as "24-18 13-11" as "24/18 13/11", reading "bar" or "b" as 25 and "off"
     * or "o" as 0. When the start is below the end or more than 6 above it, both points become 25
     * - x, keeping 25 and 0: "1-7" gives "24/18" and "bar-3" gives "25/22". On bad input the error
     * is printed and the moves converted so far are returned.
     */
    private static final String formatPoints(String moveInfo) {

        StringBuffer buf = new StringBuffer();

        try {
            StringTokenizer moveString = new StringTokenizer(moveInfo, " ", 
                false);
            String slw;

            while (moveString.hasMoreTokens()) {
                StringTokenizer pointString = new StringTokenizer(moveString
                        .nextToken(), "-", false);

                int s = Integer.parseInt((slw = pointString.nextToken()).equals(
                    "bar") || slw.equals("b") ? "25" : slw), 
                    e = Integer.parseInt((slw = pointString.nextToken()).equals(
                        "off") || slw.equals("o") ? "0" : slw);

                if (s < e || ((s - e) > 6)) {
                    s = (s == 25) ? 25 : 25 - s;
                    e = (e == 0) ? 0 : 25 - e;
                }

                buf.append(' ');
                buf.append(s);
                buf.append('/');
                buf.append(e);
            }
        } catch (NumberFormatException e) {
            System.out.println(e.getMessage() + "  " + moveInfo);
        } catch (NoSuchElementException e) {
            System.out.println("no such elem " + moveInfo + e.getMessage());
        }

        return buf.toString().trim();
    }

    /**
     * Returns 33 - curPos spaces, or an empty string once curPos reaches 33, so appending it
     * brings a row of length curPos to 33.
     */
    private static final String padToColumn(int curPos) {
        StringBuffer pad = new StringBuffer(33);
        int n = curPos;

        while (n < 33) {
            pad.append(' ');
            n++;
        }

        return pad.toString();
    }

    /**
     * Increments moveNumber and right-aligns it to three characters: 7 gives "  7)", 42 gives "
     * 42)" and 123 gives "123)".
     */
    private String nextMoveNumber() {
        String mn = ++moveNumber > 99 ? moveNumber + ""
                                      : (moveNumber > 9) ? (" " + moveNumber)
                                                         : ("  " + moveNumber);

        return mn + ")";
    }
}
