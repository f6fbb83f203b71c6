/*
 * Disposes the given window when an action event comes from the given close button and ignores
 * events from any other source.
 */
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

final class CloseButtonListener implements ActionListener
{

	private final JButton closeButton;
	
	private final Window window;

	CloseButtonListener(final JButton closeButton, final Window window)
	{
		this.closeButton = closeButton;
		this.window = window;
	}

	public final void actionPerformed(final ActionEvent e) 
	{
		if (e.getSource().equals(closeButton)) window.dispose();
	}

}
