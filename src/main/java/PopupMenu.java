import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoableEdit;

/**
* Class that will draw an popup menu containing the basic editing operations.
****************************************************************************************************
*/
public final class PopupMenu extends JPopupMenu implements ActionListener, PopupMenuListener,
	UndoableEditListener
{
	/**
	* A reference to the text component.
	*/
	private JTextComponent textComponent;

	/**
	* A reference to the text field.
	*/
	private JTextField textField;

	/**
	* The Undo menu item of this popup menu.
	*/
	private JMenuItem itemUndo;

	/**
	* The Cut menu item of this popup menu.
	*/
	private JMenuItem itemCut;

	/**
	* The Copy menu item of this popup menu.
	*/
	private JMenuItem itemCopy;

	/**
	* The Paste menu item of this popup menu.
	*/
	private JMenuItem itemPaste;

	/**
	* The Delete menu item of this popup menu.
	*/
	private JMenuItem itemDelete;

	/**
	* The SelectAll menu item of this popup menu.
	*/
	private JMenuItem itemSelectAll;

	/**
	* The Reading Order menu item of this popup menu.
	*/
	private JCheckBoxMenuItem itemReadOrder;

	/**
	* A flag to check wether or not to add the Undo operation in this popup menu.
	*/
	private boolean addItemUndo;

	/**
	* A flag to check wether or not to add the Cut operation in this popup menu.
	*/
	private boolean addItemCut;

	/**
	* A flag to check wether or not to add the Paste operation in this popup menu.
	*/
	private boolean addItemPaste;

	/**
	* A flag to check wether or not to add the Delete operation in this popup menu.
	*/
	private boolean addItemDelete;

	/**
	* A flag to check wether or not to add the ReadingOrder operation in this popup menu.
	*/
	private boolean addItemReadOrder;

	/**
	* A reference to the undo edit.
	*/
	private UndoableEdit undo;

	/**
	* Constructor to initialize the components of this popup menu.
	************************************************************************************************
	*/
	public PopupMenu(JTextComponent c)
	{
		// Set the reference to the JTextComponent class.
		textComponent = c;

		// A null component leaves the menu empty, with no items and no listeners.
		if(c == null)
		{
			return;
		}

		// Undo, Cut, Paste and Delete exist only for an editable component; a read-only one gets
		// just Copy and Select All.
		if(textComponent.isEditable())
		{
			addItemUndo = true;
			addItemCut = true;
			addItemPaste = true;
			addItemDelete = true;
			// Every edit reaches undoableEditHappened, which keeps only the latest edit.
			textComponent.getDocument().addUndoableEditListener(this);
		}

		// Initialize the components of this popup menu.
		intializeComponents();

		// Clean up memory.
		c = null;
	}

	/**
	* Constructor to initialize the components of this popup menu.
	************************************************************************************************
	*/
	public PopupMenu(JTextField textField)
	{
		// Set the reference to the JTextField class.
		this.textField = textField;

		// This constructor sets textField but not textComponent; the editing commands act on
		// textComponent, which popupMenuWillBecomeVisible takes from the invoker each time the
		// menu is shown.
		if(textField == null)
		{
			return;
		}

		if(this.textField.isEditable())
		{
			addItemUndo = true;
			addItemCut = true;
			addItemPaste = true;
			addItemDelete = true;
			this.textField.getDocument().addUndoableEditListener(this);
		}

		// The reading-order item is offered only through this constructor, since it aligns
		// textField.
		addItemReadOrder = true;

		// Initialize the components of this popup menu.
		intializeComponents();

		// Clean up memory.
		textField = null;
	}

	/**
	* Method to intialize the components of this popup menu.
	************************************************************************************************
	*/
	private void intializeComponents()
	{
		// Initialize the items of the popup menu.
		if(addItemUndo)
		{
			// The Undo menu item of this popup menu.
			itemUndo = super.add("Undo");
			itemUndo.setIcon(new ImageIcon(getClass().getResource("Undo.jpg"), "Undo Icon"));
			itemUndo.setMnemonic(KeyEvent.VK_U);
			itemUndo.setActionCommand("Undo");
			itemUndo.addActionListener(this);
			// Undo stays disabled until the first edit arrives.
			itemUndo.setEnabled(false);
			super.add(itemUndo);

			super.addSeparator();
		}

		if(addItemCut)
		{
			// The Cut menu item of this popup menu.
			itemCut = super.add("Cut");
			itemCut.setIcon(new ImageIcon(getClass().getResource("Cut.jpg"), "Cut Icon"));
			itemCut.setMnemonic(KeyEvent.VK_T);
			itemCut.setActionCommand("Cut");
			itemCut.addActionListener(this);
			super.add(itemCut);
		}

		// The Copy menu item of this popup menu.
		itemCopy = super.add("Copy");
		itemCopy.setIcon(new ImageIcon(getClass().getResource("Copy.jpg"), "Copy Icon"));
		itemCopy.setMnemonic(KeyEvent.VK_C);
		itemCopy.setActionCommand("Copy");
		itemCopy.addActionListener(this);
		super.add(itemCopy);

		if(addItemPaste)
		{
			// The Paste menu item of this popup menu.
			itemPaste = super.add("Paste");
			itemPaste.setIcon(new ImageIcon(getClass().getResource("Paste.jpg"), "Paste Icon"));
			itemPaste.setMnemonic(KeyEvent.VK_P);
			itemPaste.setActionCommand("Paste");
			itemPaste.addActionListener(this);
			super.add(itemPaste);
		}

		if(addItemDelete)
		{
			// The Delete menu item of this popup menu.
			itemDelete = super.add("Delete");
			itemDelete.setMnemonic(KeyEvent.VK_D);
			itemDelete.setActionCommand("Delete");
			itemDelete.addActionListener(this);
			super.add(itemDelete);
		}

		// The SelectAll menu item of this popup menu.
		itemSelectAll = super.add("Select All");
		itemSelectAll.setMnemonic(KeyEvent.VK_A);
		itemSelectAll.setActionCommand("Select All");
		itemSelectAll.addActionListener(this);
		// super.add("Select All") already appended the item; adding it again after the separator
		// moves it below the separator, so the order of these two lines sets its position.
		super.addSeparator();
		super.add(itemSelectAll);

		if(addItemReadOrder)
		{
			// The ReadingOrder menu item of this popup menu.
			itemReadOrder = new JCheckBoxMenuItem("Right to left Reading order");
			itemReadOrder.setMnemonic(KeyEvent.VK_R);
			itemReadOrder.setActionCommand("Right to left Reading order");
			itemReadOrder.addActionListener(this);
			super.addSeparator();
			super.add(itemReadOrder);
		}

		// This listener disables items before each showing and re-enables them on hiding.
		super.addPopupMenuListener(this);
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
			try
			{
				if(command.equals("Undo"))
				{
					if(undo != null)
					{
						// Only the latest edit is kept, so repeated Undo clicks alternate between
						// undoing and redoing that one edit.
						if(undo.canUndo())
						{
							undo.undo();
						}
						else if(undo.canRedo())
						{
							undo.redo();
						}
					}
				}
				else if(command.equals("Cut"))
				{
					if(textComponent != null)
					{
						textComponent.cut();
					}
				}
				else if(command.equals("Copy"))
				{
					if(textComponent != null)
					{
						textComponent.copy();
					}
				}
				else if(command.equals("Paste"))
				{
					if(textComponent != null)
					{
						textComponent.paste();
					}
				}
				else if(command.equals("Delete"))
				{
					if(textComponent != null)
					{
						textComponent.replaceSelection("");
					}
				}
				else if(command.equals("Select All"))
				{
					if(textComponent != null)
					{
						textComponent.selectAll();
					}
				}
				else if(command.equals("Right to left Reading order"))
				{
					// The check box has already toggled when the action fires, so isSelected gives
					// the new state. Only the alignment changes, not the component orientation.
					if((itemReadOrder != null) && (itemReadOrder.isSelected()))
					{
						if(textField != null)
						{
							textField.setHorizontalAlignment(JTextField.RIGHT);
						}
					}
					else
					{
						if(textField != null)
						{
							textField.setHorizontalAlignment(JTextField.LEFT);
						}
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				e = null;
			}
		}

		// Clean up memory.
		command = null;
		event = null;
	}

	/**
	* Method called when this popup menu is canceled.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void popupMenuCanceled(PopupMenuEvent event){event = null;}

	/**
	* Method that sets the enable state of the menu items after this popup menu is hidden.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
	{
		// Every item is re-enabled on hiding, so the next showing starts fully enabled and only
		// the checks in popupMenuWillBecomeVisible disable items. Paste is never disabled.
		if(itemCut != null)
		{
			if(!itemCut.isEnabled()){itemCut.setEnabled(true);}
		}
		if(itemCopy != null)
		{
			if(!itemCopy.isEnabled()){itemCopy.setEnabled(true);}
		}
		if(itemDelete != null)
		{
			if(!itemDelete.isEnabled()){itemDelete.setEnabled(true);}
		}
		if(itemSelectAll != null)
		{
			if(!itemSelectAll.isEnabled()){itemSelectAll.setEnabled(true);}
		}

		// Clean up memory.
		event = null;
	}

	/**
	* Method that sets the enable state of the menu items before this popup menu is displayed.
	*
	* @param event contains information about the event that occured.
	************************************************************************************************
	*/
	public void popupMenuWillBecomeVisible(PopupMenuEvent event)
	{
		try
		{
			// Get a reference to the JTextComponent class.
			textComponent = (JTextComponent)super.getInvoker();

			// Without a selection there is nothing to cut, copy or delete.
			if((textComponent.getSelectedText() == null) ||
				(textComponent.getSelectedText().equals("")))
			{
				if(itemCut != null){itemCut.setEnabled(false);}
				if(itemCopy != null){itemCopy.setEnabled(false);}
				if(itemDelete != null){itemDelete.setEnabled(false);}
			}

			// Empty text leaves nothing to select.
			if((textComponent.getText() == null) || (textComponent.getText().equals("")))
			{
				if(itemSelectAll != null){itemSelectAll.setEnabled(false);}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			e = null;
		}

		// Clean up memory.
		event = null;
	}

	/**
	* Method to capture any undoable edit event and enable the Undo menu item in the popup menu.
	*
	* @param event contains information about the undoable edit event that occured.
	************************************************************************************************
	*/
	public void undoableEditHappened(UndoableEditEvent event)
	{
		if(itemUndo != null)
		{
			// Once enabled, Undo stays enabled for the life of the menu.
			if(!itemUndo.isEnabled()){itemUndo.setEnabled(true);}
		}

		// Get the undoable edit.
		undo = event.getEdit();

		// Clean up memory.
		event = null;
	}
}
