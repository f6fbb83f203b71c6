/*
 * Keeps a list of colon-separated board strings with a cursor, and writes the entry under the
 * cursor either as a text diagram or as a binary position file. The constructor and reset seed the
 * list from the board field, and rewind moves the cursor to the first entry and copies its board
 * back into that field. export picks a writer by type. Both writers read the same 51 fields into a
 * 52-slot array by position before using any of them, so they depend on a fixed field order.
 */
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class GameRecord 
{
	/**
	 * The starting board string; rewind overwrites it with the first history entry, and reset
	 * seeds the new history from whatever it holds at that time.
	 */
	String board = "";
	/**
	 * Raw list of Object[] pairs: element 0 is a board string, and element 1 is the text "0" in
	 * every entry added here.
	 */
	List history;
	/**
	 * Index into history of the board that export writes; rewind and reset both set it to 0.
	 */
	int cursor;
	
	public GameRecord ()
	{
		board = "board:Player:Opponent:0:0:0:0:-2:0:0:0:0:5:0:3:0:0:0:-5:5:0:0:0:-3:0:-5:0:0:0:0:2:0:0:0:0:0:0:1:0:1:0:-1:1:25:0:0:0:0:0:2:5:0:0";
		
		history = new ArrayList();
		history.add(new Object[]{this.board, "0"});
		cursor = 0;
	}
	
	
	public final void reset()
	{
		history.clear();
		history.add(new Object[]{this.board, "0"});
		cursor = 0;
	}
	
	public final String currentBoard()
	{
		// Throws IndexOutOfBoundsException if cursor is past the end of history; the constructor
		// and reset keep at least one entry, so index 0 is present after either.
		return (String) ((Object[])history.get(this.cursor))[0];
	}
	
	public final void rewind()
	{
		cursor = 0;
		// This must follow the cursor assignment so the field takes the first entry's board, not
		// the one previously under the cursor.
		board = currentBoard();
	}
	
	public final int lastIndex()
	{
		return history.size() - 1;
	}
	
	
	public final void export( final int type, final GameFile out ) throws IOException
	{
		// Type 0 and every type other than 2 give the text diagram; only 2 gives the binary
		// position file.
		switch (type)
		{
			case 0:
				outputText( currentBoard(), out );
				break;
			case 2:
				outputPos( currentBoard(), out );
				break;
			default:
				outputText( currentBoard(), out );
				break;
		}
	}
	
	
	/**
	 * Renders the board as a text diagram; IO failures are printed and thrown.
	 */
	private static void outputText( final String board, final GameFile out ) throws IOException
	{
		DataOutputStream fileOut = null;
		try
		{
			// The stream is opened before any parsing, so a board string that fails to parse still
			// leaves an open output, which the finally block closes.
			fileOut = new DataOutputStream( out.getOutputStream() ); 

			int p, size = 52;
			String[] split = new String[size];
			int[]    check = new int[26];
			// Colons are delimiters and are not returned, and an empty field between two colons is
			// skipped rather than read as empty, which shifts every later index.
			StringTokenizer tokens = new StringTokenizer( board, ":", false );

			// Too few fields make nextToken throw NoSuchElementException, and a non-numeric count
			// throws NumberFormatException; neither is an IOException, so both bypass the catch.
			tokens.nextToken();				// skip field 0
			split[ 0] = tokens.nextToken();	// player
			split[ 1] = tokens.nextToken(); // opponent
			split[ 2] = tokens.nextToken();
			split[ 3] = tokens.nextToken(); // player score
			split[ 4] = tokens.nextToken(); // opponent score
			for (p = 0; p < 26; p++)		// position 0 - 25
				split[p + 5] 
					        = tokens.nextToken();
			split[31] = tokens.nextToken(); // whose turn: 1, -1 or none
			split[32] = tokens.nextToken(); // player dice
			split[33] = tokens.nextToken();
			split[34] = tokens.nextToken(); // opponent dice
			split[35] = tokens.nextToken();
			split[36] = tokens.nextToken(); // cube value
			split[37] = tokens.nextToken(); // cube owner
			split[38] = tokens.nextToken();
			split[39] = tokens.nextToken(); // doubled
			split[40] = tokens.nextToken(); // player plays O
			split[41] = tokens.nextToken(); // board direction
			split[42] = tokens.nextToken();
			split[43] = tokens.nextToken();
			split[44] = tokens.nextToken();
			split[45] = tokens.nextToken();
			split[46] = tokens.nextToken(); // checkers on the upper bar
			split[47] = tokens.nextToken(); // checkers on the lower bar
			split[48] = tokens.nextToken();
			split[49] = tokens.nextToken();
			split[50] = tokens.nextToken();

			int upperBar = Integer.parseInt( split[46] );
			int lowerBar = Integer.parseInt( split[47] );

			// set backgammon board (checker count) values
			for (p = 0; p < 26; p++)
				check[p] = Integer.parseInt(split[p + 5]);
			
			// Field 40 equal to "1" gives the player O and the opponent X, and any other value
			// gives the reverse; every later symbol follows this choice.
			fileOut.writeBytes(
						 split[0] + " ("    
							+ (split[40].equals("1") ? "O" : "X") + ") vs "   
							+ split[1] 
							+ " (" 
							+ (split[40].equals("1") ? "X" : "O")
							+ ")");
			
			fileOut.writeBytes( "\r\n" );
			fileOut.writeBytes( "\r\n" );

			// Field 31 "1" shows the player's symbol with dice from fields 32 and 33, and "-1"
			// shows the opponent's with fields 34 and 35. A first die of "0" shows no dice, and
			// field 39 then picks doubles or on roll. Fields 31=1, 40=1, 32=3, 33=5 give " O to
			// play (3 5)".
			fileOut.writeBytes( " " 
						 + (split[31].equals("1") 
						      ? (split[40].equals("1") ? "O" : "X")
						      	+ (!split[32].equals("0")  
						      		? " to play (" 
						      			+ split[32]
						      			+ " " 
						      			+ split[33]
						      			+ ")"
						      		: (split[39].equals("1") ? " doubles" : " on roll")
						      	  )
						      : (split[31].equals("-1")
						         ? (split[40].equals("1") ? "X" : "O") 
						            + (!split[34].equals("0") 
						            	? " to play (" 
						            		+ split[34] 
						            		+ " " 
						            		+ split[35]
						            		+ ")"
						            	: (split[39].equals("1") ? " doubles" : " on roll")
						            	)
						          : "No one's turn" 
						      	)
						 	) 
			);
			
			fileOut.writeBytes( "\r\n" );

			// Field 41 equal to "1" numbers the top 12 down to 1 and the bottom 13 to 24;
			// otherwise the two header strings swap.
			fileOut.writeBytes( (split[41].equals("1") ?                  " +12-11-10--9--8--7-------6--5--4--3--2--1-+" :
						                                                                      "+13-14-15-16-17-18------19-20-21-22-23-24-+"
									  ));

			// something's here on top bar?
			fileOut.writeBytes( " " 
						 + (split[45].equals("0") ? " " : (split[40].equals("1") ? "X" : "O") + "(" + split[45] + ")")
			);		
			
			fileOut.writeBytes( "\r\n" );

			// The top half draws points 12 to 7, the bar, then 6 to 1. Row k shows a mark when a
			// point holds more than k-1 checkers: O for a positive count and X for a negative one.
			fileOut.writeBytes( " |" );
			for (p = 12; p > 6; p--)
				fileOut.writeBytes( (check[p] > 0? " O" : (check[p] < 0? " X" : "  ")) + " "  );
			fileOut.writeBytes( "|" );
			// The upper bar stack fills from the middle outward: this outer row needs more than 4
			// checkers, while the rows toward the middle test 3, 2, 1 and 0.
			fileOut.writeBytes( ( (upperBar > 4? (upperBar > 5? (upperBar >= 10? String.valueOf(upperBar) : " " + String.valueOf(upperBar)) : " O") : (upperBar < -4? (upperBar < -5? (upperBar <= -10? String.valueOf(Math.abs(upperBar)) : " " + String.valueOf(Math.abs(upperBar))) : " X") : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			for (p = 6; p > 0; p--)
				fileOut.writeBytes( (check[p] > 0? " O" : (check[p] < 0? " X" : "  ")) + " "  );			
			fileOut.writeBytes( "|" );
			
			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( " |" );
			for (p = 12; p > 6; p--)
				fileOut.writeBytes( ( (check[p] > 1? " O" : (check[p] < -1? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			fileOut.writeBytes( ( (upperBar > 3? " O" : "  ") + " ") );
			fileOut.writeBytes( "|" );
			for (p = 6; p > 0; p--)
				fileOut.writeBytes( ( (check[p] > 1? " O" : (check[p] < -1? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "| J" );

			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( " |" );
			for (p = 12; p > 6; p--)
				fileOut.writeBytes( ( (check[p] > 2? " O" : (check[p] < -2? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			fileOut.writeBytes( ( (upperBar > 2? " O" : "  ") + " ") );
			fileOut.writeBytes( "|" );
			for (p = 6; p > 0; p--)
				fileOut.writeBytes( ( (check[p] > 2? " O" : (check[p] < -2? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "| a" );

			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( " |" );
			for (p = 12; p > 6; p--)
				fileOut.writeBytes( ( (check[p] > 3? " O" : (check[p] < -3? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			fileOut.writeBytes( ( (upperBar > 1? " O" : "  ") + " ") );
			fileOut.writeBytes( "|" );
			for (p = 6; p > 0; p--)
				fileOut.writeBytes( ( (check[p] > 3? " O" : (check[p] < -3? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "| v" );
			
			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( " |" );
			// The fifth row shows the count itself above five checkers: 5 gives " O", 7 gives " 7"
			// and 12 gives "12", so each cell stays two characters wide. Negative counts do the
			// same with X and the absolute value.
			for (p = 12; p > 6; p--)
				fileOut.writeBytes( ( (check[p] > 4? (check[p] > 5? (check[p] >= 10? String.valueOf(check[p]) : " " + String.valueOf(check[p])) : " O") : (check[p] < -4? (check[p] < -5? (check[p] <= -10? String.valueOf(Math.abs(check[p])) : " " +  String.valueOf(Math.abs(check[p]))) : " X") : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			fileOut.writeBytes( ( (upperBar > 0? " O" : "  ") + " ") );
			fileOut.writeBytes( "|" );
			for (p = 6; p > 0; p--)
				fileOut.writeBytes( ( (check[p] > 4? (check[p] > 5? (check[p] >= 10? String.valueOf(check[p]) : " " + String.valueOf(check[p])) : " O") : (check[p] < -4? (check[p] < -5? (check[p] <= -10? String.valueOf(Math.abs(check[p])) : " " + String.valueOf(Math.abs(check[p]))) : " X") : "  ")) + " " ) );
			fileOut.writeBytes( "| a" );

			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( "v|                  |BAR|                  | F" );

			fileOut.writeBytes( "\r\n" );

			// The bottom half mirrors the top: points 13 to 18, the bar, then 19 to 24. The count
			// row comes first and the single-checker row last, so stacks grow upward from the
			// bottom edge.
			fileOut.writeBytes( " |" );
			for (p = 13; p < 19; p++)
				fileOut.writeBytes( ( (check[p] > 4? (check[p] > 5? (check[p] >= 10? String.valueOf(check[p]) : " " + String.valueOf(check[p])) : " O") : (check[p] < -4? (check[p] < -5? (check[p] <= -10? String.valueOf(Math.abs(check[p])) : " " + String.valueOf(Math.abs(check[p]))) : " X") : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			// The lower bar also fills from the middle outward, and every lower-bar mark is X.
			fileOut.writeBytes( ( (lowerBar > 0? " X" : "  ") + " ") );
			fileOut.writeBytes( "|" );
			for (p = 19; p < 25; p++)
				fileOut.writeBytes( ( (check[p] > 4? (check[p] > 5? (check[p] >= 10? String.valueOf(check[p]) : " " + String.valueOf(check[p])) : " O") : (check[p] < -4? (check[p] < -5? (check[p] <= -10? String.valueOf(Math.abs(check[p])) : " " + String.valueOf(Math.abs(check[p]))) : " X") : "  ")) + " " ) );
			fileOut.writeBytes( "| I" );
			
			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( " |" );
			for (p = 13; p < 19; p++)
				fileOut.writeBytes( ( (check[p] > 3? " O" : (check[p] < -3? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			fileOut.writeBytes( ( (lowerBar > 1? " X" : "  ") + " ") );
			fileOut.writeBytes( "|" );
			for (p = 19; p < 25; p++)
				fileOut.writeBytes( ( (check[p] > 3? " O" : (check[p] < -3? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "| B" );

			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( " |" );
			for (p = 13; p < 19; p++)
				fileOut.writeBytes( ( (check[p] > 2? " O" : (check[p] < -2? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			fileOut.writeBytes( ( (lowerBar > 2? " X" : "  ") + " ") );
			fileOut.writeBytes( "|" );
			for (p = 19; p < 25; p++)
				fileOut.writeBytes( ( (check[p] > 2? " O" : (check[p] < -2? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "| S" );

			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( " |" );
			for (p = 13; p < 19; p++)
				fileOut.writeBytes( ( (check[p] > 1? " O" : (check[p] < -1? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			fileOut.writeBytes( ( (lowerBar > 3? " X" : "  ") + " ") );
			fileOut.writeBytes( "|" );
			for (p = 19; p < 25; p++)
				fileOut.writeBytes( ( (check[p] > 1? " O" : (check[p] < -1? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "|" );

			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( " |" );
			for (p = 13; p < 19; p++)
				fileOut.writeBytes( ( (check[p] > 0? " O" : (check[p] < 0? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			fileOut.writeBytes( ( (lowerBar > 4? (lowerBar > 5? (lowerBar >= 10? String.valueOf(lowerBar) : " " + String.valueOf(lowerBar)) : " X") : (lowerBar < -4? (lowerBar < -5? (lowerBar <= -10? String.valueOf(Math.abs(lowerBar)) : " " + String.valueOf(Math.abs(lowerBar))) : " X") : "  ")) + " " ) );
			fileOut.writeBytes( "|" );
			for (p = 19; p < 25; p++)
				fileOut.writeBytes( ( (check[p] > 0? " O" : (check[p] < 0? " X" : "  ")) + " " ) );
			fileOut.writeBytes( "|" );

			fileOut.writeBytes( "\r\n" );

			fileOut.writeBytes( (split[41].equals("1") ?                  " +13-14-15-16-17-18------19-20-21-22-23-24-+" :
				                                                                              "+12-11-10--9--8--7-------6--5--4--3--2--1-+"
								  ));

			// something's here on bottom bar?
			fileOut.writeBytes( " "
						 + (split[44].equals("0")? " " : (split[40].equals("1") ? "O" : "X") + "(" + split[44] + ")")
			);
			
			fileOut.writeBytes( "\r\n" );

			// Fields 3 and 4 are printed as the score in the symbol order set by field 40, with
			// field 2 in parentheses.
			fileOut.writeBytes( " Score "
						 + (split[40].equals("1") ? "O-X" : "X-O") + ": "
						 + split[3] + "-"
						 + split[4] + " ("
						 + split[2] + ")"
			);
			
			fileOut.writeBytes( "\r\n" );

			// A cube of "1" prints no owner; otherwise field 37 equal to "1" names the player's
			// symbol as owner, and any other value names the opponent's.
			fileOut.writeBytes( " Cube: " + split[36] 
				                 + (split[36].equals("1") ? "" : " (owned by " 
				                 + (split[37].equals("1") ? ( split[40].equals("1") ? "O" : "X" ) 
				                                                             :   split[40].equals("1") ? "X" : "O") 
				                 + ")")
			);

			fileOut.writeBytes( "\r\n" );

			fileOut.close();
		}
		catch (IOException ioe)
		{
			// The error is printed and rethrown, so callers of export still receive it.
			ioe.printStackTrace();
			throw ioe;
		}
		finally
		{
			// Also closes the file when a short or malformed board string stops the diagram.
			if (fileOut != null)
				fileOut.close();
		}
		
	}
	
	private static void outputPos( final String board, final GameFile file ) throws IOException
	{
		int p;
		// Holds 26 header values followed by two entries for each of the 26 points, which fills
		// all 78 slots.
		int[]    values = new int[78];
		String[] split  = new String[52];
		StringTokenizer tokens = new StringTokenizer( board, ":", false );

		tokens.nextToken();				// skip field 0
		split[ 0] = tokens.nextToken();	// player
		split[ 1] = tokens.nextToken(); // opponent
		split[ 2] = tokens.nextToken();
		split[ 3] = tokens.nextToken(); // player score
		split[ 4] = tokens.nextToken(); // opponent score
		for (p = 0; p < 26; p++)		// position 0 - 25
			split[p + 5] = tokens.nextToken();
		split[31] = tokens.nextToken();
		split[32] = tokens.nextToken();
		split[33] = tokens.nextToken();
		split[34] = tokens.nextToken();
		split[35] = tokens.nextToken();
		split[36] = tokens.nextToken();
		split[37] = tokens.nextToken();
		split[38] = tokens.nextToken();
		split[39] = tokens.nextToken();
		split[40] = tokens.nextToken();
		split[41] = tokens.nextToken();
		split[42] = tokens.nextToken();
		split[43] = tokens.nextToken();
		split[44] = tokens.nextToken();
		split[45] = tokens.nextToken();
		split[46] = tokens.nextToken();
		split[47] = tokens.nextToken();
		split[48] = tokens.nextToken();
		split[49] = tokens.nextToken();
		split[50] = tokens.nextToken();

		values[ 0] = 126;
		values[ 1] = 0;
		values[ 2] = 0;
		values[ 3] = 1;
		values[ 4] = 0;
		values[ 5] = 0;
		values[ 6] = Integer.parseInt( split[36] );
		// Gives 1 when fields 31 and 40 are both "1" or both "-1", and 2 otherwise; fields 31=-1
		// and 40=1 give 2.
		values[ 7] = split[31].equals("1") && split[40].equals("1") || split[31].equals("-1") && split[40].equals("-1") ? 1 : 2;
		// Doubles values[7] unless field 37 is "0", so the example above with field 37=1 gives 4.
		values[ 8] = values[7] * (split[37].equals("0") ? 1 : 2);
		values[ 9] = Integer.parseInt( split[48] );
		values[10] = 0;
		values[11] = 0;
		values[12] = 1;
		values[13] = 1;
		values[14] = 7;
		values[15] = Integer.parseInt( split[2] );
		values[16] = Integer.parseInt( split[3] );
		values[17] = Integer.parseInt( split[4] );
		// Name lengths are later written with writeByte, which keeps only the low 8 bits of each
		// value.
		values[18] = split[0].length();
		values[19] = split[1].length();
		values[20] = 0;
		values[21] = 1;
		values[22] = 0;
		values[23] = 4;
		// Takes the player's dice when the player's first die is nonzero, and the opponent's dice
		// from fields 34 and 35 otherwise.
		values[24] = !split[32].equals("0") ? Integer.parseInt( split[32] ) : Integer.parseInt( split[34] );
		values[25] = !split[33].equals("0") ? Integer.parseInt( split[33] ) : Integer.parseInt( split[35] );

		// each position is stored twice, offset by 20, mirrored when the board direction is flipped
		for (p = 0; p < 26; p++)
		{
			// With field 41 "0", entry p comes from board point p; otherwise it comes from field
			// 30-p, which is point 25-p, so p=0 reads point 25. Adding 20 shifts each count, so -5
			// is written as 15 and 3 as 23.
			values[26 + (p << 1)]     = 20 + (split[41].equals("0") ? Integer.parseInt( split[p + 5] ) : Integer.parseInt( split[30 - p] ));
			values[26 + (p << 1) + 1] = 20 + (split[41].equals("0") ? Integer.parseInt( split[p + 5] ) : Integer.parseInt( split[30 - p] ));
		}

		DataOutputStream fileOut = null;
		try
		{
			// Parsing is already finished at this point, so a malformed board string throws before
			// any file is created or opened.
			if ( !file.exists() )
				file.getFile().createNewFile();

			fileOut = new DataOutputStream( file.getOutputStream() );

			// numeric values are written as a byte followed by a zero byte
			for (p = 0; p < 18; p++)
			{
				fileOut.writeByte( values[p] );
				fileOut.writeByte( 0 );
			}
			fileOut.writeByte( values[18] );
			// Each name goes out as its length byte followed by its characters, with writeBytes
			// keeping only the low byte of each char and adding no terminator.
			fileOut.writeBytes( split[0] );
			fileOut.writeByte( values[19] );
			fileOut.writeBytes( split[1] );
			for (p = 20; p < 23; p++)
			{
				fileOut.writeByte( values[p] );
				fileOut.writeByte( 0 );
			}
			// values[23] is 4, the length of the four-character text written next, which follows
			// the same length-then-text pattern as the names.
			fileOut.writeByte( values[23] );
			fileOut.writeBytes( "11: " );
			for (p = 24; p < 26; p++)
			{
				fileOut.writeByte( values[p] );
				fileOut.writeByte( 0 );
			}
			// The 52 point entries follow the dice, each written as a byte and a zero byte.
			for (p = 26; p < 78; p++)
			{
				fileOut.writeByte( values[p] );
				fileOut.writeByte( 0 );
			}
			fileOut.flush();
			fileOut.close();
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw ioe;
		}
		finally
		{
			if (fileOut != null)
				fileOut.close();
		}
	}
	
}
