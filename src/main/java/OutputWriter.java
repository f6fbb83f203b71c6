import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes each command taken from the queue to the server as one line. It ends when a write fails,
 * which happens once the connection is closed.
 */
public final class OutputWriter extends Thread {

	private DataOutputStream output;
	private MessageQueue queue;

	public OutputWriter(DataOutputStream output, MessageQueue queue) {
		this.output = output;
		this.queue = queue;
		setName("Output Writer");
		setDaemon(true);
	}

	public final void run() {
		try {
			while (true) {
				String command = queue.dequeue();

				// An empty string means the wait timed out with nothing to send.
				if (command.length() > 0) {
					output.writeBytes(command + "\r\n");
					output.flush();
				}
			}
		}
		catch (IOException ioe) {
		}
	}
}
