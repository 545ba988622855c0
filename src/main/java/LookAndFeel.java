import java.io.File;
import java.io.RandomAccessFile;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
* This utilities class will set the Look and feel before the tool is loaded.
*****************************************************************************************************
*/
public final class LookAndFeel
{
	/**
	* Sets the JAVA Look & Feel.
	*
	* @return the look and feel retrieved.
	*****************************************************************************************************
	*/
	public static String setJavaLookAndFeel()
	{
		// Set the look and feel for the program.
		String lafClassName = null;

		try
		{
			lafClassName = UIManager.getCrossPlatformLookAndFeelClassName();
			UIManager.setLookAndFeel(lafClassName);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			e = null;
		}

		// The name is returned even if setting it failed; it is null only when the name could not
		// be obtained.
		return lafClassName;
	}

	/**
	* Sets the Look & Feel of this application.
	*
	* @return the look and feel retrieved.
	*****************************************************************************************************
	*/
	public static String setLookAndFeel()
	{
		// Set the look and feel for the program.
		String lafClassName = null;

		try
		{
			// Resolved against the working directory; LookAndFeelMenu writes this same file.
			File file = new File("TChat.laf");

			if(file.exists())
			{
				RandomAccessFile raf = new RandomAccessFile(file, "r");

				// Only the first line is read, in the form "?laf=<class name>&". The name runs
				// from after "laf=" (4 characters) to the next '&' or the line end; a missing key
				// leaves it empty.
				String inputLine = raf.readLine();
				lafClassName = "";

				int nIndex = (inputLine != null) ? inputLine.indexOf("laf=") : -1;

				if((inputLine != null) && (nIndex != -1))
				{
					for(int i = nIndex + 4;((i < inputLine.length()) &&
						(!String.valueOf(inputLine.charAt(i)).equals("&")));i ++)
					{
						lafClassName += String.valueOf(inputLine.charAt(i));
					}
				}

				try
				{
					UIManager.setLookAndFeel(lafClassName);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					e = null;
					lafClassName = setJavaLookAndFeel();
				}

				raf.close();

				// Clean up memory.
				raf = null;
				inputLine = null;
			}
			else
			{
				lafClassName = setJavaLookAndFeel();
			}

			// Clean up memory.
			file = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			e = null;
			lafClassName = setJavaLookAndFeel();
		}

		// Decorations are turned on only when the chosen look and feel can draw them, and they
		// apply only to frames and dialogs created afterwards.
		if(UIManager.getLookAndFeel().getSupportsWindowDecorations())
		{
			JFrame.setDefaultLookAndFeelDecorated(true);
			JDialog.setDefaultLookAndFeelDecorated(true);
		}

		return lafClassName;
	}
}
