import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
* Chat class that will instant message transfer and receive data.
****************************************************************************************************
*/
public final class InstantMessage extends Thread
{
	/**
	* Reference to the frame from which this Chat is called.
	*/
	private JFrame frame;

	/**
	* Reference to the IP Address of the host machine.
	*/
	private String ip;

	/**
	* Constructor to initializes the Chat.
	************************************************************************************************
	*/
	public InstantMessage(JFrame frame)
	{
		// Set a reference to the frame.
		this.frame = frame;

		// Check if the product is registered or not.
		if(!TChat.isRegistered())
		{
			/*
			* If the product is not registered then generate a random number and if this
			* number is equal to 2 then ask the user to register this product otherwise
			* allow the user to retrieve data from the host machine.
			*/

			int nNumber = (int)(Math.random() * 3 + 1);

			// Casting Math.random() * 3 + 1 gives 1, 2 or 3 with equal chance, so about one call
			// in three shows the reminder; in that case no connection is attempted.
			if((nNumber == 2))
			{
				new PurchaseReminder(frame);
				frame = null;
				nNumber = 0;
			}
			else
			{
				getIPAddress();
			}
		}
		else
		{
			getIPAddress();
		}
	}

	/**
	* Method to accept the IP Address of the host from the user.
	************************************************************************************************
	*/
	private void getIPAddress()
	{
		ip = JOptionPane.showInputDialog(frame, "Enter the name! of the Host Computer.",
			"Instant Message", JOptionPane.INFORMATION_MESSAGE);

		if(ip != null)
		{
			// A cancelled prompt returns null and starts no thread.
			start();
		}
		else
		{
			// Clean up memory.
			frame = null;
		}
	}

	/**
	* Method to run the thread.
	************************************************************************************************
	*/
	public void run()
	{
		try
		{
			// Change the icon of the Juggler label.
			TChat.labelJuggler.setIcon(new ImageIcon(getClass().getResource("Juggler1.gif"), "Juggler Icon"));
			TChat.labelStatusBar.setText("Connecting to " + ip + "! as " + TChat.userName);

			// Socket connection to the remote machine on the particular port.
			Socket socket = new Socket(InetAddress.getByName(ip), TChat.getPort());

			// Stream classes to read incoming data.
			BufferedInputStream bufferedInput = new BufferedInputStream(socket.getInputStream());
			InputStreamReader inputReader = new InputStreamReader(bufferedInput);
			BufferedReader in = new BufferedReader(inputReader);

			// Stream classes to send outgoing data.
			BufferedOutputStream bufferedOutput = new BufferedOutputStream(socket.getOutputStream());
			PrintStream out = new PrintStream(bufferedOutput, true);
			// The request is "?userName=<name>&task=_chat&status=<status>&", URL-encoded as a
			// whole so it travels as one line.
			String outLine = "?userName=" + TChat.userName + "&task=_chat&status=" + TChat.myStatus +
				"&";
			outLine = URLEncoder.encode(outLine, Charset.defaultCharset().name());
			out.println(outLine);

			// The reply is one line in the same key=value& form; a closed connection gives null
			// here, which fails in decode and lands in the catch block.
			String inputLine = in.readLine();
			inputLine = URLDecoder.decode(inputLine, Charset.defaultCharset().name());

			String userName = "";
			String status = "";

			// Each value runs from just after its key ("userName=" is 9 characters, "status=" is
			// 7) to the next '&' or the line end; "?userName=bob&status=away&" yields "bob" and
			// "away". A missing key leaves the value empty.
			int nIndex = inputLine.indexOf("userName=");

			if(nIndex != -1)
			{
				for(int i = nIndex + 9;((i < inputLine.length()) &&
					(!String.valueOf(inputLine.charAt(i)).equals("&")));i ++)
				{
					userName += String.valueOf(inputLine.charAt(i));
				}
			}

			nIndex = inputLine.indexOf("status=");

			if(nIndex != -1)
			{
				for(int i = nIndex + 7;((i < inputLine.length()) &&
					(!String.valueOf(inputLine.charAt(i)).equals("&")));i ++)
				{
					status += String.valueOf(inputLine.charAt(i));
				}
			}

			// Change the icon to the initial icon.
			TChat.labelJuggler.setIcon(new ImageIcon(getClass().getResource("Juggler0.gif"), "Juggler Icon"));
			TChat.labelStatusBar.setText("Done");
			frame.setExtendedState(Frame.ICONIFIED);

			// The streams and socket below are closed as soon as the Chat constructor returns.
			new Chat(socket,in, out, userName, status, 1);

			// Close the incoming stream classes.
			in.close();
			inputReader.close();
			bufferedInput.close();

			// Close the outgoing stream classes.
			out.close();
			bufferedOutput.close();

			// Close the socket connection.
			if(!socket.isClosed())
			{
				socket.close();
			}

			// Cleaning up the memory.
			socket = null;
			bufferedInput = null;
			inputReader = null;
			in = null;
			bufferedOutput = null;
			out = null;
			outLine = null;
			inputLine = null;
			userName = null;
			status = null;
		}
		catch(Exception e)
		{
			// Change the icon to the initial icon.
			TChat.labelJuggler.setIcon(new ImageIcon(getClass().getResource("Juggler0.gif"), "Juggler Icon"));
			TChat.labelStatusBar.setText("Done");
			e.printStackTrace();

			JOptionPane.showMessageDialog(frame, e, "Connection Error", JOptionPane.ERROR_MESSAGE);
			e = null;
		}

		// Cleaning up the memory.
		frame = null;
		ip = null;

		// Runs after both a finished chat and a failed connection.
		System.runFinalization();
		System.gc();
	}
}
