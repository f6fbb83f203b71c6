/**
 * One finished match of the statistics.
 */
public final class MatchResult {

	public String opponentName;
	/**
	 * The match length as written in the log, such as "5".
	 */
	public String matchLength;
	public boolean won;
	/**
	 * The own final score and the opponent's, shown as "own - opponent".
	 */
	public String ownScore;
	public String opponentScore;
	/**
	 * The date the match was played.
	 */
	public String date;

	public MatchResult(String opponentName, String matchLength, boolean won, String ownScore, String opponentScore, String date) {
		this.opponentName = opponentName;
		this.matchLength = matchLength;
		this.won = won;
		this.ownScore = ownScore;
		this.opponentScore = opponentScore;
		this.date = date;
	}
}
