/*
 * On each timer event, shows the next image from TChat's frame list on the juggler label.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

//Cycles the juggler label through its image frames
class Animation implements ActionListener
{
	int frame;
	
	public Animation()
	{
		super();
		frame = 0;
	}
	
	public void actionPerformed(ActionEvent ae)
	{
		frame++;
		// Wraps past the end; with one frame, the index stays 0.
		if(frame == TChat.jugglerFrames.length)
		{
			frame = 0;
		}
		TChat.labelJuggler.setIcon(new ImageIcon(this.getClass().getResource(TChat.jugglerFrames[frame]), "Juggler Icon"));
		
		ae = null;
	}
}
