/**
 * One side of a board: the player's name and match score.
 */
public final class Player {

	public String name;
	public int score;

	public Player() {
		this("", 0);
	}

	public Player(String name, int score) {
		this.name = name;
		this.score = score;
	}

	public final boolean equals(Object obj) {
		if (!(obj instanceof Player))
			return false;

		final Player other = (Player) obj;

		return score == other.score && name.equals(other.name);
	}

	public final int hashCode() {
		return name.hashCode() * 31 + score;
	}
}
