/*
 * Runs one round of the fish shoot: update spawns, moves and removes fish each tick, moveSight and
 * shoot move the sight and spend shots, and paint draws the 128x128 area. update, shoot and paint
 * are synchronized on the Game, so a shot from a key event never interleaves with a tick or a
 * paint. A catch is signalled through Hazard's statics: shoot reads scoreText after a hit, and
 * update shows the points for 20 ticks once Hazard.finished is set.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One game in the 128x128 area: fish (Hazard) cross it, and the player moves a sight and shoots
 * them. Hazard reads and writes the statics below.
 */
public final class Game {

    static Image hazard0RightImage;
    static Image hazard0LeftImage;
    static Image hazard0HitImage;
    static Image hazard1RightImage;
    static Image hazard1LeftImage;
    static Image hazard1HitImage;
    static Image hazard2RightImage;
    static Image hazard2LeftImage;
    static Image hazard2HitImage;
    static Image hazard3RightImage;
    static Image hazard3LeftImage;
    static Image hazard3HitImage;
    static Image hazard4RightImage;
    static Image hazard4LeftImage;
    static Image hazard4HitImage;
    static int frameCounter;
    static boolean hazardHitActive;
    static int explosionX;
    static int explosionY;
    static boolean hazardExploded;
    static String scoreText;
    static int rewardLevel;
    static boolean rewardBoost;

    Vector hazards = new Vector();
    Random random = new Random();
    /**
     * The sight starts at the middle of the area, and moveSight keeps both coordinates in 0..127.
     */
    int sightX = 64;
    int sightY = 64;
    int shots = 20;
    int level = 1;
    // frames left to show the last catch's points
    int showTimer;

    /**
     * If any image fails to load, the constructor throws and no Game is returned; the score is
     * zeroed only after all fifteen images have loaded.
     */
    public Game() throws IOException {
        hazard0RightImage = Image.createImage("/hazard0Right.png");
        hazard0LeftImage = Image.createImage("/hazard0Left.png");
        hazard0HitImage = Image.createImage("/hazard0Hit.png");
        hazard1RightImage = Image.createImage("/hazard1Right.png");
        hazard1LeftImage = Image.createImage("/hazard1Left.png");
        hazard1HitImage = Image.createImage("/hazard1Hit.png");
        hazard2RightImage = Image.createImage("/hazard2Right.png");
        hazard2LeftImage = Image.createImage("/hazard2Left.png");
        hazard2HitImage = Image.createImage("/hazard2Hit.png");
        hazard3RightImage = Image.createImage("/hazard3Right.png");
        hazard3LeftImage = Image.createImage("/hazard3Left.png");
        hazard3HitImage = Image.createImage("/hazard3Hit.png");
        hazard4RightImage = Image.createImage("/hazard4Right.png");
        hazard4LeftImage = Image.createImage("/hazard4Left.png");
        hazard4HitImage = Image.createImage("/hazard4Hit.png");
        GameModel.score = 0;
    }

    /**
     * One tick: a new fish may enter from the left (direction 0) or the right (direction 1), the
     * fish move, those that swam off are removed, and a catch is removed after its points showed.
     */
    public final synchronized void update() {
        frameCounter++;
        // At most 3 + level fish swim at once, so 4 at level 1. The remainder is 0 only for
        // multiples of 20, whatever the sign, so a new fish comes on about one tick in 20.
        if (hazards.size() < 3 + level && random.nextInt() % 20 == 0) {
            // The remainder is -1, 0 or 1, so the abs gives direction 0 or 1. The same trick gives
            // a kind of 0..4 and a third argument of 16 + 0..95, that is 16 to 111.
            int direction = Math.abs(random.nextInt() % 2);
            Hazard hazard = new Hazard(Math.abs(random.nextInt() % 5), 0,
                16 + Math.abs(random.nextInt() % 96), level, 128, direction);
            // A fish starts just outside the edge it enters by: from the left its right edge sits
            // at 0, from the right its left edge sits at 128.
            hazard.x = direction == 0 ? -hazard.width : 128;
            hazards.addElement(hazard);
        }
        // Walking backwards lets removeElementAt drop an element without skipping the one after
        // it.
        for (int i = hazards.size() - 1; i >= 0; i--) {
            Hazard hazard = (Hazard) hazards.elementAt(i);
            hazard.update();
            // A fresh fish is not removed at once, since x = 128 is not past 128 and -width +
            // width = 0 is not below 0. A fish not in state 0 is never removed here.
            if (hazard.state == 0 && (hazard.x > 128 || hazard.x + hazard.width < 0)) {
                hazards.removeElementAt(i);
            }
        }
        // The flag is cleared as it is read, so one catch starts the display only once; at the
        // canvas's 50 ms tick, 20 ticks are about a second.
        if (Hazard.finished) {
            Hazard.finished = false;
            showTimer = 20;
        } else if (showTimer > 0 && --showTimer == 0) {
            for (int i = hazards.size() - 1; i >= 0; i--) {
                if (((Hazard) hazards.elementAt(i)).state == 2) {
                    hazards.removeElementAt(i);
                }
            }
        }
    }

    public final void moveSight(int action) {
        int dx = action == Canvas.LEFT ? -2 : action == Canvas.RIGHT ? 2 : 0;
        int dy = action == Canvas.UP ? -2 : action == Canvas.DOWN ? 2 : 0;
        // Clamping keeps the sight on the area: from 126, RIGHT gives 128, which is cut to 127.
        sightX = Math.min(Math.max(sightX + dx, 0), 127);
        sightY = Math.min(Math.max(sightY + dy, 0), 127);
    }

    /**
     * Spends one shot on the first swimming fish under the sight. A catch scores its points,
     * gives rewardLevel more shots and may raise the level, one level every 1000 points.
     */
    public final synchronized void shoot() {
        if (hazardHitActive || shots == 0) {
            return;
        }
        // The shot is spent before the search, so a miss costs one.
        shots--;
        for (int i = 0; i < hazards.size(); i++) {
            Hazard hazard = (Hazard) hazards.elementAt(i);
            // Only a swimming fish can be hit, and the loop returns on the first one, so one shot
            // catches at most one fish. tryHit gets a point 2 pixels up and left of the sight.
            if (hazard.state == 0 && hazard.tryHit(sightX - 2, sightY - 2)) {
                GameModel.score += Integer.parseInt(scoreText);
                shots += rewardLevel;
                // The level follows the score in steps of 1000 and only rises: 1050 points give
                // 1050 / 1000 + 1 = 2, and setTrialLevel gets each new level.
                if (GameModel.score / 1000 + 1 > level) {
                    level = GameModel.score / 1000 + 1;
                    DemoGame.setTrialLevel((byte) level);
                }
                return;
            }
        }
    }

    public final boolean isOver() {
        // While a hit is still active the game is not over, even with no shots left, so the last
        // catch plays out.
        return shots == 0 && !hazardHitActive;
    }

    public final synchronized void paint(Graphics g) {
        g.setClip(0, 0, 128, 128);
        g.setColor(0x0050a0);
        g.fillRect(0, 0, 128, 128);
        for (int i = 0; i < hazards.size(); i++) {
            ((Hazard) hazards.elementAt(i)).paint(g);
        }
        // The clip is set again after the fish are drawn, so the texts and the sight are clipped
        // to the area whatever the fish painting left.
        g.setClip(0, 0, 128, 128);
        g.setFont(DemoGame.smallFont);
        g.setColor(0xffffff);
        if (showTimer > 0) {
            g.drawString(scoreText, explosionX, explosionY, Graphics.LEFT | Graphics.BOTTOM);
        }
        g.drawString("Score " + GameModel.score, 1, 0, Graphics.LEFT | Graphics.TOP);
        g.drawString("Shots " + shots, 127, 0, Graphics.RIGHT | Graphics.TOP);
        g.drawString("Level " + level, 1, 128, Graphics.LEFT | Graphics.BOTTOM);
        g.setColor(0xff0000);
        g.drawLine(sightX - 4, sightY, sightX + 4, sightY);
        g.drawLine(sightX, sightY - 4, sightX, sightY + 4);
    }

    /**
     * Drops the images and the fish.
     */
    public final void release() {
        hazards.removeAllElements();
        hazard0RightImage = hazard0LeftImage = hazard0HitImage = hazard1RightImage =
            hazard1LeftImage = hazard1HitImage = hazard2RightImage = hazard2LeftImage =
            hazard2HitImage = hazard3RightImage = hazard3LeftImage = hazard3HitImage =
            hazard4RightImage = hazard4LeftImage = hazard4HitImage = null;
    }
}
