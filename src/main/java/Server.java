/*
 * Accepts peer connections on one port and hands each request to a chat or file-receive handler. A
 * single static ServerSocket is shared by every Server thread; each thread accepts one connection
 * and at once starts another thread on the same Runnable to wait for the next, so one acceptor is
 * always pending while the server is open. The first line from the client is URL-decoded and
 * scanned for userName, task, status, fileName and fileLength values ended by '&'. A "_chat"
 * request gets a reply carrying the local user name and status before Chat takes over; "_file"
 * goes to GetFile. stopServer closes the socket, which makes the pending accept throw and ends the
 * chain.
 */
import java.awt.Component;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.swing.JOptionPane;

public final class Server extends Thread {
	
	/**
	 * Shared by all Server threads; null means not started, stopped, or binding failed.
	 */
	private static ServerSocket serverSocket;
	
	/**
	 * If binding fails the user hears a beep and sees the error, serverSocket stays null, and the
	 * started thread's run returns at once.
	 */
	private Server(Component component) {
		
		try {
			if(serverSocket == null)
				serverSocket = new ServerSocket(TChat.getPort());
		}//try
		catch ( Exception exception ) {
			Toolkit.getDefaultToolkit().beep();
			exception.printStackTrace();
			JOptionPane.showMessageDialog( component, exception, "Error Binding Server", JOptionPane.ERROR_MESSAGE );
			exception = null;
		}//catch
		component = null;
		
	}//constructor
	
	/**
	 * Only the first call while no socket is bound creates a server thread; later calls do
	 * nothing.
	 */
	public static void startServer(Component component) {

		if(serverSocket == null) 
			(new Server(component)).start();
		component = null;

	}//startServer

	
	/**
	 * Nulling the field after close lets a later startServer bind again.
	 */
	public static void stopServer() {
		
		try {
			if(( serverSocket != null ) && !serverSocket.isClosed()) {
				serverSocket.close();
				serverSocket = null;
			}//if
		}//try
		catch( Exception exception ) {
			exception.printStackTrace();
			exception = null;
		}//catch

	}//stopServer
	
	/**
	 * Returns immediately when no socket is bound, which also ends the accept chain after
	 * stopServer.
	 */
	public void run() {
		
		try {
			if( serverSocket == null )
				return;

			// The replacement acceptor is started right after this accept, so new connections are
			// accepted while this one is still being handled.
			Socket socket = serverSocket.accept();
			
			(new Thread(this,"Server Thread")).start();
			BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
			InputStreamReader inStream = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(inStream);
			BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());
			PrintStream writer = new PrintStream(out,true);
			
			// A connection that closes before sending a line gives readLine null, and the trim
			// below throws into the catch.
			String stringRead = "";
			int index = 0;
			int index1 = 0;
			// Read from client: "?userName=<name>&task=<string>&fileName=<name>&fileLength=<val>&"
			stringRead = URLDecoder.decode(reader.readLine().trim(), Charset.defaultCharset().name());

			String name = "";
			String task = "";
			String status = "";
			String fileName = "";
			String fileLength = "";
			
			// Each key is found with indexOf and its value collected up to the next '&' or the
			// end: in "?userName=bob&task=_file&" the name is "bob"; a missing key leaves its
			// value as "".
			if(( index = stringRead.indexOf( "userName=" )) != -1 ) {
				index1 = index + "userName=".length();
				while(( index1 < stringRead.length() ) &&
					!String.valueOf(stringRead.charAt(index1)).equals("&")) {
					name = name + String.valueOf(stringRead.charAt(index1));
					index1++;
				}//while
			}//if

			if(( index = stringRead.indexOf( "task=" )) != -1 ) {
				index1 = index + "task=".length();
				while(( index1 < stringRead.length() ) &&
					!String.valueOf(stringRead.charAt(index1)).equals("&")) {
					task = task + String.valueOf(stringRead.charAt(index1));
					index1++;
				}//while
			}//if

			// File requests from SendFile carry no status key, so status stays "" for them.
			if(( index = stringRead.indexOf( "status=" )) != -1 ) {
				index1 = index + "status=".length();
				while(( index1 < stringRead.length() ) &&
					!String.valueOf(stringRead.charAt(index1)).equals("&")) {
					status = status + String.valueOf(stringRead.charAt(index1));
					index1++;
				}//while
			}//if

			if(( index = stringRead.indexOf( "fileName=" )) != -1 ) {
				index1 = index + "fileName=".length();
				while(( index1 < stringRead.length() ) &&
					!String.valueOf(stringRead.charAt(index1)).equals("&")) {
					fileName = fileName + String.valueOf(stringRead.charAt(index1));
					index1++;
				}//while
			}//if
			
			if(( index = stringRead.indexOf( "fileLength=" )) != -1 ) {
				index1 = index + "fileLength=".length();
				while(( index1 < stringRead.length() ) &&
					!String.valueOf(stringRead.charAt(index1)).equals("&")) {
					fileLength = fileLength + String.valueOf(stringRead.charAt(index1));
					index1++;
				}//while
			}//if
			
			// Any other task, or none, falls through to the cleanup below with nothing done.
			if(task.equals("_chat")) {
				
				// Send to client: "?userName=<name>&status=<status>&"
				stringRead = "?userName=" + TChat.userName + "&status=" + TChat.myStatus + "&";
				stringRead = URLEncoder.encode(stringRead,Charset.defaultCharset().name());
				writer.println(stringRead);
				new Chat(socket,reader,writer,name,status,0);
			}//if
			else if(task.equals("_file")) {
				// Backslashes become slashes so getName keeps only the last path segment, turning
				// "C:\dir\a.txt" into "a.txt".
				fileName = new File(fileName.replace('\\', '/')).getName();
				new GetFile(socket,reader,writer,name,fileName,fileLength);
			}//else if
			
			// Clean the client connection.
			reader.close();
			inStream.close();
			in.close();
			writer.close();
			out.close();
			if( !socket.isClosed() )
				socket.close();
			
			socket = null;
			in = null;
			inStream = null;
			reader = null;
			out = null;
			writer = null;
			name = null;
			task = null;
			status = null;
			fileName = null;
			fileLength = null;
			stringRead = null;
			index = 0;
			index1 = 0;
			
		}//try
		catch(Exception exception) {
			exception.printStackTrace();
			exception = null;
		}//catch
		
		System.runFinalization();
		System.gc();
		return;
	}//run

}//Server
