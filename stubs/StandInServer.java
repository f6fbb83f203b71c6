/*
 * STAND-IN for the backgammon server the client is made for. The real server is a game's server
 * and is not rebuilt here: this plain stand-in only lets the client's own code run on this
 * machine. It plays no games.
 *
 * Start: java stubs/StandInServer.java PORT [name:password[:profile] ...]
 * It listens on 127.0.0.1 only. Accounts live in memory, seeded from the command line and added by
 * guest registration. It speaks the lines of the protocol between the clients connected to it:
 * login and account check, registration, who-info, login and logout notices, tell, shout, invite,
 * message, whois, look and watch (a board line of a starting position), bye, and a "** " error for
 * any other command. An optional profile replaces the client field of the player's who-info.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

	private static final String START_BOARD = "0:-2:0:0:0:0:5:0:3:0:0:0:-5:5:0:0:0:-3:0:-5:0:0:0:0:2:0";

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, String> profiles = new HashMap<String, String>();
	private static final Map<String, List<String>> savedMessages = new HashMap<String, List<String>>();
	private static final Map<String, Session> online = new HashMap<String, Session>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);

		for (int i = 1; i < args.length; i++) {
			String[] account = args[i].split(":", 3);
			passwords.put(account[0], account[1]);
			if (account.length > 2)
				profiles.put(account[0], account[2]);
		}

		// Binds to the loopback address only, so clients on other machines cannot connect, unlike
		// a game server that takes remote players.
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("Stand-in server listening on 127.0.0.1:" + port);

		while (true) {
			final Socket socket = server.accept();
			new Thread(new Runnable() {
				public void run() {
					new Session(socket).serve();
				}
			}).start();
		}
	}

	static final class Session {
		private final Socket socket;
		private OutputStream out;
		private String name;
		private String clientName = "-";
		private String watching = "-";
		private final long login = System.currentTimeMillis() / 1000;

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void write(String text) {
			try {
				out.write(text.getBytes("ISO-8859-1"));
				out.flush();
			}
			catch (IOException e) {
			}
		}

		void line(String text) {
			write(text + "\r\n");
		}

		String whoInfo() {
			String client = profiles.containsKey(name) ? profiles.get(name) : clientName;
			// Rating and experience are fixed here at 1500.00 and 0 for every player; a game
			// server reports each player's own values.
			return "5 " + name + " - " + watching + " 1 0 1500.00 0 0 " + login + " localhost " + client + " -";
		}

		void serve() {
			try {
				out = socket.getOutputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
				write("login: ");
				String input;

				while (name == null && (input = in.readLine()) != null) {
					String[] words = input.trim().split("\\s+");

					if (words[0].equals("guest"))
						register(in);
					else if (words[0].equals("login") && words.length >= 5 && words[4].equals(passwords.get(words[3])) && !isOnline(words[3]))
						logIn(words[3], words[1]);
					else if (words[0].equals("bye"))
						break;
					else
						write("** Unknown user or wrong password.\r\nlogin: ");
				}

				while (name != null && (input = in.readLine()) != null) {
					if (!command(input.trim()))
						break;
				}
			}
			catch (IOException e) {
			}
			finally {
				logOut();
			}
		}

		private void register(BufferedReader in) throws IOException {
			write("\r\nONE USERNAME PER PERSON ONLY!!!\r\n");
			String input = in.readLine();

			if (input == null || !input.startsWith("name ")) {
				write("** Please give your name as: name NAME\r\nlogin: ");
				return;
			}

			String wanted = input.substring(5).trim();

			if (!wanted.matches("[A-Za-z_]+")) {
				write("** Your name may only contain letters and the unserscore character _ .\r\nlogin: ");
				return;
			}

			synchronized (passwords) {
				if (passwords.containsKey(wanted)) {
					write("> ** Please use another name.\r\nlogin: ");
					return;
				}
			}

			write("Type in no password and hit Enter/Return if you want to change it now.\r\n");
			String first = in.readLine();
			write("Please retype your password: ");
			String second = in.readLine();

			if (first == null || second == null || first.length() == 0 || !first.equals(second)) {
				write("\r\n** The passwords differ.\r\nlogin: ");
				return;
			}

			synchronized (passwords) {
				passwords.put(wanted, first);
			}

			write("\r\nYou are registered.\r\nlogin: ");
		}

		private static boolean isOnline(String player) {
			synchronized (online) {
				return online.containsKey(player);
			}
		}

		private void logIn(String player, String client) {
			name = player;
			clientName = client;
			line("");
			line("1 " + name + " " + login + " localhost");
			line("2 " + name + " 1 1 0 0 0 0 1 1 0 0 0 0 0 0 0 0");
			line("3");
			line("+--------------------------------------+");
			line("| Stand-in server: no games are played |");
			line("+--------------------------------------+");
			line("4");

			synchronized (online) {
				online.put(name, this);
				for (Session other : online.values())
					line(other.whoInfo());
				line("6");
				for (Session other : online.values()) {
					if (other != this) {
						other.line("7 " + name + " " + name + " logs in.");
						other.line(whoInfo());
						other.line("6");
					}
				}
			}

			synchronized (savedMessages) {
				List<String> messages = savedMessages.remove(name);
				if (messages != null)
					for (String message : messages)
						line(message);
			}
		}

		private void logOut() {
			if (name != null) {
				synchronized (online) {
					if (online.get(name) == this) {
						online.remove(name);
						for (Session other : online.values())
							other.line("8 " + name + " " + name + " drops connection.");
					}
				}
			}

			try {
				socket.close();
			}
			catch (IOException e) {
			}
		}

		private Session find(String player) {
			synchronized (online) {
				Session session = online.get(player);
				if (session == null)
					line("** There is no one called " + player + ".");
				return session;
			}
		}

		/**
		 * Answers one command; false for bye.
		 */
		private boolean command(String input) {
			String[] words = input.split("\\s+", 3);
			String verb = words[0];
			String target = words.length > 1 ? words[1] : "";
			String rest = words.length > 2 ? words[2] : "";
			Session other;

			if (verb.length() == 0) {
				return true;
			}
			else if (verb.equals("bye")) {
				line("Goodbye.");
				return false;
			}
			else if (verb.equals("set")) {
				// Only echoes the setting back; nothing is stored, so later commands behave the
				// same whatever was set.
				line("Value of '" + target + "' set to " + rest + ".");
			}
			else if (verb.equals("who")) {
				synchronized (online) {
					for (Session session : online.values())
						if (target.length() == 0 || session.name.equals(target))
							line(session.whoInfo());
				}
				line("6");
			}
			else if (verb.equals("tell") && rest.length() > 0) {
				if ((other = find(target)) != null) {
					other.line("12 " + name + " " + rest);
					line("16 " + target + " " + rest);
				}
			}
			else if (verb.equals("shout") && target.length() > 0) {
				String text = input.substring(5).trim();
				synchronized (online) {
					for (Session session : online.values())
						if (session != this)
							session.line("13 " + name + " " + text);
				}
				line("17 " + text);
			}
			else if (verb.equals("invite") && target.length() > 0) {
				if ((other = find(target)) != null) {
					String points = rest.trim();
					if (points.length() == 0)
						other.line(name + " wants to resume a saved match with you.");
					else if (points.equals("unlimited"))
						other.line(name + " wants to play an unlimited match with you.");
					else
						other.line(name + " wants to play a " + points + " point match with you.");
					// Only notices are sent; no match starts here, so neither player can join or
					// resume one.
					line("** You invited " + target + (points.length() == 0 ? " to resume a saved match." : " to a " + points + " point match."));
				}
			}
			else if (verb.equals("message") && rest.length() > 0) {
				String message = "9 " + name + " " + System.currentTimeMillis() / 1000 + " " + rest;
				synchronized (online) {
					other = online.get(target);
				}
				if (other != null) {
					other.line(message);
					line("10 " + target);
				}
				else if (passwords.containsKey(target)) {
					synchronized (savedMessages) {
						if (!savedMessages.containsKey(target))
							savedMessages.put(target, new ArrayList<String>());
						savedMessages.get(target).add(message);
					}
					line("11 " + target);
				}
				else {
					line("** There is no one called " + target + ".");
				}
			}
			else if (verb.equals("whois") && target.length() > 0) {
				if (!passwords.containsKey(target)) {
					line("** There is no one called " + target + ".");
				}
				else {
					line("Information about " + target + ":");
					line("  " + (isOnline(target) ? "Still logged in." : "Not logged in right now."));
					// Fixed values again, the same for every account, as no games are played to
					// change them.
					line("  Rating: 1500.00 Experience: 0");
				}
			}
			else if ((verb.equals("look") || verb.equals("watch")) && target.length() > 0) {
				if (find(target) != null) {
					if (verb.equals("watch")) {
						watching = target;
						line("You're now watching " + target + ".");
					}
					// Always sends the same starting position, with nobody as opponent, whether or
					// not the target is playing, because no game state exists here.
					line("board:" + target + ":nobody:1:0:0:" + START_BOARD + ":0:0:0:0:0:1:1:1:0:1:-1:0:25:0:0:0:0:0:0:0:0");
				}
			}
			else if (verb.equals("unwatch")) {
				line(watching.equals("-") ? "** You're not watching." : "You stop watching " + watching + ".");
				watching = "-";
			}
			else {
				line("** Unknown command: '" + verb + "'");
			}

			return true;
		}
	}
}
