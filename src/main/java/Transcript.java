/*
 * Wraps a read-only JTextPane in a scroll pane and writes to it only by appending at the end.
 * Styles are registered by name with createStyle, looked up with styleFor and passed to append;
 * font and enabled state are forwarded to the inner pane.
 */
import java.awt.Font;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

/**
 * Read-only styled text that scrolls to the end whenever a line is appended.
 */
public final class Transcript extends JScrollPane {

	private JTextPane textPane;

	public Transcript() {
		textPane = new JTextPane();
		textPane.setEditable(false);
		setViewportView(textPane);
	}

	public final Style createStyle(String name, Style parent) {
		return textPane.addStyle(name, parent);
	}

	/**
	 * A name without a style of its own gives the default style.
	 */
	public final Style styleFor(String name) {
		Style style = textPane.getStyle(name);

		// A name with no registered style falls back to the pane's default style, so callers never
		// get null.
		return style != null ? style : textPane.getStyle(StyleContext.DEFAULT_STYLE);
	}

	public final synchronized void append(String text, AttributeSet attributes) {
		Document document = textPane.getDocument();

		try {
			document.insertString(document.getLength(), text, attributes);
			// Moving the caret to the new end makes the scroll pane follow the text.
			textPane.setCaretPosition(document.getLength());
		}
		catch (BadLocationException ble) {
			// A failed insert is only printed, and nothing is appended.
			ble.printStackTrace();
		}
	}

	public final String getText() {
		return textPane.getText();
	}

	public final void setTextFont(Font font) {
		textPane.setFont(font);
	}

	public final void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		textPane.setEnabled(enabled);
	}
}
