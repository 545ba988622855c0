import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* This class will create a dialog box containing a reminder to purchase this program.
****************************************************************************************************
*/
public final class PurchaseReminder extends JDialog implements ActionListener
{
	/**
	* A reference to the window from which this called.
	*/
	private JFrame frameParent;

	/**
	* Constructor to initialize the purchase reminder alert dialog.
	************************************************************************************************
	*/
	public PurchaseReminder(JFrame frameParent)
	{
		// Initialize the super class.
		super(frameParent, "Purchase Reminder", true);

		// Initialize the parent frame.
		this.frameParent = frameParent;
		// Only the parameter is cleared; the field still holds the frame for setLocationRelativeTo
		// in intializeComponents, which clears it after use.
		frameParent = null;

		// Initialize the components.
		intializeComponents();
	}

	/**
	* Method to initialize the components of the Purchase Reminder alert dialog.
	************************************************************************************************
	*/
	private void intializeComponents()
	{
		// Set the size of this dialog box.
		super.setSize(432, 234);

		// Set the location of this dialog box.
		super.setLocationRelativeTo(frameParent);

		// Cannot resize this dialog box.
		super.setResizable(false);

		// Allow only the JDialog to be closed on pressing the Close button.
		super.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		// Create the box containing the componenets.
		Box vBox = Box.createVerticalBox();

		// This panel will contain the reminder message.
		JPanel topPanel = new JPanel();

		// The Label for the reminder message.
		JLabel label = new JLabel("<html>Thank you for taking time to evaluate " +
			TChat.getApplicationName() + ".<br><br>" +
			"Don`t forget that you can use this product for evaluation only. You<br>" +
			"must purchase it if you are using it regularly.<br><br>" +
			"Press the &quot;Purchase Now&quot; button for information on how to<br>" +
			"purchase this product.<br><br><hr></html>");

		topPanel.add(label);

		// Add the components to the box.
		vBox.add(topPanel);

		// This panel will contain the buttons of the dialog box.
		JPanel bottomPanel = new JPanel();

		// Purchase Now button to display more information.
		JButton purchaseNowButton = new JButton("Purchase Now...");
		// Enter activates Purchase Now.
		super.getRootPane().setDefaultButton(purchaseNowButton);
		// Both commands must match the strings tested in actionPerformed.
		purchaseNowButton.setActionCommand("Purchase Now");
		purchaseNowButton.addActionListener(this);
		bottomPanel.add(purchaseNowButton);

		// Continue Evaluation button to continue evaluating the product.
		JButton continueEvaluationButton = new JButton("Continue Evaluation");
		continueEvaluationButton.setActionCommand("Continue Evaluation");
		continueEvaluationButton.addActionListener(this);
		bottomPanel.add(continueEvaluationButton);

		// Add the bottom panel to the box.
		vBox.add(bottomPanel);

		// Add the Box to the dialog box.
		super.add(vBox);

		// Clean up memory.
		topPanel = null;
		// The dialog is modal and shown at the end of this method, so the constructor does not
		// return until a button or the close box disposes it.
		label = null;
		bottomPanel = null;
		purchaseNowButton = null;
		continueEvaluationButton = null;
		vBox = null;

		// Clean up memory.
		frameParent = null;

		// Clean up memory of unused objects.
		TChat.cleanUpMemory();

		// Show this dialog box.
		super.setVisible(true);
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

		if(command != null)
		{
			if(command.equals("Purchase Now"))
			{
				// The reminder is disposed before the ordering help page is opened.
				super.dispose();
				new Help("How_to_Order.html");
			}
			else if(command.equals("Continue Evaluation"))
			{
				// Disposing ends the modal wait, and the caller then goes on without the reminder.
				super.dispose();
			}
		}

		// Clean up memory.
		command = null;
		event = null;
	}
}
