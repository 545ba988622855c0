/*
 * A Swing dialog that collects a destination host and a local file path, then sends that file over
 * a TCP connection on a background thread. Send starts run, which connects to TChat.getPort() on
 * the named host and writes one URL-encoded request line naming the sender, task "_file", file
 * name and length. It then waits for one reply line and streams the file as one decimal text line
 * per byte while a progress bar advances. The dialog is rebuilt in place for the transfer, reusing
 * the shared contentPane, gridBagConstraint and buttonCancel fields. Cancel and window close both
 * go through stopFileTransfer, which closes the socket once run has opened one and otherwise
 * disposes the dialog.
 */
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public final class SendFile extends JDialog implements ActionListener,WindowListener,Runnable {

	// Data fields
	private String ipAddress;
	private GridBagLayout gridBagLayout;
	/**
	 * One constraints object is changed and reused for every add; GridBagLayout copies the
	 * constraints when a component is added, so each component keeps the gridy, anchor and fill
	 * set just before its own add.
	 */
	private GridBagConstraints gridBagConstraint;
	private JPanel contentPane;
	private JTextField textTo;
	private JTextField textFile;
	private JButton buttonCancel;
	private JFileChooser fileChooser;
	/**
	 * Stays null until run connects; stopFileTransfer uses that to choose between ending a live
	 * transfer and simply closing the dialog.
	 */
	private Socket socket;
	
	/**
	 * ipAddress may be null, which leaves the To field empty; the dialog is built and made visible
	 * before the constructor returns.
	 */
	public SendFile(String ipAddress) {
		
		this.ipAddress = ipAddress;
		gridBagLayout = new GridBagLayout();
		gridBagConstraint = new GridBagConstraints();
		contentPane = new JPanel( gridBagLayout );
		fileChooser = new JFileChooser();
		socket = null;
		intializeComponents();
	}//constructor
	
	private void intializeComponents() {
		
		super.setTitle( "Send a File..." );
		super.setSize( 501, 252 );
		super.setLocationByPlatform( true );
		// Closing is routed through windowClosing instead, so a close during a transfer shuts the
		// socket rather than only hiding the window.
		super.setDefaultCloseOperation( JDialog.DO_NOTHING_ON_CLOSE );
		super.addWindowListener( this );

		JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		topPanel.add(new JLabel("<html>&nbsp;<u>T</u>o&nbsp;&nbsp;&nbsp;:&nbsp;&nbsp;&nbsp;</html>"));
		textTo = new JTextField(15);
		if(this.ipAddress != null) {
			textTo.setText(this.ipAddress);
		}//if
		textTo.setComponentPopupMenu( new PopupMenu(textTo));
		topPanel.add(textTo);
		// Rows run top to bottom: 0 recipient, 1 spacer, 2 file label, 3 spacer, 4 path field with
		// Browse, 5 spacer, 6 Send and Cancel.
		gridBagConstraint.gridx = 0;
		gridBagConstraint.gridy = 0;
		gridBagConstraint.anchor = GridBagConstraints.WEST;
		contentPane.add(topPanel,gridBagConstraint);
		
		gridBagConstraint.gridy = 1;
		contentPane.add(Box.createVerticalStrut(20),gridBagConstraint);
		JLabel labelFile = new JLabel( "<html>&nbsp;&nbsp;File to Send&nbsp;&nbsp;&nbsp;:</html>");
		gridBagConstraint.gridy = 2;
		contentPane.add( labelFile,gridBagConstraint );
		
		// This anchor stays in force for rows 3 to 5 until the button row switches it to EAST.
		gridBagConstraint.anchor = GridBagConstraints.CENTER;
		gridBagConstraint.gridy = 3;
		contentPane.add( Box.createVerticalStrut(10), gridBagConstraint );
		
		JPanel centerPanel = new JPanel();
		textFile = new JTextField(30);
		textFile.setComponentPopupMenu( new PopupMenu(textFile));
		centerPanel.add( textFile );
		centerPanel.add( Box.createHorizontalStrut( 1 ));
		JButton button = new JButton( "Browse..." );
		button.setActionCommand( "Browse" );
		button.setMnemonic( 'B' );
		button.addActionListener( this );
		centerPanel.add( button );
		gridBagConstraint.gridy = 4;
		contentPane.add( centerPanel,gridBagConstraint );
		
		gridBagConstraint.gridy = 5;
		contentPane.add( Box.createVerticalStrut(20), gridBagConstraint );
		
		JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		button = new JButton( " Send " );
		button.setActionCommand( "Send" );
		button.setMnemonic( 'N' );
		button.addActionListener( this );
		bottomPanel.add( button );
		buttonCancel = new JButton( "Cancel" );
		buttonCancel.setActionCommand( "Cancel" );
		buttonCancel.setMnemonic( 'C' );
		buttonCancel.addActionListener( this );
		bottomPanel.add( buttonCancel );
		gridBagConstraint.gridy = 6;
		gridBagConstraint.anchor = GridBagConstraints.EAST;
		contentPane.add( bottomPanel,gridBagConstraint );
		
		super.add( contentPane );
		labelFile = null;
		button = null;
		topPanel = null;
		bottomPanel = null;
		centerPanel = null;
		TChat.cleanUpMemory();
		super.setVisible( true );
		super.toFront();
		
	}//intialize

	/**
	 * When TChat reports the copy as unregistered, only the reminder is shown and no connection
	 * thread starts.
	 */
	private void startFileTransfer() {
		
		if( !TChat.isRegistered() )
			TChat.showEvaluationReminder( this );
		else
			(new Thread(this,"Connection Thread")).start();
		
	}//startFileTransfer


	/**
	 * During a transfer closing the socket makes the next checkError in run report an error, which
	 * ends the byte loop; run then disposes the dialog itself. Before any connection exists the
	 * dialog is disposed here directly.
	 */
	private void stopFileTransfer() {
		
		try {
			if( socket != null ) {
				socket.close();
			}//if
			else
				super.dispose();
		}//try
		catch( Exception exception ) {
			exception.printStackTrace();
			exception = null;
		}//catch

	}//stopFileTransfer
	
	/**
	 * The strings compared here are the action commands set on the three buttons, not their
	 * visible labels.
	 */
	public void actionPerformed( ActionEvent actionEvent ) {
		
		String actionCommand = actionEvent.getActionCommand();
		if( actionCommand != null ) {
			if( actionCommand.equals( "Browse" )) {
				if( fileChooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
					textFile.setText( fileChooser.getSelectedFile().getAbsolutePath() );
			}//if
			else if( actionCommand.equals( "Send" ))
				startFileTransfer();
			else if( actionCommand.equals( "Cancel" ))
				stopFileTransfer();
		}//if
		actionEvent = null;
		actionCommand = null;
		
	}//actionPerformed
	
	public void windowActivated( WindowEvent windowEvent ) {
		windowEvent = null;
	}//windowActivated
	
	public void windowClosed( WindowEvent windowEvent ) {
		windowEvent = null;
	}//windowClosed
	
	/**
	 * The same path as Cancel, so closing the window mid-transfer also aborts it.
	 */
	public void windowClosing( WindowEvent windowEvent ) {
		stopFileTransfer();
		windowEvent = null;
	}//windowClosing
	
	public void windowDeactivated( WindowEvent windowEvent) {
		windowEvent = null;
	}//windowDeactivated
	
	public void windowDeiconified( WindowEvent windowEvent ) {
		windowEvent = null;
	}//windowDeiconified
	
	public void windowIconified( WindowEvent windowEvent ) {
		windowEvent = null;	
	}//windowIconified
	
	public void windowOpened( WindowEvent windowEvent ) {
		windowEvent = null;
	}//windowOpened
	
	/**
	 * Runs on its own thread and reads the text fields, so their contents at the moment Send was
	 * pressed decide the file and host; any exception from opening, connecting or writing lands in
	 * the catch and is shown as an error dialog.
	 */
	public void run() {

		try {
			// The input dialog is hidden first; it is refilled with the progress layout below and
			// shown again.
			super.dispose();
			File file = new File(textFile.getText());
			InputStream inputStream = file.toURL().openStream();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			// The value from available() is sent as fileLength and becomes the progress bar's
			// maximum.
			int fileLength = bufferedInputStream.available();
			InetAddress client = InetAddress.getByName(textTo.getText());
			socket = new Socket(client,TChat.getPort());
			BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
			InputStreamReader inStream = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(inStream);
			BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
			PrintStream writer = new PrintStream(out,true);
			// Send to server: "?userName=<name>&task=_file&fileName=<name>&fileLength=<val>&"
			String stringToSend = "?userName=" + TChat.userName + "&task=_file&fileName="
							+ file.getName() + "&fileLength=" + String.valueOf(fileLength) + "&";
			// The whole line is encoded, separators included, so "?userName=a&" goes out as
			// "%3FuserName%3Da%26"; the receiver decodes the full line before splitting on '&'.
			stringToSend = URLEncoder.encode(stringToSend,Charset.defaultCharset().name());
			writer.println(stringToSend);
			
			contentPane.removeAll();
			JLabel labelContacting = new JLabel( "Waiting for " + textTo.getText() + " to accept the file transfer request." );
			gridBagConstraint.gridy = 0;
			gridBagConstraint.anchor = GridBagConstraints.WEST;
			contentPane.add( labelContacting,gridBagConstraint );

			gridBagConstraint.gridy = 1;
			contentPane.add( Box.createVerticalStrut( 10 ),gridBagConstraint );

			// Show Progress Bar
			JProgressBar bar = new JProgressBar( 0, fileLength );
			bar.setStringPainted( true );
			// Hidden until the receiver answers, so only the waiting message shows at first.
			bar.setVisible( false );
			gridBagConstraint.gridy = 2;
			gridBagConstraint.fill = GridBagConstraints.HORIZONTAL; 
			contentPane.add( bar,gridBagConstraint );
			// Fill is reset so the later labels and button keep their natural width.
			gridBagConstraint.fill = GridBagConstraints.NONE;

			gridBagConstraint.gridy = 3;
			contentPane.add( Box.createVerticalStrut( 10 ),gridBagConstraint );

			JLabel labelTo = new JLabel( "<html>To:&nbsp;" + textTo.getText() + "</html>" );
			gridBagConstraint.gridy = 4;
			contentPane.add( labelTo,gridBagConstraint );
			JLabel labelFileName = new JLabel( "<html>File:&nbsp;" + file.getName() + "</html>" ); 
			gridBagConstraint.gridy = 5;
			contentPane.add( labelFileName,gridBagConstraint );

			gridBagConstraint.gridy = 6;
			contentPane.add( Box.createVerticalStrut( 20 ),gridBagConstraint );

			gridBagConstraint.anchor = GridBagConstraints.CENTER;
			gridBagConstraint.gridy = 7;
			contentPane.add( Box.createVerticalStrut( 20 ),gridBagConstraint );

			gridBagConstraint.gridy = 8;
			gridBagConstraint.anchor = GridBagConstraints.EAST;
			contentPane.add( buttonCancel,gridBagConstraint );

			super.setTitle( "Send File to " + textTo.getText() );
			super.setVisible( true );

			// Any reply line, even an empty one, counts as acceptance; a null from readLine means
			// the peer closed the connection, and then no bytes are sent.
			if((stringToSend = reader.readLine()) != null ) {
				writer.println("");
				labelContacting.setText( "Sending file:" );
				bar.setVisible( true );
				// Write the file here...
				int inByte = 0;
				int count = 0;
				// The count advances once per byte, so a 42-byte file moves the bar from 0 to 42,
				// matching its maximum when available() reported the full size.
				while( (inByte = bufferedInputStream.read()) != -1 ) {
				    	// Check if User has pressed cancel... if so stop/cancel sending process.
				    	if( writer.checkError() ) {
				    		stringToSend = null;
				    		break;
				    	}//if
				    	// Each byte goes as its decimal value on its own line, so a byte of value
				    	// 200 is sent as the text "200".
				    	writer.println(inByte);
				    	count++;
				    	bar.setValue(count);
				    	Thread.yield();
				    	inByte = 0;
				}//while
				inByte = 0;
				count = 0;
			}//if
			
			bufferedInputStream.close();
			inputStream.close();
			reader.close();
			inStream.close();
			in.close();
			writer.close();
			out.close();
			// A Cancel may already have closed the socket, so it is closed here only if it is
			// still open.
			if( !socket.isClosed() )
				socket.close();
			
			inputStream = null;
			bufferedInputStream = null;
			client = null;
			in = null;
			inStream = null;
			reader = null;
			out = null;
			writer = null;
			fileLength = 0;
			labelTo = null;
			labelContacting = null;
			labelFileName = null;
			bar = null;
			file = null;
			stringToSend = null;
		}//try
		catch( Exception exception ) {
			exception.printStackTrace();
			JOptionPane.showMessageDialog( this, "Transfer following file to " + textTo.getText() + " failed!\n" + textFile.getText() + "\n\n" + exception, "File Transfer Error", JOptionPane.ERROR_MESSAGE );
			exception = null;
		}//catch

		// Reached after success or failure, so the dialog is removed in both cases.
		if( super.isVisible() )
			super.dispose();

		// Every field is cleared after one run, so this dialog instance carries a single transfer.
		ipAddress = null;
		gridBagLayout = null;
		gridBagConstraint = null;
		contentPane = null;
		textTo = null;
		textFile = null;
		buttonCancel = null;
		fileChooser = null;
		socket = null;
		
		System.runFinalization();
		System.gc();
		
	}//run

}//SendFile
