/*
 * Listens on the loopback address and plays the server side of one client connection. logIn points
 * the client's settings at the listening port, starts the client's connect, accepts the connection
 * and checks the login exchange. send writes ISO-8859-1 bytes, and readLine reads the client's
 * lines.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A socket the test opens on this machine, standing for the backgammon server.
 */
final class FakeServer {

	private ServerSocket server;
	private Socket socket;
	private BufferedReader in;
	private OutputStream out;

	FakeServer() throws IOException {
		// Port 0 takes any free port, which port() reports back.
		server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Ten-second timeouts make accept and readLine fail with an exception instead of hanging a
		// test.
		server.setSoTimeout(10000);
	}

	int port() {
		return server.getLocalPort();
	}

	void accept() throws IOException {
		socket = server.accept();
		socket.setSoTimeout(10000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		out = socket.getOutputStream();
	}

	void send(String text) throws IOException {
		out.write(text.getBytes("ISO-8859-1"));
		out.flush();
	}

	String readLine() throws IOException {
		return in.readLine();
	}

	void close() throws IOException {
		if (socket != null)
			socket.close();
		server.close();
	}

	/**
	 * Connects the client as the named player and answers the login as the server does.
	 */
	void logIn(ChatClient client, String name) throws Exception {
		client.settings.host = "127.0.0.1";
		client.settings.port = port();
		client.connect(name, "secret");
		// accept waits up to ten seconds for the connection that connect opens.
		accept();
		send("login: ");
		// The client must answer the prompt with this exact command, name and password included.
		if (!("login ChatClient 1008 " + name + " secret").equals(readLine()))
			throw new AssertionError("no login command");
		send("1 " + name + " 1700000000 localhost\r\n");
		if (!"set boardstyle 3".equals(readLine()))
			throw new AssertionError("no boardstyle");
	}

	static String who(String name, String opponent, String ready, String rating, String client) {
		// Builds one line with fixed fields between the given ones, ended by CRLF.
		return "5 " + name + " " + opponent + " - " + ready + " 0 " + rating + " 120 3 1700000000 localhost " + client + " -\r\n";
	}
}
