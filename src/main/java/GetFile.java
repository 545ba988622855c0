/*
 * Shows an incoming file-transfer request from a peer, lets the user pick where to save it, and
 * then receives the file over an already open connection. The constructor builds the dialog and
 * then calls getFile, which blocks reading fromClient, so the constructor returns only after the
 * transfer ends or fails. Accept runs on the event thread: it picks the target file and sends an
 * empty line through toClient. getFile then waits for the peer's first line, swaps the dialog to a
 * progress view and writes one byte for each incoming line. Cancel, or closing the window, closes
 * the socket, or only disposes the dialog when there is no socket.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.Socket;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Registers itself as the listener for both buttons and for the window, so control events arrive
 * in actionPerformed and windowClosing.
 */
public final class GetFile extends JDialog implements ActionListener,
		WindowListener {
	private Socket socket;

	private BufferedReader fromClient;

	private PrintStream toClient;

	private String userName;

	private String fileName;

	/**
	 * Expected size in bytes, used only as the progress bar maximum; the receive loop stops at end
	 * of stream, not at this count.
	 */
	private int fileLength;

	private GridBagLayout gridBagLayout;

	private GridBagConstraints gridBagConstraint;

	private JPanel contentPane;

	private JButton buttonCancel;

	private JFileChooser fileChooser;

	/**
	 * Stays null until Accept is approved; getFile dereferences it as soon as the peer's first
	 * line arrives.
	 */
	private File file;

	public GetFile(Socket socket, BufferedReader fromClient,
			PrintStream toClient, String userName, String fileName,
			String fileLength) {
		this.socket = socket;
		this.fromClient = fromClient;
		this.toClient = toClient;
		this.userName = userName;
		this.fileName = fileName;
		// Non-numeric text throws NumberFormatException before any window appears: "2048" gives
		// 2048, but "2 KB" aborts construction.
		this.fileLength = Integer.parseInt(fileLength);

		gridBagLayout = new GridBagLayout();
		gridBagConstraint = new GridBagConstraints();
		contentPane = new JPanel(gridBagLayout);
		fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Save As");
		// Preselects the name the sender offered, resolved against the chooser's current
		// directory.
		fileChooser.setSelectedFile(new File(this.fileName));

		fromClient = null;
		toClient = null;

		intializeComponents();

		// This line runs only after getFile has returned; the dialog can still be showing if the
		// stream ended before the download started or if an error stopped it.
		if (super.isVisible()) {
			super.dispose();
		}

		this.socket = null;
		this.fromClient = null;
		this.toClient = null;
		this.userName = null;
		this.fileName = null;
		this.fileLength = 0;

		gridBagLayout = null;
		gridBagConstraint = null;
		contentPane = null;
		buttonCancel = null;
		fileChooser = null;
		file = null;
	}

	private void intializeComponents() {
		super.setTitle("File Transfer Request...");
		super.setSize(501, 252);
		super.setLocationByPlatform(true);
		// Routes the close button to windowClosing, so closing the window goes through
		// stopFileDownload instead of only hiding the dialog.
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(this);

		JLabel labelRequest = new JLabel(userName + " is sending you a file...");
		gridBagConstraint.gridx = 0;
		gridBagConstraint.gridy = 0;
		contentPane.add(labelRequest, gridBagConstraint);
		gridBagConstraint.gridy = 1;
		contentPane.add(Box.createVerticalStrut(40),
				gridBagConstraint);
		labelRequest = null;

		JPanel bottomPanel = new JPanel();

		JButton buttonAccept = new JButton("Accept");
		buttonAccept.setActionCommand("Accept");
		buttonAccept.setMnemonic(KeyEvent.VK_A);
		buttonAccept.addActionListener(this);
		bottomPanel.add(buttonAccept);
		buttonAccept = null;

		// Kept in a field because getFile moves this same button into the progress view.
		buttonCancel = new JButton("Cancel");
		buttonCancel.setActionCommand("Cancel");
		buttonCancel.setMnemonic(KeyEvent.VK_C);
		buttonCancel.addActionListener(this);
		bottomPanel.add(buttonCancel);

		gridBagConstraint.gridy = 2;
		contentPane.add(bottomPanel, gridBagConstraint);
		bottomPanel = null;

		super.add(contentPane);

		TChat.cleanUpMemory();
		super.setVisible(true);
		super.toFront();
		// The dialog is not modal, so setVisible returns at once and this call blocks the
		// constructing thread while the user answers the request.
		getFile();
	}

	private void getFile() {
		try {
			// Waits for the first line from the peer. At end of stream nothing is downloaded and
			// the request dialog stays up. file must already be set by Accept when this line
			// arrives.
			if (fromClient.readLine() == null) {
				return;
			}
			// Disposes the request view before the same contentPane is rebuilt as the progress
			// view and shown again.
			super.dispose();

			// Deleting first and then creating the file guarantees the download starts from an
			// empty file, even when the user agreed to replace an existing one.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			BufferedOutputStream bufferOutputStream = new BufferedOutputStream(
					fileOutputStream);

			contentPane.removeAll();

			JLabel labelDownloading = new JLabel("Downloading file:");
			gridBagConstraint.gridy = 0;
			gridBagConstraint.anchor = GridBagConstraints.WEST;
			contentPane.add(labelDownloading, gridBagConstraint);

			gridBagConstraint.gridy = 1;
			contentPane.add(Box.createVerticalStrut(10),
					gridBagConstraint);

			// The bar ranges over 0..fileLength and advances by one for each byte received.
			JProgressBar bar = new JProgressBar(0, fileLength);
			bar.setStringPainted(true);
			gridBagConstraint.gridy = 2;
			gridBagConstraint.fill = GridBagConstraints.HORIZONTAL;
			contentPane.add(bar, gridBagConstraint);

			gridBagConstraint.fill = GridBagConstraints.NONE;
			gridBagConstraint.gridy = 3;
			contentPane.add(Box.createVerticalStrut(10),
					gridBagConstraint);

			JLabel labelFrom = new JLabel("<html>From:&nbsp;" + userName
					+ "</html>");
			gridBagConstraint.gridy = 4;
			contentPane.add(labelFrom, gridBagConstraint);

			JLabel labelFileName = new JLabel("<html>File:&nbsp;"
					+ file.getName() + "</html>");
			gridBagConstraint.gridy = 5;
			contentPane.add(labelFileName, gridBagConstraint);

			gridBagConstraint.gridy = 6;
			contentPane.add(Box.createVerticalStrut(20),
					gridBagConstraint);

			gridBagConstraint.anchor = GridBagConstraints.CENTER;
			gridBagConstraint.gridy = 7;
			contentPane.add(Box.createVerticalStrut(20),
					gridBagConstraint);

			gridBagConstraint.gridy = 8;
			gridBagConstraint.anchor = GridBagConstraints.EAST;
			contentPane.add(buttonCancel, gridBagConstraint);

			super.setTitle("Downloading File from " + userName);
			super.setVisible(true);

			// each line carries one byte value as decimal text
			String inputLine = null;
			int counter = 0;
			while ((inputLine = fromClient.readLine()) != null) {
				// For example, "65" writes 0x41. write keeps only the low eight bits, so "255" and
				// "-1" both write 0xFF. A non-numeric line throws, and the catch block runs with
				// the file only partly written.
				int inByte = Integer.parseInt(inputLine);
				bufferOutputStream.write(inByte);
				++counter;
				bar.setValue(counter);
			}
			bufferOutputStream.close();
			fileOutputStream.close();

			labelDownloading = null;
			labelFrom = null;
			labelFileName = null;
			bar = null;
			fileOutputStream = null;
			bufferOutputStream = null;
			inputLine = null;
			counter = 0;
		} catch (Exception exception) {
			exception.printStackTrace();

			// Also reports the failure caused by Cancel closing the socket in the middle of a
			// read.
			JOptionPane.showMessageDialog(this, exception, "File Download Error",
					JOptionPane.ERROR_MESSAGE);
			exception = null;
		}
	}

	private void startFileDownload() {
		try {
			if (toClient != null) {
				// The empty line is the accept signal; getFile ignores the content of the peer's
				// reply and only checks that one arrives.
				toClient.println("");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			exception = null;
		}
	}

	private void stopFileDownload() {
		try {
			if (socket != null) {
				// When fromClient reads from this socket, closing it makes the blocked readLine in
				// getFile fail, and that failure ends the download through getFile's catch block.
				socket.close();
			} else {
				super.dispose();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			exception = null;
		}
	}

	public void actionPerformed(ActionEvent actionEvent) {
		String actionCommand = actionEvent.getActionCommand();
		if (actionCommand != null) {
			if (actionCommand.equals("Accept")) {
				int returnValue = fileChooser.showSaveDialog(this);
				if (returnValue == JFileChooser.APPROVE_OPTION) {
					// An absolute path keeps the overwrite prompt and getFile pointing at the same
					// location.
					file = fileChooser.getSelectedFile().getAbsoluteFile();
					if (!file.exists()) {
						startFileDownload();
					} else {
						int confirmValue = JOptionPane
								.showConfirmDialog(
										this,
										file.getAbsolutePath()
												+ " already exists.\nDo you want to replace it?",
										"Save As",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
						// Answering No sends nothing, so the request stays open and Accept can be
						// pressed again.
						if (confirmValue == JOptionPane.YES_OPTION) {
							startFileDownload();
						}
					}
				}
			} else if (actionCommand.equals("Cancel")) {
				stopFileDownload();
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

	/**
	 * Because the default close operation does nothing, this is the only way the close button
	 * acts.
	 */
	public void windowClosing(WindowEvent windowEvent) {
		stopFileDownload();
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
