/*
 * Starts the midlet through VservManager, applies demo and score-server settings from application
 * properties, and shuts the game down. startApp shows the start screen once, guarded by
 * isStartInstanceRunning. It calls startMainApp only after VservManager.startMainApp is set.
 * constructorMainApp configures DemoGame and ScoreWorker before creating the full-screen
 * GameCanvas. showEndAd tears the game down first, then shows the end screen.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    GameCanvas gameCanvas;
    static Hashtable configHashTable;
    static boolean isStartInstanceRunning;

    public final void startMainApp() {
    }

    public final void pauseMainApp() {
    }

     /**
      * Each step is skipped when its object was never created.
      */
     public final void destroyMainApp(boolean unconditional) {
         if (gameCanvas != null) {
             gameCanvas.running = false;
         }
         if (GameModel.game != null) {
             GameModel.game.release();
         }
     }

    public final void showEndAd() {
        destroyApp(true);
        configHashTable = new Hashtable();
        configHashTable.put("appId", "YOUR_APP_ID");
        VservManager vserMgr = new VservManager(this, configHashTable);
        vserMgr.showAtEnd();
    }

    public final void pauseApp() {
        if(!VservManager.startMainApp)
            return;
       pauseMainApp();
    }

    public final void destroyApp(boolean unconditional) {
        destroyMainApp(unconditional);
    }

    public void constructorMainApp() {
       // Missing properties come back null; initDemo accepts null for each argument, and the
       // ScoreServer check keeps the default server.
       String demoVersion = this.getAppProperty("DemoVersion");
		String demoMessage = this.getAppProperty("DemoText");
		String demoURL = this.getAppProperty("DemoURL");
		DemoGame.initDemo(demoVersion, demoMessage,demoURL);
        String scoreServer = this.getAppProperty("ScoreServer");
        if (scoreServer != null) {
            ScoreWorker.server = scoreServer;
        }

        gameCanvas = new GameCanvas(this);
        gameCanvas.setFullScreenMode(true);

        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    protected void startApp() {
        if (VservManager.startMainApp) {
            startMainApp();
            return;
        }
        if (isStartInstanceRunning) {
            return;
        }
        isStartInstanceRunning = true;
        configHashTable = new Hashtable();
        configHashTable.put("appId", "YOUR_APP_ID");
        VservManager vserMgr = new VservManager(this, configHashTable);
        vserMgr.showAtStart();
    }

}
