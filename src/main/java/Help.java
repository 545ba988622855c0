/*
 * Shows an HTML help browser in its own frame, with a topic tree on the left and a read-only HTML
 * pane on the right; the tree is read once from the TChat.tree resource. Selecting a tree leaf,
 * activating a hyperlink, and the Back, Home and jump-to-URL commands all end in setPage. setPage
 * loads the URL on a new thread and records the page being left in previousPage, which holds a
 * single step of history. One actionPerformed handles every menu item, tool-bar button and dialog
 * button, telling them apart by action command, and it tells the two modal dialogs apart by which
 * dialog field is non-null. A menu listener enables or disables the Edit items as that menu opens
 * and closes.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * The frame registers itself as the listener on its own components, so every handler below works
 * on the fields of this one instance; construction builds and shows the window, so a caller only
 * needs to create it.
 */
public final class Help extends JFrame implements
                                               ActionListener,
                                               KeyListener,
                                               TreeSelectionListener,
                                               HyperlinkListener,
                                               MenuListener
{
    /**
     * Set only by the constructor and used once, to fill the right pane at start-up;
     * intializeComponents then clears it, so the Home command loads Introduction.html instead.
     */
    private URL                    homePage;         // URL to the help file's home page
    private JTextPane              rightPane;        // Right pane (displays the help pages)
    /**
     * Holds the tree; hiding or showing this scroll pane is how the navigation tabs are toggled.
     */
    private JScrollPane            leftScrollPane;
    /**
     * Its divider is set to 200 pixels at start and again each time the tabs are shown.
     */
    private JSplitPane             splitPane;
    /**
     * buttonHide and buttonShow take turns at the same tool-bar place: each handler sets both,
     * keeping one visible, the opposite of the Navigation Tabs check box.
     */
    private JButton                buttonHide;
    private JButton                buttonShow;
    /**
     * Starts disabled, like itemBack, and is enabled once setPage has loaded a non-null URL
     * without an exception.
     */
    private JButton                buttonBack;
    private JTree                  tree;             // Help tree (nav tabs for help topics and subtopics)
    /**
     * Only one step of history: each load replaces it with the page on screen, so pressing Back
     * twice returns to where it started. While it is null, Back does nothing.
     */
    private URL                    previousPage;     // URL to the previous help page viewed
    /**
     * itemCopy and itemSelectAll are kept as fields so menuSelected and menuDeselected can switch
     * them off and on.
     */
    private JMenuItem              itemCopy;
    private JMenuItem              itemSelectAll;
    /**
     * Starts checked, matching the tree being visible at start.
     */
    private JCheckBoxMenuItem      itemNavigationTabs;
    private JMenuItem              itemBack;
    /**
     * Non-null while the jump dialog is built or open; actionPerformed and disposeDialog use this
     * to decide which dialog an OK or Cancel belongs to.
     */
    private JDialog                dialogJumpToURL;
    /**
     * Non-null from when the About dialog is built until its OK or Cancel disposes it.
     */
    private JDialog                dialogAbout;
    /**
     * Both text fields belong to the jump dialog and are cleared along with it.
     */
    private JTextField             textCurrentURL;
    private JTextField             textJumpToURL;

    /**
     * homePageName is a resource name resolved against this class; null leaves the right pane
     * blank at start.
     */
    public Help(String homePageName)
    {
        super(TChat.getApplicationName() + " Help");

        // Load the help file's home page
        if(homePageName != null)
            homePage = this.getClass().getResource(homePageName);

        // Load the help tree
        tree = createTree();

        // Clean up memory
        homePageName = null;

        // Intialize and display help
        intializeComponents();
    }

    /**
     * Builds the frame in a fixed order: both panes, the split pane holding them, the menu bar
     * (which creates itemBack and the Edit items) and the tool bar (which creates the Back and
     * Hide/Show buttons). The frame is shown only at the end, once every field the listeners use
     * is set.
     */
    private void intializeComponents()
    {
        // Help's frame
        super.setIconImage(new ImageIcon(this.getClass().getResource("Help.jpg"), "Help Icon").getImage());
        super.setSize(539, 452);
        super.setLocationByPlatform(true);
        super.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        // Help tree (nav tabs for help topics and subtopics)
        // Put the tree inside a text pane
        JTextPane treePane = new JTextPane();
        treePane.setEditable(false);
        // The tree is embedded as a component in a non-editable text pane, so it scrolls with that
        // pane inside leftScrollPane.
        treePane.insertComponent(tree);
        leftScrollPane = new JScrollPane(treePane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Right pane
        rightPane = new JTextPane();
        rightPane.setContentType("text/html");
        // Editing is off so hyperlinks can be followed; an editable Swing HTML pane does not fire
        // hyperlink events.
        rightPane.setEditable(false);
        if(homePage != null)
            try
            {
                // This first page is loaded directly rather than through setPage, so previousPage
                // stays null and the Back controls stay disabled; a failure only prints the trace
                // and leaves the pane blank.
                rightPane.setPage(homePage);
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
                e1 = null;
            }

        // Right pane's popup menu
        rightPane.setComponentPopupMenu(new PopupMenu(rightPane));

        // Add a KeyListener (on right pane) to listen for key events
        rightPane.addKeyListener(this);

        // Add a HyperlinkListener (on right pane) to listen for hyperlink events
        rightPane.addHyperlinkListener(this);

        // Put right pane in a scroll pane
        JScrollPane rightScrollPane = new JScrollPane(rightPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Put the left scroll pane and right scroll pane into a split pane
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, leftScrollPane, rightScrollPane);

        // Set the divider location
        splitPane.setDividerLocation(200);

        // Help's Menu bar
        super.setJMenuBar(createMenuBar());

        // Help's Tool bar
        super.add(createToolBar(), BorderLayout.NORTH);

        // Help's display area
        super.add(splitPane);

        // Clean up memory
        rightScrollPane = null;
        treePane        = null;
        homePage        = null;
        TChat.cleanUpMemory();

        // Display help
        super.setVisible(true);
    }

    /**
     * Builds the tree's popup menu; its first item flips between Open all and Close all on each
     * use, so one item serves both commands.
     */
    private JPopupMenu createPopupMenu()
    {
        JPopupMenu popupMenu = new JPopupMenu();

        // Open/Close All
        JMenuItem menuItem = popupMenu.add("Open all");
        menuItem.setActionCommand("Open all");
        menuItem.setMnemonic(KeyEvent.VK_O);
        menuItem.addActionListener(this);

        // Print
        menuItem = popupMenu.add("Print...");
        menuItem.setActionCommand("Print");
        menuItem.setMnemonic(KeyEvent.VK_P);
        menuItem.addActionListener(this);

        // Separator
        popupMenu.addSeparator();

        // Jump to URL
        menuItem = popupMenu.add("Jump to URL...");
        // Uses the same URL command as Go > URL..., so both open the jump dialog.
        menuItem.setActionCommand("URL");
        menuItem.setMnemonic(KeyEvent.VK_J);
        menuItem.addActionListener(this);
        menuItem = null;

        // Return created popup menu
        return popupMenu;
    }

    /**
     * Builds the five menus; every item reports to actionPerformed through its action command, and
     * Print, Back, Home and URL are shared with the tool bar or the popup menu.
     */
    private JMenuBar createMenuBar()
    {
        JMenuBar menuBar = new JMenuBar();

        // File menu
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);

        // File > Print
        JMenuItem itemFile = fileMenu.add("Print...");
        itemFile.setActionCommand("Print");
        itemFile.setMnemonic(KeyEvent.VK_P);
        itemFile.addActionListener(this);

        // File > Separator
        fileMenu.addSeparator();

        // File > Exit
        itemFile = fileMenu.add("Exit");
        itemFile.setActionCommand("Exit");
        itemFile.setMnemonic(KeyEvent.VK_X);
        itemFile.addActionListener(this);
        itemFile = null;

        // Edit menu
        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic(KeyEvent.VK_E);

        // Edit > Copy
        itemCopy = editMenu.add("Copy");
        itemCopy.setActionCommand("Copy");
        itemCopy.setMnemonic(KeyEvent.VK_C);
        // Ctrl+C and Ctrl+A act only while their items are enabled, which is why menuDeselected
        // turns them back on.
        itemCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        itemCopy.addActionListener(this);

        // Edit > Separator
        editMenu.addSeparator();

        // Edit > Select All
        itemSelectAll = editMenu.add("Select All");
        itemSelectAll.setActionCommand("Select All");
        itemSelectAll.setMnemonic(KeyEvent.VK_S);
        itemSelectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
        itemSelectAll.addActionListener(this);

        // Add a MenuListener (on Edit menu) to listen for menu events
        editMenu.addMenuListener(this);

        // View menu
        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic(KeyEvent.VK_V);

        // View > Check box Navigation Tabs
        itemNavigationTabs = new JCheckBoxMenuItem("Navigation Tabs", true);
        itemNavigationTabs.setActionCommand("Navigation Tabs");
        itemNavigationTabs.setMnemonic(KeyEvent.VK_N);
        itemNavigationTabs.addActionListener(this);
        viewMenu.add(itemNavigationTabs);

        // Go menu
        JMenu goMenu = new JMenu("Go");
        goMenu.setMnemonic(KeyEvent.VK_G);

        // Go > Back
        itemBack = goMenu.add("Back");
        // Disabled at start because no page has been left yet.
        itemBack.setEnabled(false);
        itemBack.setActionCommand("Back");
        itemBack.setMnemonic(KeyEvent.VK_B);
        itemBack.addActionListener(this);

        // Go > Home
        itemFile = goMenu.add("Home Page");
        // Home always loads Introduction.html; see setHomePage.
        itemFile.setActionCommand("Home");
        itemFile.setMnemonic(KeyEvent.VK_H);
        itemFile.addActionListener(this);

        // Go > Separator
        goMenu.addSeparator();

        // Go > Url
        itemFile = goMenu.add("URL...");
        itemFile.setActionCommand("URL");
        itemFile.setMnemonic(KeyEvent.VK_U);
        itemFile.addActionListener(this);

        // Help menu
        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic(KeyEvent.VK_H);

        // Help > About
        itemFile = helpMenu.add("About HTML Help...");
        itemFile.setActionCommand("About");
        itemFile.setMnemonic(KeyEvent.VK_A);
        itemFile.addActionListener(this);

        // Add menus to menu bar
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(viewMenu);
        menuBar.add(goMenu);
        menuBar.add(helpMenu);

        // Clean up memory
        itemFile = null;
        fileMenu = null;
        editMenu = null;
        viewMenu = null;
        goMenu   = null;
        helpMenu = null;

        // Return created menu bar
        return menuBar;
    }

    /**
     * Builds the tool bar; the button icons are class resources, and the Hide and Show buttons
     * share one place, only one of them visible at a time.
     */
    private JToolBar createToolBar()
    {
        JToolBar toolBar = new JToolBar("Standard");
        toolBar.setBorder(BorderFactory.createEtchedBorder());
        toolBar.setRollover(true);

        buttonHide = new JButton(new ImageIcon(this.getClass().getResource("Hide.jpg")));
        buttonHide.setToolTipText("Hide Tab");
        buttonHide.setActionCommand("Hide");
        buttonHide.addActionListener(this);

        buttonShow = new JButton(new ImageIcon(this.getClass().getResource("Show.jpg")));
        buttonShow.setToolTipText("Show Tab");
        // Hidden at start because the tabs start visible.
        buttonShow.setVisible(false);
        buttonShow.setActionCommand("Show");
        buttonShow.addActionListener(this);

        buttonBack = new JButton(new ImageIcon(this.getClass().getResource("Back.jpg")));
        buttonBack.setEnabled(false);
        buttonBack.setToolTipText("Back");
        buttonBack.setActionCommand("Back");
        buttonBack.addActionListener(this);

        JButton buttonHome = new JButton(new ImageIcon(this.getClass().getResource("Home.jpg")));
        buttonHome.setToolTipText("Home");
        buttonHome.setActionCommand("Home");
        buttonHome.addActionListener(this);

        JButton buttonPrint = new JButton(new ImageIcon(this.getClass().getResource("Print2.jpg")));
        buttonPrint.setToolTipText("Print");
        buttonPrint.setActionCommand("Print");
        buttonPrint.addActionListener(this);

        // Add buttons to tool bar
        toolBar.add(buttonHide);
        toolBar.add(buttonShow);
        toolBar.add(buttonBack);
        toolBar.add(buttonHome);
        toolBar.add(buttonPrint);

        // Clean up memory
        buttonHome  = null;
        buttonPrint = null;

        // Return created tool bar
        return toolBar;
    }

    /**
     * Reads the tree description one line at a time. Each line may carry node= and type= fields,
     * each value running to the next & or to the end of the line; for example, node=Getting
     * Started&type=branchNode yields a branch named Getting Started. A branchNode line starts a
     * new child of the hidden root and becomes the parent for the leafNode lines after it. A
     * leafNode line before any branch goes directly under the root, and a line with any other
     * type, or none, is skipped.
     */
    private JTree createTree()
    {
        JTree treeObject = null;

        try
        {
            // Open help tree file
            BufferedInputStream bufferedInputStream = new BufferedInputStream(this.getClass().getResource("TChat.tree").openStream());

            // Prepare to read tree file
            InputStreamReader inputStreamReader = new InputStreamReader(bufferedInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String inputLine;
            int index;
            String node;
            String type;
            int x;

            // Initialize newly created tree's nodes
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("TChat"); // Hidden root: "Invisible" containing all other nodes
            // The last branch read; leaves that follow attach to it until the next branchNode line
            // replaces it.
            DefaultMutableTreeNode branchNode = null;

            // Create new tree from tree file
            while((inputLine = bufferedReader.readLine()) != null)
            {
                // Initialize index
                index = 0;

                // Reinitialize node and type
                node = "";
                type = "";

                // Read node (child) and type (string)
                index = inputLine.indexOf("node=");

                // With no node= field the name stays empty, so such a line still adds a node with
                // an empty name if its type matches.
                if(index != -1)
                {
                    x = index + "node=".length();

                    // Copies characters up to, but not including, the first & or the line's end,
                    // so a name cannot contain &.
                    while((x < inputLine.length()) && (String.valueOf(inputLine.charAt(x)).equals("&") == false))
                    {
                        node = node + String.valueOf(inputLine.charAt(x));
                        x++;
                    }

                    // Clean up memory
                    x = 0;
                }

                // What is its type?
                index =inputLine.indexOf("type=");

                // type= is searched in the whole line, so the two fields may come in either order.
                if(index != -1)
                {
                    x = index + "type=".length();

                    while((x < inputLine.length()) && (String.valueOf(inputLine.charAt(x)).equals("&") == false))
                    {
                        type = type + String.valueOf(inputLine.charAt(x));
                        x++;
                    }

                    // Clean up memory
                    x = 0;
                }

                // Build tree (add the node to the root or to the last branch)
                if(type.equals("branchNode"))
                {
                    // Every branch is a direct child of the root, so the tree has at most two
                    // levels below the hidden root.
                    branchNode = new DefaultMutableTreeNode(node);
                    rootNode.add(branchNode);
                }
                else if(type.equals("leafNode"))
                {
                    // Leaves read before the first branch go under the hidden root and show at the
                    // top level.
                    if(branchNode == null)
                        rootNode.add(new DefaultMutableTreeNode(node));
                    else
                        branchNode.add(new DefaultMutableTreeNode(node));
                }

                // Clean up memory
                inputLine = null;
                node     = null;
                type     = null;
                index    = 0;
            }

            // Create the help tree
            treeObject = new JTree(rootNode);
            // With the root hidden, the branches and any loose leaves show as top-level rows.
            treeObject.setRootVisible(false); // Hide hidden root (rootNode) only
            treeObject.setComponentPopupMenu(createPopupMenu());
            // Single selection keeps getLastSelectedPathComponent in valueChanged tied to one
            // node.
            treeObject.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            treeObject.addTreeSelectionListener(this);

            // Clean up memory
            rootNode   = null;
            branchNode = null;

            // Close help tree file
            bufferedReader.close();
            inputStreamReader.close();
            bufferedInputStream.close();

            // Clean up memory
            bufferedReader      = null;
            inputStreamReader   = null;
            bufferedInputStream = null;
        }
        catch(Exception e1)
        {
            e1.printStackTrace();
            // this is the frame under construction, not yet shown; createTree then returns the
            // null it started with.
            JOptionPane.showMessageDialog(this, e1, "Invalid Help File", JOptionPane.ERROR_MESSAGE);
            e1 = null;
        }

        // Return created tree
        return treeObject;
    }

    /**
     * Every navigation passes through here. It records the page on screen, loads url on a new
     * thread named Load Help File Thread, and enables both Back controls. A null url, which
     * getResource gives for a missing page, does nothing, so previousPage and the Back controls
     * stay as they are.
     */
    private void setPage(final URL url)
    {
        new Thread(new Runnable()
                   {
                            public void run()
                            {
                                try
                                {
                                    if(url != null)
                                    {
                                        // Save current page via its URL
                                        previousPage = rightPane.getPage();

                                        // Load the URL page
                                        rightPane.setPage(url);

                                        // Enable Go > Back
                                        if(itemBack.isEnabled() == false)
                                            itemBack.setEnabled(true);

                                        // Enable back button
                                        if(buttonBack.isEnabled() == false)
                                            buttonBack.setEnabled(true);

                                        // Show the previous page's URL; a blank pane had none
                                        if(previousPage != null)
                                            buttonBack.setToolTipText("Back to " + previousPage.toString());
                                    }
                                }
                                catch(Exception e1)
                                {
                                    e1.printStackTrace();
                                    // A failed load shows ErrorPage.html through another setPage
                                    // call, which starts a thread of its own.
                                    setErrorPage();
                                    e1 = null;
                                }
                            }
                   },
                   "Load Help File Thread").start();
    }

    /**
     * Loads ErrorPage.html like any other page, so it also becomes a page that Back can leave.
     */
    private void setErrorPage()
    {
        setPage(this.getClass().getResource("ErrorPage.html"));
    }

    /**
     * Loads the single stored previous page; nothing happens while it is null.
     */
    private void setPreviousPage()
    {
        setPage(previousPage);
    }

    /**
     * Always loads the Introduction.html resource, not the page named to the constructor.
     */
    private void setHomePage()
    {
        setPage(this.getClass().getResource("Introduction.html"));
    }

    /**
     * Prints the page now in the right pane on its own thread, named Print Help Topic Thread, so
     * the event thread is not held while the print dialog and the job run. If the user cancels the
     * dialog, printDialog returns false and nothing is printed.
     */
    private void printPage()
    {
        new Thread(new Runnable()
                   {
                            public void run()
                            {
                                try
                                {
                                    // Print help file
                                    PrinterJob printerJob = PrinterJob.getPrinterJob();

                                    if(printerJob.printDialog())
                                    {
                                        // The job prints the number of copies chosen in the dialog.
                                        printerJob.setPrintable(rightPane.getPrintable(null, null));
                                        // getPrintable with null header and footer formats prints
                                        // the page with neither.
                                        printerJob.print();
                                    }

                                    // Clean up memory
                                    printerJob = null;
                                }
                                catch(Exception e1)
                                {
                                    e1.printStackTrace();
                                    // getFrame supplies the frame as the dialog's parent, because
                                    // inside the Runnable this refers to the Runnable.
                                    JOptionPane.showMessageDialog(getFrame(), e1, "Printer Error", JOptionPane.ERROR_MESSAGE);
                                    e1 = null;
                                }
                            }
                   },
                   "Print Help Topic Thread").start();
    }

    /**
     * Lets the anonymous Runnable in printPage refer to this frame.
     */
    private JFrame getFrame()
    {
        return this;
    }

    /**
     * Called by both the Show button and the checked Navigation Tabs item; the divider is set back
     * to its start value of 200 pixels, so the tree reappears at its first width.
     */
    private void showNavigationTabs()
    {
        // Show the navigation tabs
        leftScrollPane.setVisible(true);

        // Put the left scroll pane at the default location (200)
        splitPane.setDividerLocation(200);
    }

    /**
     * Only the scroll pane is changed here; the caller keeps the buttons and the check box in
     * step.
     */
    private void hideNavigationTabs()
    {
        // Hide the navigation tabs
        leftScrollPane.setVisible(false);
    }

    /**
     * Builds and shows the modal About dialog; setVisible blocks until it closes. OK, and Cancel
     * by way of Escape, both dispose it and clear dialogAbout through actionPerformed.
     */
    private void dialogAbout()
    {
        dialogAbout = new JDialog(this, "About HTML Help", true);
        dialogAbout.setSize(430, 300);
        dialogAbout.setLocationRelativeTo(this);
        dialogAbout.setResizable(false);
        dialogAbout.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Escape reaches disposeDialog through the Cancel command, whichever component has focus
        dialogAbout.getRootPane().registerKeyboardAction(this, "Cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        Box box = Box.createVerticalBox();
        JPanel panel1 = new JPanel();

        JLabel label = new JLabel("<html>HTML Help Control Version 4.74.9273<br><br>Copyright &copy; 2005 - 2016 Alex Sample.<br>All rights reserved.<br><br>Warning: This computer program is protected by<br>Copyright law and international treaties.<br><br>Unauthorized reproduction or distribution of this program,<br>or any portion of it, may result in severe civil and criminal<br>penalties, and will be prosecuted to the maximum extent<br>possible under the law.</html>",
                                  new ImageIcon(this.getClass().getResource("HelpLogo.jpg"), "Help Logo"),
                                  JLabel.RIGHT);
        label.setIconTextGap(10);
        panel1.add(label);

        box.add(Box.createVerticalStrut(5));
        box.add(panel1);
        box.add(Box.createVerticalStrut(5));
        box.add(new JSeparator());

        JPanel panel2 = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton buttonOK = new JButton("  OK  ");
        buttonOK.setActionCommand("OK");
        // Makes Enter press OK wherever focus is in the dialog.
        dialogAbout.getRootPane().setDefaultButton(buttonOK);
        buttonOK.addActionListener(this);
        panel2.add(buttonOK);
        buttonOK = null;

        box.add(Box.createVerticalStrut(5));
        box.add(panel2);
        dialogAbout.add(box);

        // Clean up memory
        label  = null;
        panel1 = null;
        panel2 = null;
        box    = null;
        TChat.cleanUpMemory();

        // Display dialog (usually a modal dialog)
        dialogAbout.setVisible(true);
    }

    /**
     * Builds and shows the modal Jump to URL dialog, and returns only when it closes. OK turns the
     * typed text into a URL and loads it through setPage, and a malformed URL shows the error page
     * instead; the dialog is disposed either way. Cancel or Escape closes it without loading
     * anything.
     */
    private void jumpToURL()
    {
        dialogJumpToURL = new JDialog(this, "Jump to URL", true);
        dialogJumpToURL.setSize(284, 208);
        dialogJumpToURL.setLocationRelativeTo(this);
        dialogJumpToURL.setResizable(false);
        dialogJumpToURL.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Escape reaches disposeDialog through the Cancel command, whichever component has focus
        dialogJumpToURL.getRootPane().registerKeyboardAction(this, "Cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Initialize new URL dialog
        Box box = Box.createVerticalBox();
        // One left-aligned layout object is shared by both label panels.
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);

        JPanel currentLabelPanel = new JPanel(flowLayout);
        currentLabelPanel.add(new JLabel("<html><u>C</u>urrent URL:</html>"));

        JPanel jumpLabelPanel = new JPanel(flowLayout);
        jumpLabelPanel.add(new JLabel("Jump to this URL:"));

        box.add(Box.createVerticalStrut(4));
        box.add(currentLabelPanel);

        JPanel currentURLPanel = new JPanel();
        // The current URL is read once, when the dialog opens; a blank pane has none.
        currentURLPanel.add(textCurrentURL = new JTextField((rightPane.getPage() == null) ? "" : rightPane.getPage().toString(), 23));
        textCurrentURL.setEditable(false);

        // Each URL field gets its own popup menu, built over that field.
        textCurrentURL.setComponentPopupMenu(new PopupMenu(textCurrentURL));  // Text popup menu on current URL

        box.add(Box.createVerticalStrut(4));
        box.add(currentURLPanel);
        box.add(Box.createVerticalStrut(8));
        box.add(jumpLabelPanel);

        JPanel jumpURLPanel = new JPanel();
        // Starts empty; OK parses whatever is here with new URL, so a bare word with no protocol
        // fails and leads to the error page.
        jumpURLPanel.add(textJumpToURL = new JTextField(23));

        textJumpToURL.setComponentPopupMenu(new PopupMenu(textJumpToURL));    // Text popup menu on jump to URL

        box.add(Box.createVerticalStrut(4));
        box.add(jumpURLPanel);

        JPanel okCancelPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        JButton buttonOK = new JButton("  OK  ");
        buttonOK.setActionCommand("OK");
        // Enter presses OK here as well.
        dialogJumpToURL.getRootPane().setDefaultButton(buttonOK);
        buttonOK.addActionListener(this);
        okCancelPanel.add(buttonOK);

        JButton buttonCancel = new JButton("Cancel");
        // Cancel shares its command with the Escape binding above, and both end in disposeDialog.
        buttonCancel.setActionCommand("Cancel");
        buttonCancel.addActionListener(this);
        okCancelPanel.add(buttonCancel);

        box.add(Box.createVerticalStrut(4));
        box.add(okCancelPanel);
        dialogJumpToURL.add(box);

        // Clean up memory
        flowLayout        = null;
        currentLabelPanel = null;
        currentURLPanel   = null;
        jumpLabelPanel    = null;
        jumpURLPanel      = null;
        okCancelPanel     = null;
        buttonOK          = null;
        buttonCancel      = null;
        box               = null;
        TChat.cleanUpMemory();

        // Display dialog (usually a modal dialog)
        dialogJumpToURL.setVisible(true);

        // Modal, so the dialog is closed here, also when its close box closed it
        dialogJumpToURL = null;
    }

    /**
     * Closes whichever dialog is showing, checking the jump dialog first, and clears its fields;
     * when neither dialog is visible, as with Escape in the main window, it does nothing.
     */
    private void disposeDialog()
    {
        if((dialogJumpToURL != null) && (dialogJumpToURL.isVisible()))
        {
            dialogJumpToURL.dispose();
            dialogJumpToURL = null;
            textCurrentURL  = null;
            textJumpToURL   = null;
        }
        else if((dialogAbout != null) && (dialogAbout.isVisible()))
        {
            dialogAbout.dispose();
            dialogAbout = null;
        }
    }

    /**
     * Single dispatch point for all commands. Both dialogs use the OK command, so its branches
     * test which dialog field is non-null, the jump dialog first; an OK that arrives with neither
     * field set matches no branch.
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        String actionCommand = actionEvent.getActionCommand();

        if(actionCommand != null)
        {
            if(actionCommand.equals("Hide"))
            {
                hideNavigationTabs();
                // Keeps the View check box and the two tool-bar buttons in step with the hidden
                // tree.
                itemNavigationTabs.setSelected(false);
                buttonHide.setVisible(false);
                buttonShow.setVisible(true);
            }
            else if(actionCommand.equals("Show"))
            {
                showNavigationTabs();
                itemNavigationTabs.setSelected(true);
                buttonShow.setVisible(false);
                buttonHide.setVisible(true);
            }
            else if(actionCommand.equals("Back"))
            {
                setPreviousPage();
            }
            else if(actionCommand.equals("Home"))
            {
                setHomePage();
            }
            else if(actionCommand.equals("Print"))
            {
                printPage();
            }
            else if(actionCommand.equals("Exit"))
            {
                // Disposes only this help frame, the same as its close box.
                super.dispose();
            }
            else if(actionCommand.equals("Copy"))
            {
                rightPane.copy();
            }
            else if(actionCommand.equals("Select All"))
            {
                rightPane.selectAll();
            }
            else if(actionCommand.equals("Navigation Tabs"))
            {
                // The check box has already toggled when this runs, so its new state decides
                // whether to show or hide.
                if(itemNavigationTabs.isSelected())
                {
                    showNavigationTabs();
                    buttonShow.setVisible(false);
                    buttonHide.setVisible(true);
                }
                else
                {
                    hideNavigationTabs();
                    buttonHide.setVisible(false);
                    buttonShow.setVisible(true);
                }
            }
            else if(actionCommand.equals("URL"))
            {
                jumpToURL();
            }
            else if(actionCommand.equals("About"))
            {
                dialogAbout();
            }
            else if(actionCommand.equals("Open all"))
            {
                try
                {
                    // Switch the menu item to "Close all"
                    JMenuItem tempMenuItem = (JMenuItem)actionEvent.getSource();
                    tempMenuItem.setText("Close all");
                    tempMenuItem.setActionCommand("Close all");
                    // getRowCount is read on every pass, so rows added by an expansion are visited
                    // too: rows A, B become A, a1, a2, B after row 0 expands, and B is then
                    // reached at index 3.
                    tempMenuItem.setMnemonic(KeyEvent.VK_C);

                    // Clean up memory
                    tempMenuItem = null;

                    // Expand the rows
                    for(int index = 0; index < tree.getRowCount(); index++)
                        tree.expandRow(index);
                }
                catch(Exception e1)
                {
                    e1.printStackTrace();
                    e1 = null;
                }
            }
            else if(actionCommand.equals("Close all"))
            {
                try
                {
                    JMenuItem tempMenuItem = (JMenuItem)actionEvent.getSource();
                    tempMenuItem.setText("Open all");
                    tempMenuItem.setActionCommand("Open all");
                    // Collapsing row i removes its children from the row list, so the next index
                    // is the next top-level row: collapsing A in A, a1, a2, B leaves A, B, and
                    // index 1 is B.
                    tempMenuItem.setMnemonic(KeyEvent.VK_O);

                    // Clean up memory
                    tempMenuItem = null;

                    // Collapse the rows
                    for(int index = 0; index < tree.getRowCount(); index++)
                        tree.collapseRow(index);
                }
                catch(Exception e1)
                {
                    e1.printStackTrace();
                    e1 = null;
                }
            }
            else if((actionCommand.equals("OK")) && (dialogJumpToURL != null))
            {
                // An OK is acted on only while the jump dialog is showing.
                if(dialogJumpToURL.isVisible())
                {
                    try
                    {
                        // new URL throws for text with no known protocol, including an empty
                        // field, which sends control to the error page.
                        setPage(new URL(textJumpToURL.getText()));
                    }
                    catch(Exception e1)
                    {
                        e1.printStackTrace();
                        setErrorPage();
                        e1 = null;
                    }
                    finally
                    {
                        // Runs for a good or a bad URL alike, so the dialog always closes and its
                        // fields are cleared, while the page goes on loading on setPage's thread.
                        dialogJumpToURL.dispose();
                        dialogJumpToURL = null;
                        textCurrentURL  = null;
                        textJumpToURL   = null;
                    }
                }
            }
            else if((actionCommand.equals("OK")) && (dialogAbout != null))
            {
                // About's OK closes the dialog and clears its field, the same as Cancel.
                if(dialogAbout.isVisible())
                {
                    dialogAbout.dispose();
                    dialogAbout = null;
                }
            }
            else if(actionCommand.equals("Cancel"))
            {
                // Cancel comes from the jump dialog's button or from Escape in either dialog.
                disposeDialog();
            }
        }

        // Clean up memory
        actionCommand = null;
    }

    /**
     * Registered only on the right pane: Backspace there goes back one page, and Escape calls
     * disposeDialog, which does nothing when no dialog is showing.
     */
    public void keyPressed(KeyEvent keyEvent)
    {
        if(keyEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            // Restore the previous page
            setPreviousPage();
        else if(keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE)
            // Dispose the current dialog
            disposeDialog();

        // Clean up memory
        keyEvent = null;
    }

    public void keyReleased(KeyEvent keyEvent)
    {
        // When the keyboard key is released
        keyEvent = null;
    }

    public void keyTyped(KeyEvent keyEvent)
    {
        // When keyboard key is struck
        keyEvent = null;
    }

    /**
     * Maps a selected leaf's text to a page resource by replacing each space with an underscore
     * and adding .html, so a leaf named Getting Started loads Getting_Started.html. A node with no
     * children counts as a leaf, so a branch line with no leaves also loads a page by its name.
     * Selecting a branch that has leaves, or clearing the selection, loads nothing, and a missing
     * resource gives null, which setPage ignores.
     */
    public void valueChanged(TreeSelectionEvent treeSelectionEvent)
    {
        try
        {
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)((JTree)treeSelectionEvent.getSource()).getLastSelectedPathComponent();
            if((selectedNode != null) && (selectedNode.isLeaf()))
                setPage(this.getClass().getResource(selectedNode.toString().replace(' ', '_') + ".html"));

            // Clean up memory
            selectedNode = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            e = null;
        }

        treeSelectionEvent = null;
    }

    /**
     * Only ACTIVATED events, which are clicks, load a page; ENTERED and EXITED events from the
     * mouse passing over a link are ignored.
     */
    public void hyperlinkUpdate(HyperlinkEvent hyperlinkEvent)
    {
        // When a hyperlink is activated

        if(hyperlinkEvent.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            setPage(hyperlinkEvent.getURL());

        // Clean up memory
        hyperlinkEvent = null;
    }

    public void menuCanceled(MenuEvent menuEvent)
    {
        // Context-sensitive menu canceled
        menuEvent = null;
    }

    /**
     * Turns Copy and Select All back on as the Edit menu closes, so their Ctrl+C and Ctrl+A
     * accelerators work again after menuSelected disabled them.
     */
    public void menuDeselected(MenuEvent menuEvent)
    {
        // Context-sensitive menu deselected
        if(itemCopy.isEnabled() == false)
            itemCopy.setEnabled(true);

        if(itemSelectAll.isEnabled() == false)
            itemSelectAll.setEnabled(true);

        menuEvent = null;
    }

    /**
     * Runs as the Edit menu opens; Copy is disabled when no text is selected, and a null or an
     * empty selection both count as none.
     */
    public void menuSelected(MenuEvent menuEvent)
    {
        // Context-sensitive copy and select all
        if((rightPane.getSelectedText() == null) || (rightPane.getSelectedText().equals("")))
            itemCopy.setEnabled(false);

        // An HTML pane's text always holds markup, so the document's length tells if it is empty
        if(rightPane.getDocument().getLength() == 0)
            itemSelectAll.setEnabled(false);

        // Clean up memory
        menuEvent = null;
    }
}
