package imagedownloader.splashscreen;

import java.awt.MediaTracker;
import java.awt.Toolkit;

/**
 * This class is used to load (asynchronously) a splash screen image.
 *
 */
public class CL_AsyncImageLoader implements Runnable
{
    //  Fields

    // The splashscreen image file name (full path).
    String imageFileName = "/Images/LOGOEuropeSoftwares.jpg";

    // The thread that loads the image.
    Thread loaderThread = null;

    // Holds a reference to the SplashScreen class.
    CL_SplashScreen parentFrame = null;


    /**
     *  The following constructor is used to create an instance of the object.
     *
     * @param parent
     */
    public CL_AsyncImageLoader(CL_SplashScreen parent)
    {
        // Save the parent reference!
        parentFrame = parent;

        // Create the loaderThread with the current Runnable object,
        // which in this case is the same object!
        loaderThread = new Thread(this);
    }


    /**
     * This method starts the loaderThread.
     */
    public void start()
    {
        // run() executes on loaderThread, so the caller does not wait for the image.
        // Thread.start() can only be called once per instance.
        loaderThread.start();
    }


    /**
     * This method is called by the thread that was created  with this class.
     */
    @Override
	public void run()
    {
        // Load the splashscreen image
        CL_SplashScreen.splashImage = Toolkit.getDefaultToolkit().getImage(getClass().getResource(imageFileName));

        // Create a MediaTracker
        MediaTracker tracker = new MediaTracker(parentFrame);

        // Add the image to the MediaTracker
        tracker.addImage(CL_SplashScreen.splashImage, 0);

        // Blocks only this loader thread until the image has finished loading or has failed.
        try
        {
            // Waits for the image to load.
            tracker.waitForID(0);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            // An interrupt while waiting terminates the whole application with status 1.
            System.exit(1);
        }

        // Loading failed.
        if (tracker.isErrorID(0))
        {
            // imageLoaded stays false on failure, so the splash frame never draws the image.
            System.err.println("splashloader: error loading image : " + imageFileName);
            return;
        }

        // Adjust the parentFrame's size to match the splashscreen' size.
        parentFrame.positionAtCenter(CL_SplashScreen.splashImage.getWidth(null), CL_SplashScreen.splashImage.getHeight(null));

        // Set the 'imageLoaded' flag to true (an image was correctly loaded)
        CL_SplashScreen.imageLoaded = true;

        // Invalidate the SplashScreen forcing it to repaint itself.
        parentFrame.repaint();
    }
}
