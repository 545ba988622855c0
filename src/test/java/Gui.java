import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from a test thread, as a user would. The program is started once
 * per JVM, since its server socket is static.
 */
final class Gui {
	static JFrame main;

	/** Starts the program as its users do and signs in with an empty name. */
	static synchronized JFrame start() {
		if (main == null) {
			TChat.main(new String[0]);
			window(JWindow.class, null);
			click(window(Window.class, "Sign In"), "OK");
			main = (JFrame) window(Frame.class, "TChat - Dude");
			// The title comes just before the server binds; a second copy reaches the first one.
			until("listening", () -> {
				try {
					new Socket("localhost", TChat.getPort()).close();
					return true;
				} catch (IOException refused) {
					return false;
				}
			});
		}
		return main;
	}

	/** A second copy of the program, started by ProgramTest; args[0] is how it is closed. */
	public static void main(String[] args) {
		try {
			start();
			click(window(Window.class, "Error Binding Server"), "OK");
			if (args[0].equals("Exit")) {
				menu(main, "File", "Exit");
			} else {
				close(main);
			}
		} catch (Throwable failure) {
			failure.printStackTrace();
			System.exit(2);
		}
	}

	/** Asks the condition until it holds, and no more, since some conditions act (click, connect). */
	static void until(String what, BooleanSupplier condition) {
		boolean met = condition.getAsBoolean();
		for (int wait = 0; wait < 300 && !met; wait++) {
			pause(100);
			met = condition.getAsBoolean();
		}
		assertTrue(what, met);
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static String title(Window window) {
		return window instanceof Frame ? ((Frame) window).getTitle()
				: window instanceof Dialog ? ((Dialog) window).getTitle() : null;
	}

	/** The showing window of that type and title (frames and dialogs); a null title takes any. */
	static <T extends Window> T window(Class<T> type, String title) {
		Window[] found = new Window[1];
		until("window " + title, () -> {
			for (Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing() && (title == null || title.equals(title(window)))) {
					found[0] = window;
				}
			}
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	static boolean showing(String title) {
		for (Window window : Window.getWindows()) {
			if (window.isShowing() && title.equals(title(window))) {
				return true;
			}
		}
		return false;
	}

	static <T> T find(Container container, Class<T> type, Predicate<T> wanted) {
		Component[] children = container instanceof JMenu ? ((JMenu) container).getMenuComponents()
				: container.getComponents();
		for (Component child : children) {
			if (type.isInstance(child) && wanted.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T inner = find((Container) child, type, wanted);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	static AbstractButton button(Container container, String text) {
		AbstractButton button = find(container, AbstractButton.class,
				b -> text.equals(b.getText() == null ? null : b.getText().trim()) || text.equals(b.getToolTipText()));
		assertTrue("button " + text, button != null);
		return button;
	}

	/**
	 * Clicks later on the event thread, since many clicks open a modal dialog; as a user does, it
	 * first waits for the button to be enabled.
	 */
	static void click(Container container, String text) {
		AbstractButton button = button(container, text);
		until(text + " enabled", button::isEnabled);
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Clicks the item at the end of a menu path, such as "File", "My Status", "Busy". */
	static void menu(JFrame frame, String... path) {
		JMenuBar bar = frame.getJMenuBar();
		Container menu = null;
		for (int i = 0; i < bar.getMenuCount(); i++) {
			if (bar.getMenu(i).getText().equals(path[0])) {
				menu = bar.getMenu(i);
			}
		}
		for (int i = 1; i < path.length - 1; i++) {
			menu = button(menu, path[i]);
		}
		click(menu, path[path.length - 1]);
	}

	static void type(Container container, String text) {
		onEdt(() -> find(container, JTextField.class, f -> f.isEditable()).setText(text));
	}

	static void key(Component component, int keyCode) {
		onEdt(() -> component.dispatchEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	/** Closes a window by its close box. */
	static void close(Window window) {
		onEdt(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	static void onEdt(Runnable runnable) {
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
