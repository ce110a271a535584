/*
 * Boots the midlet and checks that the canvas shows, that a second startApp keeps the same canvas,
 * and that Exit ends the midlet.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

import org.junit.Test;

public class StartTest {

    @Test
    public void startShowsTheCanvasAndAResumeOpensNoSecondOne() throws Exception {
        MainMidlet midlet = Phone.start();
        GameCanvas canvas = midlet.gameCanvas;
        assertNotNull(canvas);
        // Waits up to five seconds for the first displayable.
        for (int i = 0; i < 50 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(100);
        }
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertTrue(VservManager.startMainApp);

        // A second startApp, as on resume, must not build a new canvas.
        midlet.startApp();
        assertSame(canvas, midlet.gameCanvas);
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());

        // Down to Exit and 5: the game ends through destroyApp and the end ad
        for (int i = 0; i < 3; i++) {
            // From Play, three presses of Down reach Exit at index 3.
            canvas.keyPressed(Canvas.KEY_NUM8);
        }
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertFalse(canvas.running);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
