/*
 * A one-to-one chat frame with a styled transcript above an input field. Pressing Enter with
 * non-empty text sends it through the shared ChatClient as "tell <chatterName> <text>" and clears
 * the field. Messages reach the transcript through appendMessage, which picks the sender's colour
 * by comparing the sender with chatterName. chatterName is also the key for the client's
 * chatWindows list: closing the frame removes the first entry with the same name, then disposes
 * the frame.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**
 * The frame listens to its own window events and to key presses in the input field, so the empty
 * handlers below exist only to complete those two interfaces.
 */
public final class ChatWindow extends JFrame implements KeyListener, WindowListener {

    private ChatClient connection;
    Transcript transcript;
    private InputField inputField;
    private JPanel mainPanel;

    public String chatterName;

    private Color youColor;
    private Color chatterColor;
    
    public ChatWindow(JFrame mainFrame, ChatClient client, 
            String chatWith, ClientConfig clientSettings) {
        super("Chat with " + chatWith);
        connection = client;
        chatterName = chatWith;
        youColor = new Color(200, 0, 0);
        chatterColor = new Color(0, 0, 200);
        
        // create the text area
        transcript = new Transcript();

        // create you and chatter styles
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        // Both styles inherit from the default style and differ only in foreground colour;
        // appendMessage looks them up by these exact names.
        Style you = transcript.createStyle("you", def);
        StyleConstants.setForeground(you, youColor);
        Style chatter = transcript.createStyle("chatter", def);
        StyleConstants.setForeground(chatter, chatterColor);

        transcript.setTextFont(new Font(clientSettings.chatFontName,
                Font.PLAIN, clientSettings.chatFontSize));
        
        // create the input field
        inputField = new InputField();

        // create the main panel
        mainPanel = new JPanel(new GridBagLayout());

        // add transcript and input box
        FriendRecord.addToGrid(mainPanel, transcript, 0, 0, 1, 1, 1, GridBagConstraints.NORTHWEST,
            1.0, 1.0, 0, 0, 1, 0);
        FriendRecord.addToGrid(mainPanel, inputField, 0, 1, 1, 1, 2, GridBagConstraints.NORTHWEST, 
            1.0, 0.0, 1, 0, 0, 0);

        setIconImage(IconCatalog.icon(36).getImage());
        getContentPane().add(mainPanel);
        addWindowListener(this);
        inputField.addKeyListener(this);
        setSize(300, 150);
        // Centres this frame on mainFrame using the size set just above: with mainFrame at x 100
        // and width 600, x becomes 100 + 300 - 150 = 250.
        setLocation(mainFrame.getLocation().x + mainFrame.getSize().width / 2 
            - this.getSize().width / 2, mainFrame.getLocation().y
            + mainFrame.getSize().height / 2 - this.getSize().height / 2);
        setVisible(true);
    }
    
    public final void appendMessage(String sender, String text) {
        // The sender label gets the chatter style only when sender equals chatterName, and the you
        // style otherwise. For example, with chatterName "ann", appendMessage("ann", "hi") shows
        // "ann: " in blue, followed by "hi" and a newline in the style stored under the empty
        // name.
        transcript.append(sender + ": ", 
                transcript.styleFor(chatterName.equals(sender) ? "chatter" : "you"));
        transcript.append(text + "\n", transcript.styleFor(""));
    }
        
    public final void setEnabled(boolean status) {
        transcript.setEnabled(status);
        inputField.setEnabled(status);
        inputField.setEditable(status);
        // Passing false for chatter "ann" turns the title into "Chat with ann (off-line)"; true
        // restores the plain title.
        this.setTitle("Chat with " + chatterName + (status ? "" : " (off-line)"));
    }

    /**
     * Releases the reference to the client connection.
     */
    public final void dispose() {
        connection = null;
        super.dispose();
    }

    public final void windowClosing(WindowEvent e) {
        setVisible(false);

        // remove this window from the client's list of open chats
        for (int i = 0; i < connection.chatWindows.size(); i++) {
            // Every element of chatWindows is cast to ChatWindow; the loop stops at the first name
            // match, so at most one entry is removed.
            if (((ChatWindow) connection.chatWindows.get(i)).chatterName.equals(chatterName)) {
                connection.chatWindows.remove(i);
                break;
            }
        }

        dispose();
    }

    public final void windowActivated(WindowEvent e) {
    }

    public final void windowClosed(WindowEvent e) {
    }

    public final void windowDeactivated(WindowEvent e) {
    }

    public final void windowOpened(WindowEvent e) {
    }

    public final void windowIconified(WindowEvent e) {
    }

    public final void windowDeiconified(WindowEvent e) {
    }

    public final void keyPressed(KeyEvent e) {
        // Enter with an empty field sends nothing, and any other key only reaches the focus
        // request below.
        if (e.getKeyCode() == KeyEvent.VK_ENTER 
                && inputField.getText().length() > 0) {
            connection.send("tell " + chatterName + " " 
                + inputField.getText(), true);
            inputField.setText("");
        }

        inputField.requestFocus();
    }

    public final void keyReleased(KeyEvent e) {
    }

    public final void keyTyped(KeyEvent e) {
    }    
}
