/*
 * Shows a modal dialog that collects a username and password, checks them locally, and then
 * registers the name with a line-based text server on a background thread. The Register button
 * validates the input and starts run on a new thread. run opens a socket, reads the server byte by
 * byte, and answers known prompts with a guest login, the chosen name and the password. A success
 * line closes the socket, records success and hides the dialog. Known rejection lines or I/O
 * failures go through showError, which re-enables Register and closes the socket. Callers read the
 * result, name and password after the dialog is hidden.
 */
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public final class RegistrationDialog extends JDialog implements ActionListener, WindowListener, Runnable {
	/**
	 * Stays 0 after Cancel, after closing the window, or before success. It becomes SUCCESS only
	 * when run sees the server's success line.
	 */
	private int registrationResult = 0;
	
	private static int SUCCESS = 1;
	
	private JButton registerButton;
	private JButton cancelButton;
	
	private JLabel headingLabel;
	private JLabel nameRuleLabel;
	private JLabel nameHintLabel;
	private JLabel usernameLabel;
	private JLabel passwordLabel;
	private JLabel confirmPasswordLabel;
	
	private JTextField usernameField;
	private JPasswordField passwordField;
	private JPasswordField confirmPasswordField;
	
	private JLabel statusLabel;
	
	private JPanel headerPanel;
	private JPanel usernamePanel;
	private JPanel passwordPanel;
	private JPanel buttonPanel;
	private JPanel mainPanel;
	private JPanel formPanel;

	private String serverHost;
	private int serverPort;
	
	private String username;
	private String password;

	/**
	 * Static, so every instance of this dialog shares it. Both run and showError close it.
	 */
	private static Socket socket;
	
	private InetAddress serverAddress;

	private DataOutputStream output;

	private DataInputStream input;

	/**
	 * The dialog is modal over the owner and is centred on it once packed.
	 */
	public RegistrationDialog(JFrame owner, String host, int port) {
		super(owner, "Registration", true);
		
		serverHost = host;
		serverPort = port;
		
		headingLabel = new JLabel("Choose your preferred name and password.", JLabel.LEFT);
		nameRuleLabel = new JLabel("Your name must be at least three characters ", JLabel.LEFT);
		nameHintLabel = new JLabel("and you may only use A-Z, a-z and _ in your name.", JLabel.LEFT);
		usernameLabel = new JLabel("Username", JLabel.LEFT);
		usernameField = new JTextField(20);
		passwordLabel = new JLabel("Password", JLabel.LEFT);
		passwordField = new JPasswordField(20);
		passwordField.setEchoChar('*');
		confirmPasswordLabel = new JLabel("Confirm Password", JLabel.LEFT);
		confirmPasswordField = new JPasswordField(20);
		confirmPasswordField.setEchoChar('*');
		statusLabel = new JLabel(" ");
		statusLabel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Status"));
		registerButton = new JButton("Register");
		cancelButton = new JButton("Cancel");
		headerPanel = new JPanel();
		headerPanel.setLayout(new GridBagLayout());
		FriendRecord.addToGrid(headerPanel, headingLabel, 0, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		FriendRecord.addToGrid(headerPanel, nameRuleLabel, 0, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		FriendRecord.addToGrid(headerPanel, nameHintLabel, 0, 2, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		usernamePanel = new JPanel();
		usernamePanel.setLayout(new GridBagLayout());
		FriendRecord.addToGrid(usernamePanel, usernameLabel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		FriendRecord.addToGrid(usernamePanel, usernameField, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		passwordPanel = new JPanel();
		passwordPanel.setLayout(new GridBagLayout());
		FriendRecord.addToGrid(passwordPanel, passwordLabel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		FriendRecord.addToGrid(passwordPanel, passwordField, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 5, 0);
		FriendRecord.addToGrid(passwordPanel, confirmPasswordLabel, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 5, 0, 0, 0);
		FriendRecord.addToGrid(passwordPanel, confirmPasswordField, 0, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 0, 0, 0, 0);
		formPanel = new JPanel(new GridBagLayout());
		formPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Register a new user"));
		FriendRecord.addToGrid(formPanel, headerPanel, 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 10, 10, 5, 10);
		FriendRecord.addToGrid(formPanel, usernamePanel, 0, 1, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 5, 10, 5, 10);
		FriendRecord.addToGrid(formPanel, passwordPanel, 0, 2, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 5, 10, 5, 10);
		FriendRecord.addToGrid(formPanel, statusLabel, 0, 3, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0, 5, 10, 10, 10);
		buttonPanel = new JPanel();
		// One row of two equal cells with a 5-pixel horizontal gap gives both buttons the same
		// width.
		buttonPanel.setLayout(new GridLayout(1, 2, 5, 0));   
		buttonPanel.add(registerButton);
		buttonPanel.add(cancelButton);

		mainPanel = new JPanel(new GridBagLayout());
		FriendRecord.addToGrid(mainPanel, formPanel, 0, 0 , 1, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0, 1.0, 10, 10, 5, 10);
		FriendRecord.addToGrid(mainPanel, buttonPanel, 0, 4, 3, 1, GridBagConstraints.NONE, GridBagConstraints.CENTER, 1.0, 1.0, 5, 10, 10, 5);

		getContentPane().add(mainPanel);

		registerButton.addActionListener(this);
		cancelButton.addActionListener(this);
			
		addWindowListener(this);
		// pack must come before the centring below, because that calculation uses this dialog's
		// packed size. For example, an owner at x=100 that is 800 wide and a dialog 300 wide give
		// x = 100 + 400 - 150 = 350.
		pack();
		setResizable(false);
		setLocation(owner.getLocation().x + owner.getSize().width/2 - getSize().width/2, owner.getLocation().y + owner.getSize().height/2 - getSize().height/2);
	}
	
	/**
	 * Returns 1 only after a completed registration, and 0 otherwise.
	 */
	public final int getRegistrationResult() { return registrationResult; }
	
	public final String getUsername() { return username; }
	/**
	 * Holds the text from the password field at the last Register click, even if validation then
	 * failed.
	 */
	public final String getPassword() { return password; }

	
	/**
	 * Local validation errors also come here, so the status reads "Registration failed." and any
	 * socket left from an earlier attempt is closed. Re-enabling Register lets the user retry. It
	 * also tells run's catch block that this error has already been shown.
	 */
	private void showError(String s) {
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		registerButton.setEnabled(true);
		setStatus("Registration failed.");
		JOptionPane.showMessageDialog(this, s, "Registration failed", JOptionPane.ERROR_MESSAGE);
		if (RegistrationDialog.socket != null) {
			try {
				RegistrationDialog.socket.close();
			} catch (IOException ex) {
			}
		}
	}

	private void setStatus(String s) {
		statusLabel.setText(s);
	}

	/**
	 * Runs on the thread started by actionPerformed, after the input has passed local checks.
	 */
	public final void run() {
		// c starts as a space so the first pass does not clear the buffer. s collects the current
		// line.
		char c = ' ';
		String s = "";
		try {
			setStatus("Trying to register. Please wait...");
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
            this.serverAddress = InetAddress.getByName(this.serverHost);
			RegistrationDialog.socket = new Socket(this.serverAddress, this.serverPort);
			OutputStream outputstream = RegistrationDialog.socket.getOutputStream();
			InputStream inputstream = RegistrationDialog.socket.getInputStream();
			this.output = new DataOutputStream(outputstream);
			this.input = new DataInputStream(inputstream);
			// The loop has no exit test. It ends only when readByte throws, either at the end of
			// the stream or because the socket was closed.
			while (true) {
				// The buffer is cleared at the start of the pass after a newline, not when the
				// newline arrives, so the finished line is still in s for that pass's comparisons.
				if (c == '\n') {
					s = "";
					c = ' ';
				}
				// Each byte becomes one character, so replies are compared as single-byte text.
				c = (char) this.input.readByte();
				if (c != '\n')
					s = s+c;
				// Checks run after every byte, so a prompt without a newline matches as soon as
				// its last character arrives. For example, once the space after "login:" is read,
				// s equals "login: " and the guest login is sent without waiting. The replies go
				// in order: guest login, the name command, then the password twice.
				if (s.equals("login: ")) 
					this.output.writeBytes("guest\n");
				else if (s.equals("ONE USERNAME PER PERSON ONLY!!!")) 
					this.output.writeBytes("name "+this.username+"\n");
				else if (s.equals("Type in no password and hit Enter/Return if you want to change it now.")) 
					this.output.writeBytes(this.password+"\n");
				else if (s.equals("Please retype your password: ")) 
					this.output.writeBytes(this.password+"\n");
				else if (s.equals("You are registered.")) {
					// On success the cursor and status are reset and the socket is closed from
					// this thread.
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					setStatus("Registration complete.");
					if (RegistrationDialog.socket != null) {
						try {
							RegistrationDialog.socket.close();
						} catch (IOException ex) {
						}
					}
					// This must be set before the loop's next read, which fails on the closed
					// socket, because the catch below checks it to stay silent.
					registrationResult = RegistrationDialog.SUCCESS;
					JOptionPane.showMessageDialog(this, "You are now a registered user on this server.");
					// Hiding the modal dialog returns control to the caller that showed it, which
					// can then read the result.
					setVisible(false);
				} else if (s.equals("> ** Please use another name.")) 
					showError("Sorry, but that name was already taken by someone else.");
				else if (s.equals("** Your name may only contain letters and the unserscore character _ ."))
					showError("Your name is illegal. Please use another name.");
			}
		} catch (UnknownHostException ex) {
			// Reached when the host name cannot be resolved, before any socket is opened.
			showError("Failed to register at "+this.serverHost+".\nPlease check your connection or retry later.\nThe server may be down.");
		} catch (IOException ex) {
			// A refused connection, or a stream that ends before a known reply. A success or an
			// error already shown closes the socket itself, which also ends here, and is not
			// reported again.
			if (registrationResult != SUCCESS && !registerButton.isEnabled())
				showError("Failed to register at "+this.serverHost+".\nPlease check your connection or retry later.\nThe server may be down.");
		}
	}


	/**
	 * Register validates locally before any network work, and Cancel only hides the dialog.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(registerButton)) {
			username = usernameField.getText();
			// Stored before validation, so getUsername and getPassword reflect the last click even
			// when it was rejected.
			password = String.copyValueOf (passwordField.getPassword ());
			boolean usernameCorrect = false;
            String s = this.usernameField.getText();
            // The check allows any name of three or more characters with no space. For example,
            // "ab" fails on length and "a b" fails on the space, while "abc" passes. Other
            // characters are left to the server, whose rejection line run turns into an error.
            if (!s.equals("") && s.indexOf(" ") == -1 && s.length() >= 3)
                usernameCorrect = true;
            if (!usernameCorrect) 
                showError("Your name is illegal. Please enter a new name.");
            else {
            	// This re-reads the field into a local that shadows the instance field and holds
            	// the same text. A password of "abc" is rejected as too short, and "abcd" passes
            	// if the confirmation matches.
            	String password = String.copyValueOf (this.passwordField.getPassword ());
                if (password.length() < 4)
                    showError("You need to enter a password with at least four characters.");
                else if(!password.equals(String.copyValueOf (this.confirmPasswordField.getPassword ())))
                    showError("The passwords differ. Please retype your passwords.");
                else {
					// Register is disabled before the thread starts, so a second click cannot
					// start another attempt while one is running.
					registerButton.setEnabled(false);
                    (new Thread(this)).start();
                } 
            }
			
		} else if (e.getSource().equals(cancelButton)) {
			// Cancel hides the dialog with the result reset to 0, so the caller sees no
			// registration.
			registrationResult = 0;
			setVisible(false);
		} 
	}

	/**
	 * Closing the window behaves like Cancel.
	 */
	public final void windowClosing(WindowEvent e) {
		registrationResult = 0;
		this.setVisible(false);
	}

	/**
	 * The remaining WindowListener methods are empty because only closing needs handling.
	 */
	public final void windowOpened(WindowEvent e) {
	}

	public final void windowClosed(WindowEvent e) {
	}

	public final void windowDeiconified(WindowEvent e) {
	}

	public final void windowIconified(WindowEvent e) {
	}

	public final void windowActivated(WindowEvent e) {
	}

	public final void windowDeactivated(WindowEvent e) {
	}
}
