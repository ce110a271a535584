/*
 * Plays through the canvas and calls Game directly. It checks the points and shots a catch gives,
 * the level rise, the removal of a caught fish and the name entry at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class PlayTest {

    /** Puts the sight on the middle of a fish, inside the hit box of either direction. */
    static void aimAt(Game game, Hazard fish) {
        game.sightX = fish.x + fish.width / 2;
        game.sightY = fish.y + fish.height / 2;
    }

    @Test
    public void playFromTheMenuCatchesAFishAndEndsAtTheNameEntry() throws Exception {
        MainMidlet midlet = Phone.start();
        GameCanvas canvas = midlet.gameCanvas;
        canvas.keyPressed(Canvas.KEY_NUM5);
        final Game game = GameModel.game;
        assertEquals(GameCanvas.PLAY, canvas.screen);

        // Waits for the spawner, which adds a fish about one tick in 20.
        Phone.waitFor(() -> !game.hazards.isEmpty());
        Hazard fish;
        // The lock stops the canvas thread's ticks, so the fish stays under the sight until the
        // shot.
        synchronized (game) {
            fish = (Hazard) game.hazards.elementAt(0);
            aimAt(game, fish);
            canvas.keyPressed(Canvas.KEY_NUM5);
        }
        int points = Integer.parseInt(Game.scoreText);
        assertEquals(points, GameModel.score);
        // One shot is spent from 20, plus the reward for the catch.
        assertEquals(19 + Game.rewardLevel, game.shots);
        final Hazard caught = fish;
        // The caught fish leaves the list only after its points display, and it is still in state
        // 2.
        Phone.waitFor(() -> !game.hazards.contains(caught));
        assertEquals(2, caught.state);

        synchronized (game) {
            game.shots = 1;
            // A last shot at the corner misses and leaves the score as it was. With no shots left,
            // the canvas thread ends the game and shows the name box.
            game.sightX = 0;
            game.sightY = 127;
            canvas.keyPressed(Canvas.KEY_NUM5);
        }
        assertEquals(points, GameModel.score);
        Phone.waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof TextBox);
    }

    @Test
    public void shotsScoreOnlySwimmingFishAndRaiseTheLevel() throws Exception {
        Phone.start();
        Game game = new Game();
        Hazard fish = new Hazard(4, 40, 40, 1, 128, 1);
        Hazard other = new Hazard(0, 40, 40, 1, 128, 0);
        game.hazards.addElement(fish);
        game.hazards.addElement(other);

        // With the sight at x 100 the shot misses both fish: it is spent and nothing scores.
        game.sightX = 100;
        game.shoot();
        assertEquals(19, game.shots);
        assertEquals(0, GameModel.score);

        // one fish a shot: the big one, 250 points and 2 shots
        GameModel.score = 800;
        aimAt(game, fish);
        game.shoot();
        assertEquals(1050, GameModel.score);
        assertEquals(20, game.shots);
        assertEquals(0, other.state);
        assertEquals(2, game.level);
        assertEquals(2, DemoGame.trialLevel);

        // no shot while the hit is in progress
        aimAt(game, other);
        game.shoot();
        assertEquals(20, game.shots);
        assertEquals(1050, GameModel.score);

        // Ticks until the catch has played out, after which the shots alone decide whether the
        // game is over.
        while (Game.hazardHitActive) {
            game.update();
        }
        assertFalse(game.isOver());
        game.shots = 0;
        assertTrue(game.isOver());
        game.shoot();
        assertEquals(0, game.shots);
        assertSame(fish, game.hazards.elementAt(0));
    }
}
