/*
 * Tests the help window. They cover the Help menu entries, the tree, links, Back, Backspace and
 * Home, a Help opened with no page, hiding and showing the navigation tabs, the Edit menu's copy,
 * a bad URL, dialogs closed by Escape, and printing to a fake printer. A page counts as shown only
 * when the page pane's URL ends with its file name and the document text holds a known heading.
 * After each test every Help window is disposed, so lookups by title find only the window the test
 * opened. All tests share the one program brought up by Gui.start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.lang.reflect.Proxy;
import java.util.Enumeration;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {
	static JFrame main;

	@BeforeClass
	public static void start() {
		main = Gui.start();
	}

	@After
	public void closeHelp() {
		// Disposing every Help window means a later lookup cannot pick up a window left over from
		// an earlier test.
		for (Window window : Window.getWindows()) {
			if (window instanceof Help) {
				window.dispose();
			}
		}
	}

	static Help help() {
		// If more than one window matches, Gui.window keeps the last one listed.
		return Gui.window(Help.class, "TChat Help");
	}

	static JTextPane page(Help help) {
		// Help holds more than one JTextPane; the page pane is the HTML one, and the navigation
		// tabs' pane has another content type.
		return Gui.find(help, JTextPane.class, p -> "text/html".equals(p.getContentType()));
	}

	static String text(JTextPane pane) {
		try {
			// This reads the document's text rather than getText, which would return markup for
			// HTML. A failure while the page loads gives an empty string, so the waiting poll
			// tries again.
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		} catch (Exception e) {
			return "";
		}
	}

	/** Waits until the page pane shows that page, loaded. */
	static void shows(Help help, String page, String heading) {
		JTextPane pane = page(help);
		// The URL can change before the new document is in, so the heading check makes sure the
		// content has arrived.
		Gui.until(page, () -> pane.getPage() != null && pane.getPage().toString().endsWith("/" + page)
				&& text(pane).contains(heading));
	}

	/** Opens Help Topics as the Help menu does and waits for its Introduction page. */
	static Help topics() {
		Gui.menu(main, "Help", "Help Topics");
		Help help = help();
		shows(help, "Introduction.html", "Signing in");
		return help;
	}

	@Test
	public void helpMenuOpensEachPage() {
		// Each row holds a Help menu item, the page file it should open and a text found on that
		// page.
		String[][] items = {
			{"Help Topics", "Introduction.html", "Signing in"},
			{"Technical Support", "Technical_Support.html", "does not get through"},
			{"Frequently Asked Questions", "Frequently_Asked_Questions.html", "Why can't I send"},
			{"Ordering Information", "Ordering_Information.html", "It chats"}
		};
		for (String[] item : items) {
			Gui.menu(main, "Help", item[0]);
			Help help = help();
			shows(help, item[1], item[2]);
			// Each Help window is closed before the next round, so the next lookup finds the new
			// one.
			Gui.menu(help, "File", "Exit");
			Gui.until("Help closed", () -> !help.isShowing());
		}
	}

	@Test
	public void purchaseReminderOpensOrderingHelpOrCloses() {
		// The reminder is built on the event thread without waiting, so the test thread can go on
		// to find and click it.
		java.awt.EventQueue.invokeLater(() -> new PurchaseReminder(main));
		Gui.click(Gui.window(JDialog.class, "Purchase Reminder"), "Purchase Now...");
		// Purchase Now is expected to open Help at the ordering page.
		shows(help(), "How_to_Order.html", "To order the full");
		java.awt.EventQueue.invokeLater(() -> new PurchaseReminder(main));
		JDialog reminder = Gui.window(JDialog.class, "Purchase Reminder");
		Gui.click(reminder, "Continue Evaluation");
		Gui.until("closed", () -> !reminder.isShowing());
	}

	/** Selects that topic in Help's tree, as a click on it does. */
	static void select(Help help, String topic) {
		JTree tree = Gui.find(help, JTree.class, t -> true);
		// The depth-first walk visits every node and matches on node text; if two nodes share a
		// text, the last one visited ends up selected.
		Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (node.toString().equals(topic)) {
				Gui.onEdt(() -> tree.setSelectionPath(new TreePath(node.getPath())));
			}
		}
	}

	@Test
	public void treeLinksBackAndHomeNavigate() throws Exception {
		Help help = topics();
		JTextPane pane = page(help);
		select(help, "How to Order");
		shows(help, "How_to_Order.html", "To order the full");
		// Back returns to the Introduction page that topics loaded first.
		Gui.click(help, "Back");
		shows(help, "Introduction.html", "Signing in");

		// The page loads and lays out while it shows, so the link's point is taken and clicked in
		// one turn of the event thread, once the pane's view puts the link there.
		boolean[] clicked = new boolean[1];
		Gui.until("link laid out", () -> {
			Gui.onEdt(() -> {
				try {
					// The point is taken two chars into the link and mapped back to the model; the
					// click counts only if that point lands inside the link's text. For example,
					// with the link at offset 120, the hit must fall in 120 to 135. A link offset
					// of -1 is rejected by the check.
					int link = text(pane).lastIndexOf("Frequently Asked");
					// Before layout this may fail or give null; either case throws into the catch
					// and the poll retries.
					Rectangle2D at = pane.modelToView2D(link + 2);
					Point point = new Point((int) at.getCenterX(), (int) at.getCenterY());
					int hit = pane.viewToModel2D(point);
					if (link >= 0 && hit >= link && hit < link + "Frequently Asked".length()) {
						pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
								0, point.x, point.y, 1, false, MouseEvent.BUTTON1));
						// The flag is set only after the click, and until stops asking once it
						// holds, so the click is not repeated.
						clicked[0] = true;
					}
				} catch (Exception notLaidOutYet) {
					// Tried again on the next turn.
				}
			});
			return clicked[0];
		});
		shows(help, "Frequently_Asked_Questions.html", "Why can't I send");
		Gui.menu(help, "Go", "Home Page");
		shows(help, "Introduction.html", "Signing in");
		// Backspace in the page pane is expected to act as Back, returning to the page visited
		// before Home.
		Gui.key(pane, KeyEvent.VK_BACK_SPACE);
		shows(help, "Frequently_Asked_Questions.html", "Why can't I send");
		Gui.menu(help, "Go", "Back");
		shows(help, "Introduction.html", "Signing in");
	}

	@Test
	public void blankHelpOpensJumpToUrlAndKeepsTheTopicChosen() {
		// Help with a null argument is expected to open a window that still has its tree and Go
		// menu.
		Gui.onEdt(() -> new Help(null));
		Help help = help();
		Gui.menu(help, "Go", "URL...");
		JDialog jump = Gui.window(JDialog.class, "Jump to URL");
		Gui.click(jump, "Cancel");
		Gui.until("URL dialog closed", () -> !jump.isShowing());
		select(help, "How to Order");
		shows(help, "How_to_Order.html", "To order the full");
		Gui.menu(help, "Go", "Home Page");
		shows(help, "Introduction.html", "Signing in");
		Gui.menu(help, "Go", "Back");
		// Back from Home returns to the topic chosen in the tree, so tree selections enter the
		// history.
		shows(help, "How_to_Order.html", "To order the full");
	}

	@Test
	public void navigationHidesAndShowsAndTreeOpensAndClosesAll() {
		Help help = topics();
		// The navigation tabs' scroll pane is the one whose view is a non-HTML text pane.
		JScrollPane tabs = Gui.find(help, JScrollPane.class, s -> s.getViewport().getView() instanceof JTextPane
				&& !"text/html".equals(((JTextPane) s.getViewport().getView()).getContentType()));
		Gui.click(help, "Hide Tab");
		// The Hide Tab button and the View menu's check item are expected to stay in step, with
		// the button becoming Show Tab.
		Gui.until("hidden", () -> !tabs.isVisible() && !((JMenuItem) Gui.button(help.getJMenuBar(), "Navigation Tabs")).isSelected());
		Gui.click(help, "Show Tab");
		Gui.until("shown", () -> tabs.isVisible() && Gui.button(help.getJMenuBar(), "Navigation Tabs").isSelected());
		Gui.menu(help, "View", "Navigation Tabs");
		Gui.until("hidden by View", () -> !tabs.isVisible() && Gui.button(help, "Show Tab").isVisible());
		Gui.menu(help, "View", "Navigation Tabs");
		Gui.until("shown by View", () -> tabs.isVisible() && Gui.button(help, "Hide Tab").isVisible());

		JTree tree = Gui.find(help, JTree.class, t -> true);
		Gui.click(tree.getComponentPopupMenu(), "Open all");
		// Seven rows show with every node open and two with all closed; these counts hold for this
		// help's tree.
		Gui.until("all open", () -> tree.getRowCount() == 7);
		Gui.click(tree.getComponentPopupMenu(), "Close all");
		Gui.until("all closed", () -> tree.getRowCount() == 2);
	}

	@Test
	public void editMenuCopiesOnlyWhatIsSelected() throws Exception {
		Help help = topics();
		// Edit is the menu bar's second menu.
		JMenu edit = help.getJMenuBar().getMenu(1);
		// Selecting the menu opens it, so its items are expected to reflect the current selection:
		// Copy stays off while nothing is selected.
		Gui.onEdt(() -> edit.setSelected(true));
		assertFalse(Gui.button(edit, "Copy").isEnabled());
		assertTrue(Gui.button(edit, "Select All").isEnabled());
		Gui.onEdt(() -> edit.setSelected(false));
		Gui.click(edit, "Select All");
		Gui.until("selected", () -> page(help).getSelectedText() != null);
		Gui.onEdt(() -> edit.setSelected(true));
		assertTrue(Gui.button(edit, "Copy").isEnabled());
		Gui.click(edit, "Copy");
		// The click runs later on the event thread, so the clipboard is polled.
		Gui.until("copied", () -> {
			try {
				return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString()
						.contains("The program is a messenger");
			} catch (Exception e) {
				return false;
			}
		});
		Gui.onEdt(() -> edit.setSelected(false));
	}

	@Test
	public void badUrlShowsErrorPageAndEscapeClosesDialogs() {
		Help help = topics();
		Gui.menu(help, "Go", "URL...");
		JDialog jump = Gui.window(JDialog.class, "Jump to URL");
		// This text is not a loadable URL, so Help is expected to show its error page.
		Gui.type(jump, "no such page");
		Gui.click(jump, "OK");
		shows(help, "ErrorPage.html", "could not be opened");
		Gui.until("URL dialog closed", () -> !jump.isShowing());

		Gui.click(Gui.find(help, JTree.class, t -> true).getComponentPopupMenu(), "Jump to URL...");
		JDialog again = Gui.window(JDialog.class, "Jump to URL");
		Gui.key(Gui.find(again, javax.swing.JTextField.class, f -> f.isEditable()), KeyEvent.VK_ESCAPE);
		Gui.until("URL dialog closed", () -> !again.isShowing());
		Gui.menu(help, "Help", "About HTML Help...");
		JDialog about = Gui.window(JDialog.class, "About HTML Help");
		// Escape is expected to close the URL dialog from its text field and the About dialog from
		// its OK button.
		Gui.key(Gui.button(about, "OK"), KeyEvent.VK_ESCAPE);
		Gui.until("About closed", () -> !about.isShowing());

		// A Jump to URL dialog closed by its close box leaves the About dialog's OK working.
		Gui.menu(help, "Go", "URL...");
		JDialog boxed = Gui.window(JDialog.class, "Jump to URL");
		// The URL dialog is closed by its close box here, after which the About dialog's OK must
		// still close it.
		Gui.close(boxed);
		Gui.menu(help, "Help", "About HTML Help...");
		JDialog aboutAgain = Gui.window(JDialog.class, "About HTML Help");
		Gui.click(aboutAgain, "OK");
		Gui.until("About closed by OK", () -> !aboutAgain.isShowing());
	}

	@Test
	public void printSendsThePageToTheChosenPrinter() {
		Object[] printed = new Object[1];
		// The fake job takes the Doc's Pageable and draws page 0 into a white 600 by 800 image; it
		// hands the image to the test thread through the array.
		DocPrintJob job = (DocPrintJob) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {DocPrintJob.class}, (proxy, method, args) -> {
					if (method.getName().equals("print")) {
						Pageable pages = (Pageable) ((Doc) args[0]).getPrintData();
						BufferedImage image = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
						java.awt.Graphics2D graphics = image.createGraphics();
						graphics.setColor(Color.WHITE);
						graphics.fillRect(0, 0, 600, 800);
						assertEquals(Printable.PAGE_EXISTS, pages.getPrintable(0).print(graphics, pages.getPageFormat(0), 0));
						printed[0] = image;
					}
					return null;
				});
		// The fake service is named Test Printer and accepts pageable and printable flavors; any
		// other boolean query answers false and everything else answers null.
		PrintService printer = (PrintService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {PrintService.class}, (proxy, method, args) -> {
					switch (method.getName()) {
						case "getName": case "toString": return "Test Printer";
						case "createPrintJob": return job;
						case "getAttributes": return new HashPrintServiceAttributeSet();
						case "getSupportedDocFlavors": return new DocFlavor[] {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};
						case "isDocFlavorSupported": return ((DocFlavor) args[0]).getMediaSubtype().equals("java.awt.print.pageable")
								|| ((DocFlavor) args[0]).getRepresentationClassName().startsWith("java.awt.print.");
						case "getSupportedAttributeCategories": return new Class<?>[0];
						// Equality and hash go by identity, so the lookup and the dialog can tell
						// this service apart from the others.
						case "equals": return proxy == args[0];
						case "hashCode": return 1;
						default: return method.getReturnType() == boolean.class ? false : null;
					}
				});
		// Once registered, the service is expected to be listed in the print dialog.
		assertTrue(PrintServiceLookup.registerService(printer));
		Help help = topics();
		Gui.menu(help, "File", "Print...");
		JDialog dialog = Gui.window(JDialog.class, "Print");
		// The dialog's first combo box is taken to be the printer choice.
		Gui.onEdt(() -> Gui.find(dialog, JComboBox.class, c -> true).setSelectedItem("Test Printer"));
		Gui.click(dialog, "Print");
		Gui.until("printed", () -> printed[0] != null);
		BufferedImage image = (BufferedImage) printed[0];
		// More than 100 pixels that are not white means the page was actually drawn rather than
		// left blank.
		int dark = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				dark += image.getRGB(x, y) == Color.WHITE.getRGB() ? 0 : 1;
			}
		}
		assertTrue("page drawn", dark > 100);
	}
}
