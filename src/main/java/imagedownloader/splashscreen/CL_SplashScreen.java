package imagedownloader.splashscreen;

import imagedownloader.constants.CL_Constants;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.JFrame;

/**
 * This class shows a splash screen to the user!
 *
 */
public class CL_SplashScreen extends JFrame implements CL_Constants
{
    //  Fields

	private static final long serialVersionUID = -5734243938589578280L;

	// This Image is a reference to the splash screen.
    public static Image splashImage = null;

    // Set once the splash image has been loaded.
    public static boolean imageLoaded = false;


    /**
     * The frame has no size until positionAtCenter is called, which the loader does once the image
     * dimensions are known.
     */
    public CL_SplashScreen()
    {
        // No title bar or borders, so the image drawn at the frame's origin fills the whole frame
        setUndecorated(true);

        // The frame must not be resizeable...
        setResizable(false);

        // Register a window focus listner to get the focus event
        addWindowFocusListener(new WindowFocusListener ()
        {
            // This method is triggered when the window achieves the focus
            @Override
			public void windowGainedFocus( WindowEvent we )
            {
                // Repaint the splash image
                repaint();
            }

            // This method is triggered when the window loses the focus (when another window is selected)
            @Override
			public void windowLostFocus ( WindowEvent we )
            {
                // Repaint the splash image
                repaint();
            }
        });
    }


    /**
     * This method positions the splash screen at the center of the screen.
     *
     * @param width
     * @param height
     */
    public void positionAtCenter(int width, int height)
    {
        // Get the screen's size
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        // Example: on a 1920x1080 screen a 400x300 image gives x=760, y=390. An image larger than
        // the screen gives a negative origin.
        setBounds((screenSize.width - width) / 2, (screenSize.height - height) / 2, width, height);
    }


    /**
     * This method is called when the frame needs to be painted.
     *
     * @param g
     */
    @Override
	public void paint(Graphics g)
    {
        // Draw the splash image once it has been loaded
        if(imageLoaded)
        {
            // The observer can be null because imageLoaded is set only after MediaTracker reports
            // the image as fully loaded.
            g.drawImage(splashImage, 0, 0, null);
        }
    }


    /**
     * Overridden to paint directly, without first clearing the frame area,
     * which avoids flickering.
     *
     * @param g
     */
    @Override
	public void update(Graphics g)
    {
        // Skips the default background clear before painting, so the frame is not blanked between
        // repaints.
        paint(g);
    }
}
