/*
 * Runs the client's network connection on its own thread. run opens a socket to the public host
 * and port fields, which must be set before start. It then passes each server line to
 * registry.dispatch until the stream ends or fails. Outgoing text goes through sendText into a
 * MessageQueue, which a separate OutputWriter thread drains onto the socket. disconnect closes the
 * streams, clears the client's session flags and reports the outcome, and run calls it when
 * reading stops.
 */
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public final class ConnectionThread extends Thread implements Runnable {

    private ChatClient app;
    private ResourceRegistry registry;
    private MessageQueue queue;
    //Verbindungssteuerungsobjekte
    private Socket socket = null;

    private InputStream inputStream;
    private OutputStream outputStream;

    private DataOutputStream dataOutput;
    private DataInputStream dataInput;

    private InputStreamReader inputReader;
    private BufferedReader lineReader;

    public String host;
    public int port;
    /**
     * connected is true from a successful open until disconnect. connecting is true from the start
     * of run until the open succeeds or fails, which lets disconnect tell a failed attempt from a
     * dropped connection.
     */
    private boolean connected;
    private boolean connecting;
    private OutputWriter writer;

    public ConnectionThread(ChatClient client, ResourceRegistry registry) {
        app = client;
        this.registry = registry;
    }

    /**
     * Text is queued only while connected and otherwise dropped, because queue exists only
     * after a successful connect.
     */
    public final synchronized void sendText(String command, boolean highPriority) {
        if (connected) {
            queue.enqueue(command, highPriority);
        }
    }

    public final void disconnect() {
        app.setConnectionActive(false);
        app.loggedIn = false;
        app.sessionActive = false;
        app.sessionReady = false;
        // When not connected, only a still-pending attempt is reported as failed, so further calls
        // print nothing more. When connected, errors while closing are ignored, and finally still
        // marks the connection down and reports it.
        if (!connected) {
            if (connecting) {
                connecting = false;
                app.showMessage("*** Connection failed.", 5);
            }
        } else {
            try {
                outputStream.close();
                inputStream.close();
                socket.close();
            } catch (IOException _ex) {
            } catch (NullPointerException ex) {
            } finally {
                connected = false;
                app.showMessage("*** You are disconnected.", 4);
                app.notifyEvent(10);
            }
        }
        app.updateState();
    }

    public final void run() {
        boolean opened = false;
        String line = "";
        char ch = ' ';
        connecting = true;
        // The thread runs at low priority while resolving and connecting, and is raised to normal
        // once reading begins.
        setPriority(MIN_PRIORITY);
        Thread.currentThread().setName("JavaFibs Network Thread");
        try {
            app.showMessage((new StringBuffer()).append("*** Trying to connect to ").append(host).append("...").toString(), 0);
            app.setConnectionActive(true);
            InetAddress inetaddress = InetAddress.getByName(host);
            socket = new Socket(inetaddress, port);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
            dataOutput = new DataOutputStream(outputStream);
            dataInput = new DataInputStream(inputStream);
            // The line reader decodes bytes as ISO-8859-1, so each byte becomes exactly one
            // character.
            inputReader = new InputStreamReader(inputStream, "ISO-8859-1");
            lineReader = new BufferedReader(inputReader);
            app.setConnectionActive(true);
            connected = true;
            opened = true;
            connecting = false;
            app.showMessage((new StringBuffer()).append("*** Connected to ").append(host).append(".").toString(), 0);
        } catch (UnknownHostException _ex) {
            app.showMessage("*** Unknown host. Check your connection and retry.", 5);
            opened = false;
            app.setConnectionActive(false);
        } catch (IOException _ex) {
            // Only a failure before the connection is marked up reports "Couldn't connect" and
            // resets the connecting state.
            if (!connected) {
                app.showMessage((new StringBuffer()).append("*** Couldn't connect to ").append(host).append(".").toString(), 4);
                connecting = false;
                app.setConnectionActive(false);
                opened = false;
            }
        }
        if (opened) {
            try {
                // The queue and writer are created only here, so sendText drops any text sent
                // before this point.
                queue = new MessageQueue();
                writer = new OutputWriter(dataOutput, queue);
                writer.start();
                setPriority(NORM_PRIORITY);
                // Until logged in, read byte by byte so the login prompt without a line end is noticed
                while (connected && !app.loggedIn) {
                    // line is tested after every byte, so the login command goes out as soon as the
                    // prompt is complete, with no newline needed. End of stream makes readByte
                    // throw, which leads to the catch below.
                    while (ch != '\n') {
                        ch = (char) dataInput.readByte();
                        if (ch != '\n') {
                            line += ch;
                        }
                        if (line.equals("login: ")) {
                            app.send(app.loginCommand, true);
                        }
                    }
                    // Hands the finished line, newline excluded, to the registry, then resets line
                    // and ch to start collecting the next one.
                    registry.dispatch(line);
                    line = "";
                    ch = ' ';
                }
                String serverLine;

                // After login, reading switches to lineReader. The login phase read directly from
                // dataInput without buffering, so no server bytes are held back when the buffered
                // reader takes over the same stream.
                while (connected) {
                    if ((serverLine = lineReader.readLine()) != null) {
                        registry.dispatch(serverLine);
                    }
                    else {
                        // End of stream: disconnect() below still sees the connection as up and
                        // reports it lost.
                        break;
                    }
                }
                disconnect();
            } catch (IOException _ex) {
                disconnect();
                return;
            }
        }
    }
}
