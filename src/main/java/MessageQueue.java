/*
 * Holds outgoing command strings in two first-in first-out lists; dequeue takes any high-priority
 * command before a low-priority one.
 */
import java.util.ArrayList;
import java.util.List;

public final class MessageQueue {

	private List highPriority;
	private List lowPriority;

	public MessageQueue() {

		highPriority = new ArrayList();
		lowPriority = new ArrayList();
	}

	public final synchronized void enqueue(String command, boolean highPrty) {

		if (highPrty)
			highPriority.add(command);
		else
			lowPriority.add(command);

		notifyAll();
	}

	public final synchronized String dequeue() {

		String command = "";

		try {

			// Waits once, for at most 1,200,000 ms (twenty minutes); a timeout or interrupt with
			// both lists still empty returns the empty string.
			if (highPriority.isEmpty() && lowPriority.isEmpty())
				wait(1200000);

			if (!highPriority.isEmpty())
				command = (String)highPriority.remove(0);
			else if (!lowPriority.isEmpty())
				command = (String)lowPriority.remove(0);
			else
				command = "";
		}
		catch (InterruptedException ie) {
		}

		return command;
	}
}
