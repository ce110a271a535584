/*
 * Drives the screens from two threads: its own loop ticks every 50 ms, and key events arrive on
 * the UI thread, both reading and writing screen, heldAction and the game. In PLAY the loop moves
 * the sight by the held key, ticks the game and, once the game is over, switches to ONLINE_SCORES
 * and shows a name box. The OK command submits the score and returns to the canvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The full-screen canvas. Its own thread runs the game and repaints; everything is drawn in a
 * 128x128 area in the middle. It opens on the menu, and once the demo limit is reached the demo
 * screen replaces whatever is shown and takes the keys.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener {

    static final byte MENU = 0;
    static final byte PLAY = 1;
    static final byte HIGH_SCORES = 2;
    static final byte ONLINE_SCORES = 3;
    static final String[] menuItems = {"Play", "High Scores", "Online Scores", "Exit"};
    static MainMidlet midlet;
    byte screen = MENU;
    int menuIndex;
    /**
     * Holds the action of the key last pressed. Every tick applies it until any key is released,
     * so holding a key keeps moving the sight 2 pixels a tick.
     */
    int heldAction;
    /**
     * Set by the first paint that draws the demo screen and never cleared here; from then on every
     * key goes to DemoGame.handleKey.
     */
    boolean demoShown;
    boolean running = true;
    TextBox nameBox;

    public GameCanvas(MainMidlet midlet) {
        GameCanvas.midlet = midlet;
        GameModel.highScores.load();
        new Thread(this).start();
    }

    public void run() {
        while (running) {
            // While the demo limit is reached the game is not ticked, and the canvas is brought
            // back if another displayable, such as the name box, is showing.
            if (DemoGame.checkUnlocked()) {
                if (!isShown()) {
                    Display.getDisplay(midlet).setCurrent(this);
                }
            } else if (screen == PLAY) {
                GameModel.game.moveSight(heldAction);
                GameModel.game.update();
                // askName moves the screen away from PLAY before showing the box, so each ended
                // game asks for a name once and is no longer ticked.
                if (GameModel.game.isOver()) {
                    askName();
                }
            }
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * The game is over: MIDP's TextBox asks for the name, then the online table shows.
     */
    private void askName() {
        screen = ONLINE_SCORES;
        nameBox = new TextBox("Your name", GameModel.playerName, 16, TextField.ANY);
        nameBox.addCommand(new Command("OK", Command.OK, 1));
        nameBox.setCommandListener(this);
        Display.getDisplay(midlet).setCurrent(nameBox);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Any command submits, since the only one added is OK; the name is read from the box that
        // askName made.
        GameModel.submitScore(nameBox.getString());
        Display.getDisplay(midlet).setCurrent(this);
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Centres the 128x128 area: on a 176x208 screen the origin moves to (24, 40).
        g.translate((getWidth() - 128) / 2, (getHeight() - 128) / 2);
        // Checked before the screen switch, so the demo screen replaces whichever screen is
        // current.
        if (DemoGame.checkUnlocked()) {
            demoShown = true;
            DemoGame.drawDemoScreen(g);
            return;
        }
        switch (screen) {
            case PLAY:
                GameModel.game.paint(g);
                break;
            case HIGH_SCORES:
                drawTable(g, "High Scores", GameModel.highScores.names,
                    GameModel.highScores.scores, GameModel.highScores.names.length);
                break;
            case ONLINE_SCORES:
                // No connection takes precedence over the loading state, and the table shows only
                // once scoresReady is set.
                if (!GameModel.online) {
                    drawPanel(g, "No connection");
                } else if (!GameModel.scoresReady) {
                    drawPanel(g, GameModel.submitting ? "Sending" : "Loading");
                } else {
                    drawTable(g, "Online Scores", GameModel.onlineNames,
                        GameModel.onlineScores, GameModel.onlineCount);
                }
                break;
            default:
                drawPanel(g, "Menu");
                for (int i = 0; i < menuItems.length; i++) {
                    g.setColor(i == menuIndex ? 0xffff00 : 0xffffff);
                    g.drawString(menuItems[i], 64, 30 + i * 20, Graphics.TOP | Graphics.HCENTER);
                }
        }
    }

    private static void drawPanel(Graphics g, String title) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0x0050a0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0xffffff);
        g.setFont(DemoGame.smallFont);
        g.drawString(title, 64, 2, Graphics.TOP | Graphics.HCENTER);
    }

    private static void drawTable(Graphics g, String title, String[] names, int[] scores,
        int count) {
        drawPanel(g, title);
        // Rows are 11 pixels apart from y 16, so the tenth row starts at y 115. count must not
        // exceed the length of either array.
        for (int i = 0; i < count; i++) {
            g.drawString(names[i], 4, 16 + i * 11, Graphics.TOP | Graphics.LEFT);
            g.drawString("" + scores[i], 124, 16 + i * 11, Graphics.TOP | Graphics.RIGHT);
        }
    }

    /**
     * The demo screen takes the number keys as key codes and the others as game actions; elsewhere
     * 2, 4, 6, 8 and 5 stand for Up, Left, Right, Down and Fire.
     */
    protected void keyPressed(int keyCode) {
        if (demoShown) {
            DemoGame.handleKey(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9
                ? keyCode : getGameAction(keyCode));
            return;
        }
        int action = getGameAction(keyCode);
        switch (keyCode) {
            case KEY_NUM2:
                action = UP;
                break;
            case KEY_NUM4:
                action = LEFT;
                break;
            case KEY_NUM6:
                action = RIGHT;
                break;
            case KEY_NUM8:
                action = DOWN;
                break;
            case KEY_NUM5:
                action = FIRE;
                break;
        }
        switch (screen) {
            case MENU:
                if (action == UP) {
                    // Adding length - 1 keeps the index non-negative: Up from Play gives (0 + 3) %
                    // 4 = 3, which is Exit.
                    menuIndex = (menuIndex + menuItems.length - 1) % menuItems.length;
                } else if (action == DOWN) {
                    menuIndex = (menuIndex + 1) % menuItems.length;
                } else if (action == FIRE) {
                    choose();
                }
                break;
            case PLAY:
                // The held action is stored and also applied at once, so a short press still moves
                // the sight. FIRE is stored too but moves nothing.
                heldAction = action;
                if (action == FIRE) {
                    GameModel.game.shoot();
                } else {
                    GameModel.game.moveSight(action);
                }
                break;
            default:
                // Any key on a score screen returns to the menu; leaving the online screen closes
                // ScoreWorker's connections first.
                if (screen == ONLINE_SCORES) {
                    ScoreWorker.closeConnections();
                }
                screen = MENU;
        }
    }

    protected void keyReleased(int keyCode) {
        heldAction = 0;
    }

    private void choose() {
        switch (menuIndex) {
            case 0:
                try {
                    // A new Game zeroes the score. If an image fails to load, the screen stays on
                    // the menu.
                    GameModel.game = new Game();
                    screen = PLAY;
                } catch (IOException e) {
                    System.out.println("Error in GameCanvas.choose() = " + e);
                }
                break;
            case 1:
                screen = HIGH_SCORES;
                break;
            case 2:
                // The fetch starts before the switch and sets the flags that paint reads, so the
                // screen opens on Loading.
                GameModel.fetchScores();
                screen = ONLINE_SCORES;
                break;
            default:
                midlet.showEndAd();
        }
    }
}
