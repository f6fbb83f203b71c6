/**
 * Holds one backgammon position and its match and cube flags as public mutable fields, with value
 * semantics. clone copies the points array, and equals and hashCode read every field, so two
 * states with equal contents compare and hash alike. The Player objects are shared, not copied.
 */
public final class BoardState implements Cloneable {

// default member values and constants     ==================================
	
	private static final Player defaultPlayer = new Player();

// class fields                            ==================================

	public int[]  points = new int[26];
	public int    bar;
	public int    playerOff;
	public int    opponentBar;
	public int    opponentOff;		
	/**
	 * With the no-argument constructor, this and opponent refer to the same static Player, so
	 * player == opponent until one of them is reassigned.
	 */
	public Player player;
	public Player opponent;
	public int    cube;
	public boolean crawford, jacoby, canDouble, canRedouble, mustDouble;
	public char   turn;
	public boolean gameOver;
	
	
	public BoardState () {
		// empty board, cube at 1, both sides share the default player
		this.bar         =  0;
		this.playerOff   =  0;
		this.opponentBar =  0;
		this.opponentOff = 0;
		this.player   = defaultPlayer;
		this.opponent = defaultPlayer;
		this.cube         = 1;
		this.crawford     = false;
		this.jacoby       = false;
		this.canDouble    = false;
		this.canRedouble  = false;
		this.mustDouble   = false;
		this.turn         = ' ';
		this.gameOver     = false;
	}
	
	public BoardState(int[] points, int bar, int playerOff, int opponentBar, int opponentOff, Player player, Player opponent, int cube, boolean crawford, boolean jacoby, boolean canDouble, boolean canRedouble, 
			           boolean mustDouble, char turn, boolean gameOver) {
		// The array is stored as given, not copied, so later writes by the caller show up in this
		// state; clone() passes its own copy here.
		this.points      = points;
		this.bar         = bar;
		this.playerOff   = playerOff;
		this.opponentBar = opponentBar;
		this.opponentOff = opponentOff;		
		this.player       = player;
		this.opponent     = opponent;
		this.cube         = cube;
		this.crawford     = crawford;
		this.jacoby       = jacoby;
		this.canDouble    = canDouble;
		this.canRedouble  = canRedouble;
		this.mustDouble   = mustDouble;
		this.turn         = turn;
		this.gameOver     = gameOver;
	}
	
	public final Object clone() {		
		// Only points is duplicated; both Player references are passed through, so the clone and
		// the original share them.
		return new BoardState( (int [])this.points.clone(), this.bar, this.playerOff, this.opponentBar, this.opponentOff, this.player, this.opponent, this.cube, this.crawford, 
								              this.jacoby, this.canDouble, this.canRedouble, this.mustDouble, this.turn, this.gameOver );
	}	 




	// check object equality based on member values
	public final boolean equals(Object obj) {

		if (!(obj instanceof BoardState))
			return false;
	
		final BoardState cObj = (BoardState) obj;
	   
		// Player.equals is called on this.player, so this check needs a non-null player on this
		// side.
		if ( this.bar         != cObj.bar         ||
			  this.playerOff   != cObj.playerOff   ||
			  this.opponentBar != cObj.opponentBar ||
			  this.opponentOff != cObj.opponentOff ||
			  this.cube        != cObj.cube        ||
			  this.crawford    != cObj.crawford    ||
			  this.jacoby      != cObj.jacoby      ||
			  this.canDouble   != cObj.canDouble   ||
			  this.canRedouble != cObj.canRedouble ||
			  this.mustDouble  != cObj.mustDouble  ||
			  this.turn        != cObj.turn        ||
			  this.gameOver    != cObj.gameOver    ||
			  !this.player.equals(cObj.player)     ||
			  !this.opponent.equals(cObj.opponent)  )
			 return false;
		
		// cObj.points is indexed with this array's length, so it must be at least as long or an
		// ArrayIndexOutOfBoundsException follows.
		for (int i = 0, size = this.points.length; i < size; i++) 
			if (this.points[i] != cObj.points[i])
				 return false;		
	   		
		return true;
	 }


	public final int hashCode() 		
	{
		int result = this.bar + this.playerOff + this.opponentBar + this.opponentOff + this.player.hashCode() + this.opponent.hashCode() + this.cube + this.turn;
		
		// Point 0 never changes the hash because i is 0 there; a point 3 holding 5 checkers XORs
		// in 15.
		for (int i = 0, size = this.points.length; i < size; i++)
				result ^= i*this.points[i];
		
		// mask the booleans at the last few of 4 bytes
		result ^= ( ( this.crawford      ? 1048576  : 0 ) | 
			         ( this.jacoby        ? 2097152  : 0 ) |
			         ( this.canDouble     ? 4194304  : 0 ) |
			         ( this.canRedouble   ? 8388608  : 0 ) |
			         ( this.mustDouble    ? 16777216 : 0 ) |
			         ( this.gameOver    	 ? 33554432 : 0 ) );
		
		// Every input to the hash is also compared in equals, so equal states hash alike, provided
		// Player's hashCode agrees with its equals.
		return result;
	}


}
