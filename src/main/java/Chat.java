import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Conversation window. The constructor blocks, reading the peer's lines until the stream ends or
 * the socket is closed, because its callers close the connection as soon as it returns. Each line
 * on the wire is one message, URL-encoded as the handshake is.
 */
public final class Chat extends JFrame implements ActionListener,
		WindowListener {
	private Socket socket;

	private BufferedReader fromPeer;

	private PrintStream toPeer;

	private String userName;

	private JTextArea textChat;

	private JTextField textMessage;

	private JButton buttonSend;

	/**
	 * userName and status are the peer's. caller is 0 on the copy that was called and 1 on the
	 * copy that called; it only words the first line of the conversation.
	 */
	public Chat(Socket socket, BufferedReader fromPeer, PrintStream toPeer,
			String userName, String status, int caller) {
		this.socket = socket;
		this.fromPeer = fromPeer;
		this.toPeer = toPeer;
		this.userName = userName;

		intializeComponents();

		if (caller == 0) {
			textChat.append(userName + " (" + status + ") wants to chat.\n");
		} else {
			textChat.append("Connected to " + userName + " (" + status + ").\n");
		}
		socket = null;
		fromPeer = null;
		toPeer = null;
		userName = null;
		status = null;

		// Returns when the conversation is over; the window stays until the user closes it.
		getMessages();
	}

	private void intializeComponents() {
		super.setTitle("Instant Message with " + userName);
		super.setSize(400, 300);
		super.setLocationByPlatform(true);
		// Closing the window goes through windowClosing, which closes the socket and so ends the
		// conversation on both copies.
		super.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		super.addWindowListener(this);

		textChat = new JTextArea();
		textChat.setEditable(false);
		textChat.setLineWrap(true);
		textChat.setWrapStyleWord(true);
		textChat.setComponentPopupMenu(new PopupMenu(textChat));
		super.add(new JScrollPane(textChat));

		JPanel bottomPanel = new JPanel(new BorderLayout());
		textMessage = new JTextField();
		textMessage.setComponentPopupMenu(new PopupMenu(textMessage));
		bottomPanel.add(textMessage);

		buttonSend = new JButton("Send");
		buttonSend.setActionCommand("Send");
		buttonSend.setMnemonic(KeyEvent.VK_S);
		buttonSend.addActionListener(this);
		// Enter in the message field sends.
		super.getRootPane().setDefaultButton(buttonSend);
		bottomPanel.add(buttonSend, BorderLayout.EAST);

		super.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel = null;

		TChat.cleanUpMemory();
		super.setVisible(true);
		super.toFront();
	}

	private void getMessages() {
		try {
			String message;
			while ((message = fromPeer.readLine()) != null) {
				textChat.append(userName + ": "
						+ URLDecoder.decode(message, Charset.defaultCharset().name()) + "\n");
			}
			message = null;
		} catch (Exception exception) {
			// The socket was closed by this window, or the connection broke.
			exception = null;
		}
		textChat.append(userName + " has left the conversation.\n");
		buttonSend.setEnabled(false);
	}

	private void sendMessage() {
		String message = textMessage.getText();
		try {
			if (!message.equals("")) {
				toPeer.println(URLEncoder.encode(message, Charset.defaultCharset().name()));
				textChat.append(TChat.userName + ": " + message + "\n");
				textMessage.setText("");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			exception = null;
		}
		message = null;
	}

	private void stopChat() {
		try {
			socket.close();
		} catch (Exception exception) {
			exception.printStackTrace();
			exception = null;
		}
	}

	public void actionPerformed(ActionEvent actionEvent) {
		String actionCommand = actionEvent.getActionCommand();
		if (actionCommand != null) {
			if (actionCommand.equals("Send")) {
				sendMessage();
			}
		}
		actionCommand = null;
		actionEvent = null;
	}

	public void windowActivated(WindowEvent windowEvent) {
		windowEvent = null;
	}

	public void windowClosed(WindowEvent windowEvent) {
		windowEvent = null;
	}

	public void windowClosing(WindowEvent windowEvent) {
		stopChat();
		windowEvent = null;
	}

	public void windowDeactivated(WindowEvent windowEvent) {
		windowEvent = null;
	}

	public void windowDeiconified(WindowEvent windowEvent) {
		windowEvent = null;
	}

	public void windowIconified(WindowEvent windowEvent) {
		windowEvent = null;
	}

	public void windowOpened(WindowEvent windowEvent) {
		windowEvent = null;
	}
}
