/*
 * Builds a non-floating toolbar of image buttons whose clicks come back to its own
 * actionPerformed, which opens an instant message for the stored frame or a file send for the
 * stored address.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JToolBar;

public final class ToolBar extends JToolBar implements ActionListener
{
	private JFrame frame;
	private String ipAddress;
	
	public ToolBar(JFrame frame, String ipAddress)
	{
		super("Standard");
		this.frame = frame;
		// Passed unchanged to SendFile; TChat supplies null here.
		this.ipAddress = ipAddress;
		intializeComponents();
	}
	
	private void intializeComponents()
	{
		super.setBorder(BorderFactory.createEtchedBorder());
		super.setFloatable(false);
		super.setRollover(true);
		
		// Each row is image resource name, icon description, then the text used as both tooltip
		// and action command, so that text must match the strings checked in actionPerformed.
		String button[][] =
        {
            {"IM.jpg", "Instant Message Icon", "Instant Message"},
            {"SendFile.jpg", "Send File Icon", "Send File"},
        };

        JButton jbutton;

        for(int index = 0; index < button.length; ++index)
        {
            // Each button consists of an image icon, an action command, and an
            // attached event listener
			jbutton = new JButton(new ImageIcon(this.getClass().getResource(button[index][0]), button[index][1]));
			jbutton.setToolTipText(button[index][2]);
            jbutton.setActionCommand(button[index][2]);
            jbutton.addActionListener(this);
            super.add(jbutton);
			jbutton = null;
        }
		button = null;
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		//get the action command
		String actionCommand = ae.getActionCommand();

		if(actionCommand != null)
		{ 
			// Commands not matched here, and null ones, are ignored.
			if(actionCommand.equals("Instant Message"))
			{
				new InstantMessage(frame);
			}
			else if(actionCommand.equals("Send File"))
			{
				//Send Message
				new SendFile(ipAddress);
			}
		}
		actionCommand = null;
	}
	

}
