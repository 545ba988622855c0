/*
 * Tests file receiving, plus the send dialog and its text-field menu. offer plays the sending
 * copy: it connects and writes one URL-encoded handshake with task=_file, a file name and a length
 * of 3. After Accept and a confirmed destination, the receiver writes an empty line, and the test
 * answers with an empty line and then one decimal byte value per line; closing the socket ends the
 * transfer. Cancel is expected to close the connection without a line and to report the ended
 * read. The last test drives PopupMenu on the send dialog's host field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTransferTest {
	static JFrame main;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		main = Gui.start();
	}

	@Test
	public void sendStopsAtTheEvaluationNoticeAndCancelCloses() {
		// Sending is expected to stop at a notice containing "not available"; the toolbar button
		// and the File menu both open the same dialog.
		Gui.click(main, "Send File");
		JDialog send = Gui.window(JDialog.class, "Send a File...");
		Gui.click(send, "Send");
		JDialog notice = Gui.window(JDialog.class, "TChat");
		assertTrue(Gui.find(notice, JLabel.class, l -> l.getText().contains("not available")) != null);
		Gui.click(notice, "OK");
		Gui.click(send, "Cancel");
		Gui.until("closed", () -> !send.isShowing());
		Gui.menu(main, "File", "Send a File To");
		JDialog again = Gui.window(JDialog.class, "Send a File...");
		Gui.click(again, "Cancel");
		Gui.until("closed again", () -> !again.isShowing());
	}

	/** Plays the sending copy: sends the request and returns the connection. */
	static Socket offer(String fileName) throws Exception {
		Socket peer = new Socket("localhost", TChat.getPort());
		new PrintStream(peer.getOutputStream(), true).println(URLEncoder.encode(
				"?userName=Peer&task=_file&fileName=" + fileName + "&fileLength=3&", Charset.defaultCharset().name()));
		return peer;
	}

	@Test
	public void acceptedFileReplacesTheChosenOneWithTheBytesSent() throws Exception {
		// newFile creates the file empty, so choosing it makes the saver ask whether to replace
		// it.
		File saved = folder.newFile("a.txt");
		Socket peer = offer("C:\\dir\\a.txt");
		PrintStream toPeer = new PrintStream(peer.getOutputStream(), true);
		BufferedReader fromPeer = new BufferedReader(new InputStreamReader(peer.getInputStream()));
		JDialog request = Gui.window(JDialog.class, "File Transfer Request...");
		assertTrue(Gui.find(request, JLabel.class, l -> l.getText().equals("Peer is sending you a file...")) != null);
		Gui.click(request, "Accept");
		JDialog saveAs = Gui.window(JDialog.class, "Save As");
		JFileChooser chooser = Gui.find(saveAs, JFileChooser.class, c -> true);
		// The offer was a full path, but the chooser is expected to propose only its last part,
		// a.txt.
		assertEquals("a.txt", chooser.getSelectedFile().getName());
		// The chooser is a Swing component, so it is changed and approved on the event thread.
		Gui.onEdt(() -> {
			chooser.setSelectedFile(saved);
			chooser.approveSelection();
		});
		Gui.until("chooser closed", () -> !saveAs.isShowing());
		// This second "Save As" dialog is the replace confirmation.
		JDialog replace = Gui.window(JDialog.class, "Save As");
		assertTrue(Gui.find(replace, JLabel.class, l -> l.getText().contains("already exists")) != null);
		Gui.click(replace, "Yes");
		// The receiver's empty line marks it as ready; the test answers with an empty line and
		// then the bytes.
		assertEquals("", fromPeer.readLine());
		toPeer.println("");
		// Each byte travels as a decimal number on its own line: 65, 66 and 255 must come out as
		// the three bytes of the file.
		toPeer.println(65);
		toPeer.println(66);
		toPeer.println(255);
		peer.close();
		Gui.until("saved", () -> {
			try {
				return new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").equals("AB\u00ff");
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	public void cancelEndsTheTransfer() throws Exception {
		Socket peer = offer("b.txt");
		JDialog request = Gui.window(JDialog.class, "File Transfer Request...");
		Gui.click(request, "Cancel");
		// Cancel makes the receiver close its end, so readLine returns null without any line.
		assertNull(new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine());
		peer.close();
		// The closed socket ends the waiting read through an exception, which is reported.
		Gui.click(Gui.window(JDialog.class, "File Download Error"), "OK");
		Gui.until("request closed", () -> !request.isShowing());
	}
	@Test
	public void textFieldMenuUndoesCutsPastesDeletesAndAligns() {
		Gui.menu(main, "File", "Send a File To");
		JDialog send = Gui.window(JDialog.class, "Send a File...");
		JTextField to = Gui.find(send, JTextField.class, f -> true);
		PopupMenu menu = (PopupMenu) to.getComponentPopupMenu();
		Gui.onEdt(() -> menu.show(to, 0, 0));
		for (String item : new String[] {"Undo", "Cut", "Copy", "Delete", "Select All"}) {
			// With the field empty, only Paste is expected to be enabled.
			assertFalse(item, Gui.button(menu, item).isEnabled());
		}
		assertTrue(Gui.button(menu, "Paste").isEnabled());
		Gui.onEdt(() -> {
			menu.setVisible(false);
			// Setting the text counts as one undoable edit, so Undo empties the field.
			to.setText("host");
		});
		assertTrue(Gui.button(menu, "Select All").isEnabled());
		Gui.click(menu, "Undo");
		Gui.until("undone", () -> to.getText().isEmpty());
		// A second Undo brings the text back, so the item acts as undo and redo in turn.
		Gui.click(menu, "Undo");
		Gui.until("redone", () -> to.getText().equals("host"));
		Gui.onEdt(() -> menu.show(to, 0, 0));
		Gui.click(menu, "Select All");
		Gui.until("selected", () -> "host".equals(to.getSelectedText()));
		Gui.onEdt(() -> {
			menu.setVisible(false);
			// The menu is hidden and shown again before each item that acts on a selection.
			menu.show(to, 0, 0);
		});
		Gui.click(menu, "Cut");
		Gui.until("cut", () -> to.getText().isEmpty());
		Gui.click(menu, "Paste");
		Gui.until("pasted", () -> to.getText().equals("host"));
		Gui.onEdt(() -> {
			menu.setVisible(false);
			// Deleting the selection of the first two chars turns "host" into "st".
			to.select(0, 2);
			menu.show(to, 0, 0);
		});
		Gui.click(menu, "Delete");
		Gui.until("deleted", () -> to.getText().equals("st"));
		Gui.click(menu, "Right to left Reading order");
		// The reading-order item is expected to right-align the field.
		Gui.until("right to left", () -> to.getHorizontalAlignment() == JTextField.RIGHT);
		Gui.onEdt(() -> menu.setVisible(false));
		Gui.click(send, "Cancel");
		Gui.until("closed", () -> !send.isShowing());
	}
}
