/*
 * Tests the conversation window in two ways: by playing the peer over a raw socket, and by having
 * the running program call itself on localhost so that both ends of a conversation are in one JVM.
 * In the first test the peer sends a URL-encoded handshake line, checks the reply, trades
 * messages, and then closes its socket to see the window report the departure. The helpers find
 * the transcript and send a message through Gui, and call goes through the Tools menu. All tests
 * share the one program that start brings up through Gui.start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatTest {
	static JFrame main;

	/**
	 * Chat encodes and decodes with the platform default charset, so the test must use the same
	 * one or the two sides would disagree on non-ASCII text.
	 */
	static final String CHARSET = Charset.defaultCharset().name();

	@BeforeClass
	public static void start() {
		main = Gui.start();
	}

	static JTextArea transcript(Window chat) {
		// The only JTextArea in a Chat window is the transcript, because the message box is a
		// JTextField, so the first match is the right one.
		return Gui.find(chat, JTextArea.class, t -> true);
	}

	static void say(Window chat, String message) {
		Gui.type(chat, message);
		Gui.click(chat, "Send");
	}

	@Test
	public void calledCopyRepliesThenChatsUntilTheCallerLeaves() throws Exception {
		Socket peer = new Socket("localhost", TChat.getPort());
		PrintStream toPeer = new PrintStream(peer.getOutputStream(), true);
		BufferedReader fromPeer = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		// The handshake names the peer and asks for a conversation with task=_chat; the reply is
		// expected to carry this copy's signed-in name and status.
		toPeer.println(URLEncoder.encode("?userName=Peer&task=_chat&status=Busy&", CHARSET));
		assertEquals("?userName=Dude&status=" + TChat.myStatus + "&", URLDecoder.decode(fromPeer.readLine(), CHARSET));

		Chat chat = Gui.window(Chat.class, "Instant Message with Peer");
		JTextArea transcript = transcript(chat);
		// The ampersand and question mark would clash with the handshake's delimiters if they were
		// not encoded, and the transcript must show them decoded under the opening line.
		toPeer.println(URLEncoder.encode("fish & chips?", CHARSET));
		Gui.until("message in", () -> transcript.getText().equals("Peer (Busy) wants to chat.\nPeer: fish & chips?\n"));
		// An empty message sends nothing, so the next line read is the encoded second message:
		// each space becomes + and = becomes %3D.
		say(chat, "");
		say(chat, "yes = please");
		assertEquals("yes+%3D+please", fromPeer.readLine());
		Gui.until("message out", () -> transcript.getText().endsWith("\nDude: yes = please\n"));

		// Closing the peer ends the window's read loop, which appends the departure line and
		// disables Send.
		peer.close();
		Gui.until("Send disabled", () -> !Gui.button(chat, "Send").isEnabled());
		assertTrue(transcript.getText().endsWith("\nPeer has left the conversation.\n"));
		Gui.close(chat);
		Gui.until("closed", () -> !chat.isShowing());
	}

	/** Asks for an instant message until the host prompt comes instead of the Purchase Reminder. */
	static void call(String host) {
		// A reminder may come up in place of the host prompt, so the menu is asked again after
		// each reminder is dismissed.
		while (true) {
			Gui.menu(main, "Tools", "Send an Instant Message");
			Gui.until("a dialog", () -> Gui.showing("Purchase Reminder") || Gui.showing("Instant Message"));
			if (Gui.showing("Instant Message")) {
				break;
			}
			JDialog reminder = Gui.window(JDialog.class, "Purchase Reminder");
			Gui.click(reminder, "Continue Evaluation");
			Gui.until("reminder closed", () -> !reminder.isShowing());
		}
		JDialog prompt = Gui.window(JDialog.class, "Instant Message");
		Gui.type(prompt, host);
		Gui.click(prompt, "OK");
	}

	@Test
	public void callingThisCopyChatsBothWaysUntilOneSideCloses() {
		// Calling localhost reaches this same program, so two Chat windows open, and both peers
		// are named Dude.
		call("localhost");
		Chat[] chats = new Chat[2];
		// Each window shows before its first line; only a window with its first line counts.
		Gui.until("both windows", () -> {
			// Both slots are cleared on each poll, so a window that no longer shows or lacks its
			// first line is not kept.
			chats[0] = chats[1] = null;
			for (Window window : Window.getWindows()) {
				if (window instanceof Chat && window.isShowing()) {
					String first = transcript(window).getText();
					if (first.startsWith("Connected to Dude (" + TChat.myStatus + ").")) {
						chats[0] = (Chat) window;
					} else if (first.startsWith("Dude (" + TChat.myStatus + ") wants to chat.")) {
						chats[1] = (Chat) window;
					}
				}
			}
			return chats[0] != null && chats[1] != null;
		});
		Gui.until("main iconified", () -> main.getExtendedState() == Frame.ICONIFIED);
		main.setExtendedState(Frame.NORMAL);
		// At this point the called window's transcript holds only its opening line.
		assertEquals("Dude (" + TChat.myStatus + ") wants to chat.\n", transcript(chats[1]).getText());

		say(chats[0], "hello");
		Gui.until("hello crossed", () -> transcript(chats[1]).getText().endsWith("\nDude: hello\n"));
		say(chats[1], "hi");
		// The first window shows its own hello and the hi it received, and both carry the same
		// name because both ends signed in as Dude.
		Gui.until("hi crossed", () -> transcript(chats[0]).getText().endsWith("\nDude: hello\nDude: hi\n"));

		// Closing one window closes its socket, which ends the other window's read.
		Gui.close(chats[1]);
		Gui.until("Send disabled", () -> !Gui.button(chats[0], "Send").isEnabled());
		assertTrue(transcript(chats[0]).getText().endsWith("\nDude has left the conversation.\n"));
		Gui.close(chats[0]);
	}

	@Test
	public void badHostGivesConnectionError() {
		// Names under .invalid never resolve, so the connection fails and an error dialog is
		// expected.
		call("no.such.host.invalid");
		Gui.click(Gui.window(JDialog.class, "Connection Error"), "OK");
	}
}
