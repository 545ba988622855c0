import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Main window and menu handler; the static fields are shared with Animation and the About/splash
 * code.
 */
public final class TChat extends JFrame implements ActionListener
{
	public static String laf;
	private static ToolBar toolBar;
	public static JLabel labelJuggler;
	private static JPanel statusBar;
	public static JLabel labelStatusBar;
	
	public static String userName;
	public static String myStatus;
	
	//Image frames cycled by Animation
	static String[] jugglerFrames = {"Juggler0.gif"};
	
	/**
	 * Column 0 is both the menu label and the value stored in myStatus; column 1 is the icon
	 * resource. Row 0 is the default status, and the last row is always wired as the invisible
	 * entry, so keep it last.
	 */
	public static String[][] statusIcon =
	{
		{"Available", "Smiley1.jpg"},
		{"Busy", "Smiley1.jpg"},
		{"Stepped Out", "Smiley1.jpg"},
		{"Be Right Back", "Smiley1.jpg"},
		{"Not at My Desk", "Smiley1.jpg"},
		{"On the Phone", "Smiley1.jpg"},
		{"Invisible to Everyone", "Smiley2.jpg"}
	};
	
	//Constructors
	private TChat()
	{
		intializeComponents();
	}
	
	private TChat(String id)
	{
	}
	
	
	// Private Methods
	private void intializeComponents()
	{      
		// The same icon is reused for the status bar label below.
		ImageIcon newImage = new ImageIcon(this.getClass().getResource("JugglerIcon.gif"), "TChat Icon");
		super.setIconImage(newImage.getImage());
		
		//Main Window Properties
		super.setTitle(getApplicationName());
		super.setSize(252, 452);
		super.setLocationByPlatform(true);
		super.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		

		
		// Set up the toolbar
		toolBar = new ToolBar(this, null);
		
		//Center Components
		labelJuggler = new JLabel(new ImageIcon(this.getClass().getResource("Juggler0.gif"), "Juggler Icon"));
		new Timer(500, new Animation()).start();
		
		// Set up the status bar
		statusBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		statusBar.setBorder(BorderFactory.createRaisedBevelBorder());
		// The non-breaking space keeps the empty label from collapsing to zero height.
		labelStatusBar = new JLabel("<html>&nbsp;</html>", newImage, SwingConstants.LEFT);
		statusBar.add(labelStatusBar);
		
		
		// Place Components
		super.setJMenuBar(createMenuBar());

		super.add(toolBar, BorderLayout.NORTH);
		super.add(labelJuggler);
		super.add(statusBar, BorderLayout.SOUTH);
		
		newImage = null;

		
		//Clean Up Memory
		TChat.cleanUpMemory();
		

		
		// Shown before asking for the name so the sign-in dialog has a visible parent window.
		super.setVisible(true);
		super.toFront();
		
		//Set the user name and Title
		TChat.userName = getUserName();
		// The title is set twice: first without a name, then with it once the dialog returns.
		super.setTitle(getApplicationName() + " - " + TChat.userName);
		
		//Start the Server
		Server.startServer(this);
	}

	public static String getApplicationName()
	{
		return "TChat";
	}
	
	private JMenuBar createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		
		//**********File menu**********
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
			//My Status
			JMenu myStatusMenu = new JMenu("My Status");
			myStatusMenu.setMnemonic(KeyEvent.VK_S);
				//Set my status
				TChat.myStatus = TChat.statusIcon[0][0];  //default status
				ButtonGroup group = new ButtonGroup();
				JRadioButtonMenuItem rbmi;
					for(int iX = 0; iX < TChat.statusIcon.length; ++iX)
					{
						rbmi = new JRadioButtonMenuItem(TChat.statusIcon[iX][0], new ImageIcon(this.getClass().getResource(TChat.statusIcon[iX][1]), "Smiley Icon"));
						//set first item to selected
						if(iX == 0) rbmi.setSelected(true);
						
						//Set up Invisible to everyone
						if(iX == (TChat.statusIcon.length - 1))
						{
							rbmi.setActionCommand("Invisible to Everyone");
							myStatusMenu.addSeparator();
						}
						else rbmi.setActionCommand("My Status");
						
						//Set up the Action Listener
						rbmi.addActionListener(this);
						
						//Add to group
						group.add(rbmi);
						
						//add to menu
						myStatusMenu.add(rbmi);
						// A separator follows the default status.
						if(iX == 0) myStatusMenu.addSeparator();
						
						rbmi = null;
					}
					
				//add status Menu to the file menu
				fileMenu.add(myStatusMenu);
		
		fileMenu.addSeparator();
			//Send File To
			JMenuItem sftMI = fileMenu.add("Send a File To");
			sftMI.setActionCommand("Send a File To");
			sftMI.setMnemonic(KeyEvent.VK_F);
			sftMI.addActionListener(this);

		fileMenu.addSeparator();
			//Exit
			JMenuItem exitMI = fileMenu.add("Exit");
			exitMI.setActionCommand("Exit");
			exitMI.setMnemonic(KeyEvent.VK_X);
			// Alt+F4 reaches the same handler as the Exit item.
			exitMI.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
			exitMI.addActionListener(this);
		//**********File menu**********
		

		
		//**********View menu**********
		JMenu viewMenu = new JMenu("View");
		viewMenu.setMnemonic(KeyEvent.VK_V);
			//Toolbar
			JCheckBoxMenuItem tbCBMI = new JCheckBoxMenuItem("Toolbar", true);
			tbCBMI.setActionCommand("Toolbar");
			tbCBMI.setMnemonic(KeyEvent.VK_O);
			tbCBMI.addActionListener(this);
			viewMenu.add(tbCBMI);
			
			//Status Bar
			JCheckBoxMenuItem sbCBMI = new JCheckBoxMenuItem("Status Bar", true);
			sbCBMI.setActionCommand("Status Bar");
			sbCBMI.setMnemonic(KeyEvent.VK_B);
			sbCBMI.addActionListener(this);
			viewMenu.add(sbCBMI);
			
			viewMenu.addSeparator();
			
			//Always on Top
			JCheckBoxMenuItem atCBMI = new JCheckBoxMenuItem("Always on Top");
			atCBMI.setActionCommand("Always on Top");
			atCBMI.setMnemonic(KeyEvent.VK_A);
			atCBMI.addActionListener(this);
			viewMenu.add(atCBMI);
		//**********View menu**********

		
		//**********Tools menu**********
		JMenu toolsMenu = new JMenu("Tools");
		toolsMenu.setMnemonic(KeyEvent.VK_T);
			//Send an Instant Message
			JMenuItem imMI = toolsMenu.add("Send an Instant Message");
			imMI.setActionCommand("Send an Instant Message");
			imMI.setMnemonic(KeyEvent.VK_S);
			imMI.addActionListener(this);
		//**********Tools menu**********
		
		menuBar.add(fileMenu);
		menuBar.add(viewMenu);
		menuBar.add(toolsMenu);
		menuBar.add(new LookAndFeelMenu(this));
		menuBar.add(new HelpMenu(this));

		sftMI = null;
		exitMI = null;
		tbCBMI = null;
		sbCBMI = null;
		atCBMI = null;
		imMI = null;
		
		fileMenu = null;
		myStatusMenu = null;
		viewMenu = null;
		toolsMenu = null;
		
		group = null;
		
		return menuBar;
	}
	
	/**
	 * Runs on its own named thread so the runFinalization and gc requests do not block the caller.
	 */
	public static void cleanUpMemory()
	{
		(new Thread(new Runnable()
		{
			public void run()
			{
				//Clean Up Memory
				System.runFinalization();      
				System.gc();
			}
		},
		"Memory Clean Up Thread")).start();	
	}
	
	private String getUserName()
	{
		//Set the User Name
		String uName = JOptionPane.showInputDialog(this, "Enter your name.", "Sign In", JOptionPane.INFORMATION_MESSAGE);
		//Check to see if the user hit cancel or the string is empty
		if((uName == null) || (uName.trim().equals(""))) uName = "Dude";

		return uName.trim();
	}
	
	public static JLayeredPane aboutTChat()
	{
		JLayeredPane layeredPane = new JLayeredPane();
			// The following is the logo.
			JLabel label = new JLabel(new ImageIcon((new TChat(null)).getClass().getResource("Logo.png"), "Logo Icon"));
			label.setVerticalAlignment(SwingConstants.TOP);
			// 400 x 250 matches the splash window size set in main.
			label.setBounds(0, 0, 400, 250);
			layeredPane.add(label, JLayeredPane.DEFAULT_LAYER);
			
			// The following is the text.
			label = new JLabel(
				"<html>" +
				"This product is licensed to" +
				"<hr><br>" +
				"Alex Morgan<br>" +
				"Bluefield Labs.<br><br>" +
				"Copyright &copy; 2005 - 2016 Alex Morgan. All rights reserved.<br>" +
				"This program is protected by US and international copyright laws<br>" +
				"as described in Help About." +
				"</html>");
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setVerticalAlignment(SwingConstants.TOP);
			// DRAG_LAYER sits above DEFAULT_LAYER, so the text draws over the logo, starting 70 px
			// down.
			label.setBounds(0, 70, 400, 250);
			layeredPane.add(label, JLayeredPane.DRAG_LAYER);
		
		label = null;
		
		return layeredPane;
	}
	
	public static int getPort()
	{
		// Fixed port; no setting changes it.
		return 8036;
	}
	
	public static boolean isRegistered()
	{
		//This build is always the evaluation version
		return false;
	}
	
	public static void showEvaluationReminder(Component parent)
	{
		String aN = getApplicationName();
		JOptionPane.showMessageDialog(parent, "That feature is not available in this version of " +
										aN + "\n" + "Please contact orders@example.com to order the full version",
										aN,
										JOptionPane.INFORMATION_MESSAGE);
		aN = null;
		parent = null;
	}

	
	//Public Method
	@Override
public void actionPerformed(ActionEvent ae)
	{
		//get the action command
		String actionCommand = ae.getActionCommand();
		
		if(actionCommand != null)
		{
			//File Menu Commands
			if(actionCommand.equals("My Status"))//Set My Status
			{
				// Every status other than Invisible calls startServer, the counterpart of
				// stopServer in the Invisible branch below.
				try
				{
					Server.startServer(this);

					// The item text is column 0 of statusIcon.
					TChat.myStatus = ((JMenuItem)ae.getSource()).getText();
					

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(actionCommand.equals("Invisible to Everyone"))
			{
				try
				{
					Server.stopServer();  //stop the server
					
					TChat.myStatus = ((JMenuItem)ae.getSource()).getText();

				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(actionCommand.equals("Send a File To"))//Send a File
			{
				//Send Message 
				new SendFile(null);
			}
			else if(actionCommand.equals("Exit"))//Exit the program
			{
				// Ends the whole process, as closing the window does under EXIT_ON_CLOSE.
				System.exit(0);
			}
			//View Menu Commands
			else if(actionCommand.equals("Toolbar"))//toggle Toolbar
			{
				try
				{
					if(((JMenuItem)ae.getSource()).isSelected()) toolBar.setVisible(true);
					else toolBar.setVisible(false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else if(actionCommand.equals("Status Bar"))//toggle Status Bar
			{
				try
				{
					if(((JMenuItem)ae.getSource()).isSelected()) statusBar.setVisible(true);
					else statusBar.setVisible(false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
			else if(actionCommand.equals("Always on Top"))//toggle Always on Top
			{
				try
				{
					if(((JMenuItem)ae.getSource()).isSelected()) this.setAlwaysOnTop(true);
					else this.setAlwaysOnTop(false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			}
			//Tools Menu Commands
			else if(actionCommand.equals("Send an Instant Message"))//send an instant message
			{
				new InstantMessage(this);
			}
		}
		actionCommand = null;
	}
	
	public static void main(String[] args)
	{
		// Set before any component exists so every window uses it.
		TChat.laf = LookAndFeel.setLookAndFeel();
		Timer.setLogTimers(true);
		
		//Set up and show the program in the Event Dispatch Thread
		SwingUtilities.invokeLater(
			new Runnable()
			{
				public void run()
				{
					//Show the splash screen
					final JWindow introScreen = new JWindow();
						introScreen.setSize(400, 250);
						introScreen.setLocationRelativeTo(null);
						introScreen.add(TChat.aboutTChat());
					introScreen.setVisible(true);
					introScreen.toFront();

					//After x amount of time open up the main program
					class IntroSreen implements ActionListener
					{
						public void actionPerformed(ActionEvent ae)
						{
							//remove the splash screen
							introScreen.dispose();
						
							//Activate the main program
							new TChat();
						
							ae = null;
						}
					}
					
					// One-shot 5000 ms timer; its action runs on the event thread, closing the
					// splash and then building the main window.
					Timer t = new Timer(5000, new IntroSreen());
					t.setRepeats(false);
					t.start();
					
					t = null;
				}
			}
		);
	}
}
