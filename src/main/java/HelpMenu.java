import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
* Menu class that will view the help menu of TChat.
****************************************************************************************************
*/
public final class HelpMenu extends JMenu implements ActionListener, KeyListener, WindowListener,
	Runnable
{
	/**
	* A reference to the parent frame.
	*/
	private JFrame frameParent;

	/**
	* A reference to the about dialog.
	*/
	private JDialog dialogAbout;

	/**
	* An audio clip.
	*/
	private AudioClip audioClip;

	/**
	* A constructor to initialize the menu.
	************************************************************************************************
	*/
	public HelpMenu(JFrame frameParent)
	{
		// Initialize the parent class.
		super("Help");

		// Set the reference to the parent frame.
		this.frameParent = frameParent;

		// Initialize the components of the menu.
		intializeComponents();

		// Clean up memory.
		frameParent = null;
	}

	/**
	* Method to initialize the items of the Help menu.
	************************************************************************************************
	*/
	private void intializeComponents()
	{
		// Set the mnemonic that will be used to access the menu.
		super.setMnemonic(KeyEvent.VK_H);

		// The menu item for Help Topics.
		JMenuItem itemHelpTopics = super.add("Help Topics");
		// The action command, not the label, is what actionPerformed compares, so each command
		// here must match its string there exactly.
		itemHelpTopics.setActionCommand("Help Topics");
		itemHelpTopics.setMnemonic(KeyEvent.VK_H);
		itemHelpTopics.addActionListener(this);

		// Add a separator.
		super.addSeparator();

		// The menu item for Technical Support.
		JMenuItem itemTechnicalSupport = super.add("Technical Support");
		itemTechnicalSupport.setActionCommand("Technical Support");
		itemTechnicalSupport.setMnemonic(KeyEvent.VK_T);
		itemTechnicalSupport.addActionListener(this);

		// The menu item for Frequently Asked Questions.
		JMenuItem itemFrequentlyAskedQuestions = super.add("Frequently Asked Questions");
		itemFrequentlyAskedQuestions.setActionCommand("Frequently Asked Questions");
		itemFrequentlyAskedQuestions.setMnemonic(KeyEvent.VK_Q);
		itemFrequentlyAskedQuestions.addActionListener(this);

		// The menu item for Ordering Information.
		JMenuItem itemOrderingInformation = super.add("Ordering Information");
		itemOrderingInformation.setActionCommand("Ordering Information");
		itemOrderingInformation.setMnemonic(KeyEvent.VK_O);
		itemOrderingInformation.addActionListener(this);

		// Add a separator.
		super.addSeparator();

		// The menu item for About TChat.
		JMenuItem itemAboutTChat = super.add("About " + TChat.getApplicationName() + "...");
		// The label carries the application name, but the command stays fixed at "About TChat",
		// which is what actionPerformed tests for.
		itemAboutTChat.setActionCommand("About TChat");
		itemAboutTChat.setMnemonic(KeyEvent.VK_A);
		itemAboutTChat.addActionListener(this);

		// Clean up memory.
		itemHelpTopics = null;
		itemTechnicalSupport = null;
		itemFrequentlyAskedQuestions = null;
		itemOrderingInformation = null;
		itemAboutTChat = null;
	}

	/**
	* Method that takes action on the event triggered.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();

		// An item with no action command does nothing.
		if(command != null)
		{
			if(command.equals("Help Topics"))
			{
				new Help("Introduction.html");
			}
			else if(command.equals("Technical Support"))
			{
				new Help("Technical_Support.html");
			}
			else if(command.equals("Frequently Asked Questions"))
			{
				new Help("Frequently_Asked_Questions.html");
			}
			else if(command.equals("Ordering Information"))
			{
				new Help("Ordering_Information.html");
			}
			else if(command.equals("About TChat"))
			{
				// The dialog is modal, so setVisible(true) below blocks until it is disposed;
				// everything needed while it is open is set up before that call.
				dialogAbout = new JDialog(frameParent, "About " + TChat.getApplicationName(), true);
				dialogAbout.setSize(400, 250);
				dialogAbout.setLocationRelativeTo(frameParent);
				dialogAbout.setResizable(false);
				// The close box does nothing by itself; windowClosing disposes the dialog, and
				// disposal fires windowClosed, which stops the music.
				dialogAbout.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
				// Escape closes the dialog through keyPressed, taking the same dispose path as the
				// close box.
				dialogAbout.addKeyListener(this);
				dialogAbout.addWindowListener(this);
				dialogAbout.add(TChat.aboutTChat());

				audioClip = Applet.newAudioClip(getClass().getResource("TrippyGaia.mid"));
				// run() starts the looping clip on its own thread, so audioClip must be assigned
				// before start; starting it after setVisible would delay the music until the modal
				// dialog closed.
				new Thread(this, "Audio Clip Thread").start();

				dialogAbout.setVisible(true);
			}
		}

		// Clean up memory.
		command = null;
		event = null;
	}

	/**
	* Method to capture the key events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void keyPressed(KeyEvent event)
	{
		if(event.getKeyCode() == KeyEvent.VK_ESCAPE)
		{
			dialogAbout.dispose();
		}

		// Clean up memory.
		event = null;
	}

	/**
	* Method to capture the key events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void keyReleased(KeyEvent event){event = null;}

	/**
	* Method to capture the key events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void keyTyped(KeyEvent event){event = null;}

	/**
	* Method to capture the Window events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void windowActivated(WindowEvent event){event = null;}

	/**
	* Method to capture the Window events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void windowClosed(WindowEvent event)
	{
		// Clean up memory.
		if(audioClip != null)
		{
			// loop() repeats until stopped, so this is the only point where the music ends.
			audioClip.stop();
		}
		dialogAbout = null;
		audioClip = null;
		event = null;
	}

	/**
	* Method to capture the Window events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void windowClosing(WindowEvent event)
	{
		// Disposing fires windowClosed, where the clip is stopped and the fields are cleared.
		dialogAbout.dispose();

		// Clean up memory.
		event = null;
	}

	/**
	* Method to capture the Window events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void windowDeactivated(WindowEvent event){event = null;}

	/**
	* Method to capture the Window events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void windowDeiconified(WindowEvent event){event = null;}

	/**
	* Method to capture the Window events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void windowIconified(WindowEvent event){event = null;}

	/**
	* Method to capture the Window events.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void windowOpened(WindowEvent event){event = null;}

	/**
	* Method to run the audio clip thread.
	************************************************************************************************
	*/
	public void run()
	{
		// Play the audio clip.
		audioClip.loop();
	}
}
