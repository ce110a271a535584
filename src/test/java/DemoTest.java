/*
 * Plays past the last demo level through the canvas, then pages the demo text with both digit and
 * arrow keys, and leaves with 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DemoTest {

    static final String TEXT = "This demo lets you play levels 1 and 2. ^Move the sight with the"
        + " arrow keys or 2, 4, 6 and 8, and shoot the fish with Fire or 5. Each catch scores its"
        + " points and gives you more shots, and the game is over when the shots run out. ^The"
        + " full version has no level limit. ^Page this text with 2 and 8, and press 5 to leave.";

    @Test
    public void passingTheLastDemoLevelShowsThePagedDemoScreenAnd5Ends() throws Exception {
        MainMidlet midlet = Phone.start();
        GameCanvas canvas = midlet.gameCanvas;
        DemoGame.initDemo("1.2.0.0.0", TEXT, null);
        canvas.keyPressed(Canvas.KEY_NUM5);
        Game game = GameModel.game;
        // Holding the game's lock keeps the canvas thread from ticking, so the fish does not move
        // between placing it and the shot.
        synchronized (game) {
            Hazard fish = new Hazard(0, 40, 40, 1, 128, 0);
            game.hazards.addElement(fish);
            game.sightX = 48;
            game.sightY = 44;
            // The catch lifts the score past 2000, which raises the level to 3.
            GameModel.score = 1960;
            canvas.keyPressed(Canvas.KEY_NUM5);
        }
        assertEquals(3, DemoGame.trialLevel);
        Phone.waitFor(() -> canvas.demoShown);

        // Pages hold ten lines, so with 25 lines the last page index is (25 - 1) / 10 = 2.
        int last = (DemoGame.getLines().size() - 1) / 10;
        assertTrue(last >= 1);
        for (int i = 0; i < last + 2; i++) {
            // Two presses more than needed show that paging stops at the last page.
            canvas.keyPressed(i % 2 == 0 ? Canvas.KEY_NUM8 : canvas.getKeyCode(Canvas.DOWN));
        }
        assertEquals(last, DemoGame.pageIndex);
        canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
        assertEquals(last - 1, DemoGame.pageIndex);
        for (int i = 0; i < last + 2; i++) {
            canvas.keyPressed(Canvas.KEY_NUM2);
        }
        assertEquals(0, DemoGame.pageIndex);
        // The demo screen leaves the underlying screen unchanged.
        assertEquals(GameCanvas.PLAY, canvas.screen);

        canvas.keyPressed(Canvas.KEY_NUM5);
        assertFalse(canvas.running);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
