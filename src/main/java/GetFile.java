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

public final class GetFile extends JDialog implements ActionListener,
		WindowListener {
	private Socket socket;

	private BufferedReader fromClient;

	private PrintStream toClient;

	private String userName;

	private String fileName;

	private int fileLength;

	private GridBagLayout gridBagLayout1;

	private GridBagConstraints gridBagConstraint1;

	private JPanel contentPane;

	private JButton buttonCancel;

	private JFileChooser fileChooser1;

	private File file1;

	public GetFile(Socket socket, BufferedReader fromClient,
			PrintStream toClient, String userName, String fileName,
			String fileLength) {
		this.socket = socket;
		this.fromClient = fromClient;
		this.toClient = toClient;
		this.userName = userName;
		this.fileName = fileName;
		// A non-numeric length throws NumberFormatException here, before any window is built.
		this.fileLength = Integer.parseInt(fileLength);

		gridBagLayout1 = new GridBagLayout();
		gridBagConstraint1 = new GridBagConstraints();
		contentPane = new JPanel(gridBagLayout1);
		fileChooser1 = new JFileChooser();
		fileChooser1.setDialogTitle("Save As");
		fileChooser1.setSelectedFile(new File(this.fileName));

		fromClient = null;
		toClient = null;

		intializeComponents();

		// Reached only after getFile returns, that is, after the transfer ended or failed.
		if (super.isVisible()) {
			super.dispose();
		}

		this.socket = null;
		this.fromClient = null;
		this.toClient = null;
		this.userName = null;
		this.fileName = null;
		this.fileLength = 0;

		gridBagLayout1 = null;
		gridBagConstraint1 = null;
		contentPane = null;
		buttonCancel = null;
		fileChooser1 = null;
		file1 = null;
	}

	private void intializeComponents() {
		super.setTitle("File Transfer Request...");
		super.setSize(501, 252);
		super.setLocationByPlatform(true);
		// Closing the window goes through windowClosing, so it stops the transfer the same way
		// Cancel does.
		super.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		super.addWindowListener(this);

		JLabel labelText1 = new JLabel(userName + " is sending you a file...");
		gridBagConstraint1.gridx = 0;
		gridBagConstraint1.gridy = 0;
		contentPane.add(labelText1, gridBagConstraint1);
		gridBagConstraint1.gridy = 1;
		contentPane.add(javax.swing.Box.createVerticalStrut(40),
				gridBagConstraint1);
		labelText1 = null;

		JPanel jPanel1 = new JPanel();

		JButton buttonAccept = new JButton("Accept");
		buttonAccept.setActionCommand("Accept");
		buttonAccept.setMnemonic(KeyEvent.VK_A);
		buttonAccept.addActionListener(this);
		jPanel1.add(buttonAccept);
		buttonAccept = null;

		buttonCancel = new JButton("Cancel");
		buttonCancel.setActionCommand("Cancel");
		buttonCancel.setMnemonic(KeyEvent.VK_C);
		buttonCancel.addActionListener(this);
		jPanel1.add(buttonCancel);

		gridBagConstraint1.gridy = 2;
		contentPane.add(jPanel1, gridBagConstraint1);
		jPanel1 = null;

		super.add(contentPane);

		TChat.cleanUpMemory();
		super.setVisible(true);
		super.toFront();
		// Blocks the constructor's thread until the transfer ends. The dialog is non-modal, so
		// setVisible above returns at once and the buttons still respond.
		getFile();
	}

	private void getFile() {
		try {
			// Waits for the first line from the peer. At end of stream nothing is downloaded and
			// the request dialog stays up. file1 must already be set by Accept when this line
			// arrives.
			if (fromClient.readLine() == null) {
				return;
			}
			// The request view is torn down here and rebuilt as the progress view, which is shown
			// again below.
			super.dispose();

			if (file1.exists()) {
				file1.delete();
			}
			file1.createNewFile();
			FileOutputStream fileOutputStream = new FileOutputStream(file1);
			BufferedOutputStream bufferOutputStream = new BufferedOutputStream(
					fileOutputStream);

			contentPane.removeAll();

			JLabel labelText1 = new JLabel("Downloading file:");
			gridBagConstraint1.gridy = 0;
			gridBagConstraint1.anchor = GridBagConstraints.WEST;
			contentPane.add(labelText1, gridBagConstraint1);

			gridBagConstraint1.gridy = 1;
			contentPane.add(javax.swing.Box.createVerticalStrut(10),
					gridBagConstraint1);

			// counter rises by one per byte, so the bar is full after fileLength bytes, e.g. 2048
			// of 2048.
			JProgressBar jProgressBar1 = new JProgressBar(0, fileLength);
			jProgressBar1.setStringPainted(true);
			gridBagConstraint1.gridy = 2;
			gridBagConstraint1.fill = GridBagConstraints.HORIZONTAL;
			contentPane.add(jProgressBar1, gridBagConstraint1);

			// The constraints object is shared, so fill and anchor carry over to every later add
			// until reset.
			gridBagConstraint1.fill = GridBagConstraints.NONE;
			gridBagConstraint1.gridy = 3;
			contentPane.add(javax.swing.Box.createVerticalStrut(10),
					gridBagConstraint1);

			JLabel labelText2 = new JLabel("<html>From:&nbsp;" + userName
					+ "</html>");
			gridBagConstraint1.gridy = 4;
			contentPane.add(labelText2, gridBagConstraint1);

			JLabel labelText3 = new JLabel("<html>File:&nbsp;"
					+ file1.getName() + "</html>");
			gridBagConstraint1.gridy = 5;
			contentPane.add(labelText3, gridBagConstraint1);

			gridBagConstraint1.gridy = 6;
			contentPane.add(javax.swing.Box.createVerticalStrut(20),
					gridBagConstraint1);

			gridBagConstraint1.anchor = GridBagConstraints.CENTER;
			gridBagConstraint1.gridy = 7;
			contentPane.add(javax.swing.Box.createVerticalStrut(20),
					gridBagConstraint1);

			gridBagConstraint1.gridy = 8;
			gridBagConstraint1.anchor = GridBagConstraints.EAST;
			contentPane.add(buttonCancel, gridBagConstraint1);

			super.setTitle("Downloading File from " + userName);
			super.setVisible(true);

			// each line carries one byte value as decimal text
			String readInt = null;
			int counter = 0;
			// Only end of stream ends this loop; the byte count is never checked against
			// fileLength.
			while ((readInt = fromClient.readLine()) != null) {
				int readInt2 = Integer.parseInt(readInt);
				// write(int) keeps only the low 8 bits, so 255 writes 0xFF and 256 writes 0x00. A
				// non-numeric line throws and ends the download through the catch block.
				bufferOutputStream.write(readInt2);
				++counter;
				jProgressBar1.setValue(counter);
			}
			// Closing the buffered stream flushes its remaining bytes to the file.
			bufferOutputStream.close();
			fileOutputStream.close();

			labelText1 = null;
			labelText2 = null;
			labelText3 = null;
			jProgressBar1 = null;
			fileOutputStream = null;
			bufferOutputStream = null;
			readInt = null;
			counter = 0;
		} catch (Exception exception1) {
			exception1.printStackTrace();

			JOptionPane.showMessageDialog(this, exception1, "File Download Error",
					JOptionPane.ERROR_MESSAGE);
			exception1 = null;
		}
	}

	private void startFileDownload() {
		try {
			if (toClient != null) {
				// The empty line is the accept signal, sent only after a save file has been
				// chosen.
				toClient.println("");
			}
		} catch (Exception exception1) {
			exception1.printStackTrace();
			exception1 = null;
		}
	}

	private void stopFileDownload() {
		try {
			if (socket != null) {
				// Closing the socket ends the blocking read in getFile, through null or an
				// exception. The socket is null only once the constructor has finished, so then
				// only the window is closed.
				socket.close();
			} else {
				super.dispose();
			}
		} catch (Exception exception1) {
			exception1.printStackTrace();
			exception1 = null;
		}
	}

	public void actionPerformed(ActionEvent actionEvent) {
		String actionCommand = actionEvent.getActionCommand();
		if (actionCommand != null) {
			if (actionCommand.equals("Accept")) {
				int returnValue = fileChooser1.showSaveDialog(this);
				if (returnValue == JFileChooser.APPROVE_OPTION) {
					file1 = fileChooser1.getSelectedFile().getAbsoluteFile();
					if (!file1.exists()) {
						startFileDownload();
					} else {
						int returnValue1 = JOptionPane
								.showConfirmDialog(
										this,
										file1.getAbsolutePath()
												+ " already exists.\nDo you want to replace it?",
										"Save As",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
						if (returnValue1 == JOptionPane.YES_OPTION) {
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
