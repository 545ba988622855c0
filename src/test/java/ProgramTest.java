/*
 * Starts the chat GUI once for the whole class and then drives it as a user and as a remote peer
 * would, through menu clicks and raw socket requests. Every test shares the one frame and the
 * static fields of TChat, so each test that changes a setting (status, toolbars, always-on-top,
 * look and feel) sets it back before it ends. Checks that depend on the GUI reacting wait with
 * Gui.until rather than asserting at once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProgramTest {
	/**
	 * Set once in start and read by every test; tests never replace it.
	 */
	static JFrame main;

	@BeforeClass
	public static void start() {
		main = Gui.start();
	}

	/** Sends one request line as a peer does; returns the reply line, decoded, or null. */
	static String request(String line) throws Exception {
		// The whole request is URL-encoded so that it travels as one line; for example
		// "?task=_none&" is sent as "%3Ftask%3D_none%26". The reply is decoded with the same
		// charset.
		String charset = Charset.defaultCharset().name();
		Socket peer = new Socket("localhost", TChat.getPort());
		new PrintStream(peer.getOutputStream(), true).println(URLEncoder.encode(line, charset));
		String reply = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine();
		// Each call opens its own connection and reads at most one reply line before closing.
		peer.close();
		// A null reply means the listener closed the connection without sending a line.
		return reply == null ? null : URLDecoder.decode(reply, charset);
	}

	@Test
	public void startSignsInAsDudeAndListens() throws Exception {
		assertEquals("TChat - Dude", main.getTitle());
		// Any task but _chat and _file is closed without a reply.
		assertEquals(null, request("?userName=Peer&task=_none&"));
	}

	@Test
	public void secondCopyCannotBindAndEndsByExitOrCloseBox() throws Exception {
		// Each copy runs Gui in a separate JVM on the same classpath, with "Exit" or "close" as
		// its argument, while this JVM already holds the port. inheritIO sends their output to the
		// test log.
		Process[] copies = new Process[2];
		String[] ways = {"Exit", "close"};
		for (int i = 0; i < 2; i++) {
			copies[i] = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "Gui", ways[i]).inheritIO().start();
		}
		for (Process copy : copies) {
			assertTrue(copy.waitFor(90, TimeUnit.SECONDS));
			// Both the menu exit and the close box must end the process with status 0.
			assertEquals(0, copy.exitValue());
		}
	}

	@Test
	public void statusGoesToPeersAndInvisibleRefusesThem() throws Exception {
		Gui.menu(main, "File", "My Status", "Busy");
		Gui.until("Busy", () -> "Busy".equals(TChat.myStatus));
		// A _chat request reporting status Away gets our name and Busy back. It also opens a chat
		// window named after the peer, which is disposed so that later window lookups stay
		// unambiguous.
		assertEquals("?userName=Dude&status=Busy&", request("?userName=Peer&task=_chat&status=Away&"));
		Gui.window(Chat.class, "Instant Message with Peer").dispose();

		Gui.menu(main, "File", "My Status", "Invisible to Everyone");
		Gui.until("connections refused", () -> {
			try {
				// A successful connect means something is still listening, so the wait goes on.
				new Socket("localhost", TChat.getPort()).close();
				return false;
			} catch (Exception refused) {
				// Only ConnectException counts as refused; any other failure keeps waiting.
				return refused instanceof ConnectException;
			}
		});
		Gui.menu(main, "File", "My Status", "Available");
		Gui.until("listening again", () -> {
			try {
				// Listening again shows as a _none request closed without a reply; a failed
				// connect means not yet.
				return request("?task=_none&") == null;
			} catch (Exception refused) {
				return false;
			}
		});
	}

	@Test
	public void viewMenuTogglesBarsAndAlwaysOnTop() {
		java.awt.Component toolBar = Gui.find(main, ToolBar.class, b -> true);
		// The status bar is the container that holds the status label.
		java.awt.Component statusBar = TChat.labelStatusBar.getParent();
		// Each item is toggled twice, so the frame ends as it began.
		Gui.menu(main, "View", "Toolbar");
		Gui.until("toolbar hidden", () -> !toolBar.isVisible());
		Gui.menu(main, "View", "Toolbar");
		Gui.until("toolbar shown", toolBar::isVisible);
		Gui.menu(main, "View", "Status Bar");
		Gui.until("status bar hidden", () -> !statusBar.isVisible());
		Gui.menu(main, "View", "Status Bar");
		Gui.until("status bar shown", statusBar::isVisible);
		Gui.menu(main, "View", "Always on Top");
		Gui.until("on top", main::isAlwaysOnTop);
		Gui.menu(main, "View", "Always on Top");
		Gui.until("not on top", () -> !main.isAlwaysOnTop());
	}

	@Test
	public void jugglerIsAnimated() {
		Icon first = TChat.labelJuggler.getIcon();
		// Compares icon references: any newly set frame counts.
		Gui.until("next frame", () -> TChat.labelJuggler.getIcon() != first);
	}

	@Test
	public void lookAndFeelIsSavedForNextStartAndUnknownFallsBack() throws Exception {
		String motif = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
		File laf = new File("TChat.laf");
		Gui.menu(main, "Look & Feel", "Motif Look & Feel");
		Gui.click(Gui.window(JDialog.class, "TChat"), "OK");
		// Choosing Motif and confirming the dialog writes "?laf=<class name>&" as the first line
		// of TChat.laf.
		assertEquals("?laf=" + motif + "&", Files.readAllLines(laf.toPath()).get(0));
		try {
			// Reloading reads the saved file, so Motif must come back and the item at index 1 of a
			// new menu must be selected.
			TChat.laf = LookAndFeel.setLookAndFeel();
			assertEquals(motif, UIManager.getLookAndFeel().getClass().getName());
			assertTrue(((JMenuItem) new LookAndFeelMenu(null).getMenuComponent(1)).isSelected());
		} finally {
			try (FileWriter writer = new FileWriter(laf)) {
				// An unknown class name in the file makes the next load fall back, as the
				// assertions below check; the file is then deleted for later runs.
				writer.write("?laf=no.such.LookAndFeel&\n");
			}
			TChat.laf = LookAndFeel.setLookAndFeel();
			laf.delete();
		}
		assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), TChat.laf);
		assertEquals(TChat.laf, UIManager.getLookAndFeel().getClass().getName());
	}

	@Test
	public void aboutShowsTheLogoUntilEscape() {
		Gui.menu(main, "Help", "About TChat...");
		JDialog about = Gui.window(JDialog.class, "About TChat");
		assertTrue(about.isModal());
		assertTrue(Gui.find(about, JLabel.class, l -> l.getText() != null && l.getText().contains("licensed to")) != null);
		// Escape must close the modal dialog; the wait allows for the close to happen after the
		// key event.
		Gui.key(about, KeyEvent.VK_ESCAPE);
		Gui.until("About closed", () -> !about.isShowing());
	}
}
