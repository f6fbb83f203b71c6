/*
 * Lets a test thread drive Swing. onEdt runs work on the event thread and waits for it; click
 * queues a button press without waiting. waitFor polls a condition on the event thread every 50 ms
 * for up to ten seconds. dialog, find, item and button locate windows and components, and
 * newDataFolder sets the datadir property before newClient builds the client.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Test helpers: a client in a fresh data folder, work on the event thread, and modal dialogs
 * found and closed from the test thread.
 */
final class Gui {

	interface Condition {
		boolean holds() throws Exception;
	}

	private Gui() {
	}

	static File newDataFolder() throws IOException {
		File folder = Files.createTempDirectory("data").toFile();
		// The folder is stored in the datadir system property.
		System.setProperty("datadir", folder.getPath());
		return folder;
	}

	static ChatClient newClient() throws Exception {
		// A one-element array carries the client out of the Runnable.
		final ChatClient[] client = new ChatClient[1];
		onEdt(new Runnable() {
			public void run() {
				client[0] = new ChatClient();
			}
		});
		return client[0];
	}

	static void close(final ChatClient client) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				client.exit();
			}
		});
	}

	static void onEdt(Runnable runnable) throws InterruptedException, InvocationTargetException {
		// invokeAndWait cannot be called on the event thread, so work there runs directly.
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeAndWait(runnable);
	}

	static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	static void click(final AbstractButton button) {
		// doClick on a button that opens a modal dialog does not return until the dialog closes,
		// so the click is queued and the test thread stays free.
		later(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	static void waitFor(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;

		while (System.currentTimeMillis() < end) {
			final boolean[] holds = new boolean[1];
			final Exception[] failure = new Exception[1];
			final Condition check = condition;
			onEdt(new Runnable() {
				public void run() {
					try {
						holds[0] = check.holds();
					}
					catch (Exception e) {
						failure[0] = e;
					}
				}
			});
			if (holds[0])
				return;
			Thread.sleep(50);
		}

		// Fails after ten seconds with the name of what was awaited.
		throw new AssertionError("timed out waiting for " + what);
	}

	/**
	 * The visible dialog with this title, once it is up.
	 */
	static JDialog dialog(final String title) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor("dialog " + title, new Condition() {
			public boolean holds() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					if (windows[i] instanceof JDialog && windows[i].isShowing() && title.equals(((JDialog) windows[i]).getTitle()))
						found[0] = (JDialog) windows[i];
				return found[0] != null;
			}
		});
		return found[0];
	}

	/**
	 * The first component of this class in the container, counting from 0 by index.
	 */
	static Component find(Container container, Class type, int index) {
		// The count is shared through the recursion, so matches are counted depth first: a
		// component, then its children, then its next sibling.
		int[] count = { index };
		return find(container, type, count);
	}

	private static Component find(Container container, Class type, int[] count) {
		Component[] components = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			// The count is compared before it is decremented, so index 0 returns the first match,
			// and only matching components use it up.
			if (type.isInstance(components[i]) && count[0]-- == 0)
				return components[i];
			if (components[i] instanceof Container) {
				Component inner = find((Container) components[i], type, count);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	static JMenuItem item(ChatClient client, String text) {
		JMenuBar bar = client.mainFrame.getJMenuBar();
		for (int m = 0; m < bar.getMenuCount(); m++)
			for (int i = 0; i < bar.getMenu(m).getItemCount(); i++)
				if (bar.getMenu(m).getItem(i) != null && text.equals(bar.getMenu(m).getItem(i).getText()))
					return bar.getMenu(m).getItem(i);
		return null;
	}

	static AbstractButton button(Container container, String text) {
		// Tries each button in find order until the text matches, and returns null when the
		// buttons run out.
		for (int i = 0; ; i++) {
			AbstractButton button = (AbstractButton) find(container, AbstractButton.class, i);
			if (button == null || text.equals(button.getText()))
				return button;
		}
	}
}
