import java.util.Hashtable;

/**
 * Stand-in for the ad SDK's VservManager: ads are not rebuilt here, so it shows none and only
 * hands control back to the MIDlet as the SDK does once an ad is closed.
 */
public class VservManager {

    public static boolean startMainApp;
    private MainMidlet midlet;

    public VservManager(MainMidlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    /**
     * Shows no start ad: starts the main app at once.
     */
    public void showAtStart() {
        startMainApp = true;
        midlet.constructorMainApp();
        midlet.startMainApp();
    }

    /**
     * Shows no end ad: ends the MIDlet at once.
     */
    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
