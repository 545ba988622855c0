import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
* Menu class that will view the Look & Feel menu of TChat.
****************************************************************************************************
*/
public final class LookAndFeelMenu extends JMenu implements ActionListener
{
	/**
	* A reference to the Parent Component.
	*/
	private Component componentParent;

	/**
	* A constructor to initialize the menu.
	************************************************************************************************
	*/
	public LookAndFeelMenu(Component componentParent)
	{
		// Initialize the parent class.
		super("Look & Feel");

		// Set the parent component.
		this.componentParent = componentParent;

		// Initialize the components of the menu.
		intializeComponents();

		// Clean up memory.
		componentParent = null;
	}

	/**
	* Method to initialize the items of the Look & Feel menu.
	************************************************************************************************
	*/
	private void intializeComponents()
	{
		// Set the mnemonic that will be used to access the menu.
		super.setMnemonic(KeyEvent.VK_L);

		// Each row holds the menu label, the mnemonic letter and the class name; the class name is
		// both the action command and the value saved to the file.
		String[][] menuItems = {
			{"Java Look & Feel", "J", "javax.swing.plaf.metal.MetalLookAndFeel"},
			{"Motif Look & Feel", "O", "com.sun.java.swing.plaf.motif.MotifLookAndFeel"},
			{"System Look & Feel", "S", UIManager.getSystemLookAndFeelClassName()}
		};

		// Initialize the components of the Look & Feel menu.
		ButtonGroup group = new ButtonGroup();

		for(int i = 0; i < menuItems.length; i ++)
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(menuItems[i][0]);

			// Marks the item for the look and feel in use. Clearing TChat.laf means only the first
			// matching row gets selected, even when the system class name equals one listed above.
			if((TChat.laf != null) && (TChat.laf.equals(menuItems[i][2])))
			{
				item.setSelected(true);
				TChat.laf = null;
			}

			item.setActionCommand(menuItems[i][2]);

			if(menuItems[i][1].equals("J"))
			{
				item.setMnemonic(KeyEvent.VK_J);
			}
			else if(menuItems[i][1].equals("O"))
			{
				item.setMnemonic(KeyEvent.VK_O);
			}
			else if(menuItems[i][1].equals("S"))
			{
				item.setMnemonic(KeyEvent.VK_S);
			}

			item.addActionListener(this);

			// The group keeps at most one item selected.
			group.add(item);
			super.add(item);

			// Clean up memory.
			item = null;
		}

		// Clean up memory.
		menuItems = null;
		group = null;
	}

	/**
	* Method that will set the Look&Feel.
	*
	* @param lookAndFeel contains the classname of the look&feel to be set.
	************************************************************************************************
	*/
	private void setLookAndFeel(String lookAndFeel)
	{
		try
		{
			File file = new File("TChat.laf");

			if(file.exists())
			{
				// Deleting first matters: writing a shorter line over the old file from position 0
				// would leave the tail of the previous line behind.
				file.delete();
			}

			file.createNewFile();
			// "rwd" writes file content through to storage on every write.
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");

			// writeBytes keeps only the low byte of each char.
			String outLine = "?laf=" + lookAndFeel + "&\n";
			randomAccessFile.writeBytes(outLine);

			JOptionPane.showMessageDialog(componentParent,
				"Change to the Look & Feel will be effected on the\nnext startup.",
				TChat.getApplicationName(), JOptionPane.INFORMATION_MESSAGE);

			randomAccessFile.close();

			// Clean up memory.
			randomAccessFile = null;
			file = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();

			JOptionPane.showMessageDialog(componentParent, e, "File Access Error",
				JOptionPane.ERROR_MESSAGE);
			e = null;
		}

		// Clean up memory.
		lookAndFeel = null;
	}

	/**
	* Method that takes action on the event triggered.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void actionPerformed(ActionEvent event)
	{
		final String actionCommand = event.getActionCommand();

		if(actionCommand != null)
		{
			// Runs on the event dispatch thread once the menu has closed, since it shows dialogs.
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Method to set the look and feel.
						setLookAndFeel(actionCommand);
					}
				});
		}

		// Clean up memory.
		event = null;
	}
}
