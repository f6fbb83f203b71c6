import javax.swing.JTextField;

/**
 * The one-line field under a transcript where a message or command is typed.
 */
public final class InputField extends JTextField {

	public InputField() {
		super();
	}
}
