/**
 * Gives subclasses starting values for two player names, a code and a name.
 */
public abstract class PlayerDefaults {
    protected String player1Name = "plyr1";
    protected String player2Name = "plyr2";

    protected int lastCode = 10;

    protected String lastName = "?";


}
