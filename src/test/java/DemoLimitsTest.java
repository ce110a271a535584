/*
 * Checks DemoGame's demo limits against the score server that Phone runs: the trial level, the
 * minutes, the number of starts and the check sent to the demo address.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class DemoLimitsTest {

    static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        address = Phone.server();
        Phone.start();
    }

    @Test
    public void levelAndMinuteLimits() {
        DemoGame.initDemo("1.2.0.0.0", null, null);
        DemoGame.setTrialLevel((byte) 2);
        // With the first setting, level 2 is still inside the demo and level 3 reaches the limit.
        assertFalse(DemoGame.checkUnlocked());
        DemoGame.setTrialLevel((byte) 3);
        assertTrue(DemoGame.checkUnlocked());

        DemoGame.initDemo("2.0.1.0.0", null, null);
        assertFalse(DemoGame.checkUnlocked());
        // Moving the minute base back by one makes the time limit report as reached.
        DemoGame.baseMinutes -= 1;
        assertTrue(DemoGame.checkUnlocked());
    }

    @Test
    public void theStartLimitCountsStartsInRms() {
        DemoGame.initDemo("3.0.0.2.0", null, null);
        assertFalse(DemoGame.checkUnlocked());
        DemoGame.initDemo("3.0.0.2.0", null, null);
        assertFalse(DemoGame.checkUnlocked());
        // Each initDemo counts a start, and only the third one with this setting reaches the
        // limit.
        DemoGame.initDemo("3.0.0.2.0", null, null);
        assertTrue(DemoGame.checkUnlocked());
    }

    @Test
    public void theCheckOnDemoUrlEndsTheDemoOnlyWhenItGetsThrough() throws Exception {
        DemoGame.reachedScore = 0;
        // A just-freed port has no listener, so after a second for the attempt to fail, the demo
        // must still run.
        DemoGame.initDemo("4.0.0.0.5", null, "http://127.0.0.1:" + Phone.freePort() + "/x");
        Thread.sleep(1000);
        assertFalse(DemoGame.checkUnlocked());

        DemoGame.initDemo("4.0.0.0.5", null, address + "/wapsite/DemoCheck.asp");
        Phone.waitFor(DemoGame::checkUnlocked);
    }

    @Test
    public void dataFetcherTakesOnlyAGoodNumberAnswer() {
        DemoGame.entryName = "" + System.currentTimeMillis();
        DemoGame.reachedScore = 3;
        DemoGame.demoUrl = address + "/wapsite/missing";
        new DataFetcher().run();
        // A missing page and an answer that is not accepted both leave reachedScore unchanged.
        assertEquals(3, DemoGame.reachedScore);

        DemoGame.demoUrl = address + "/wapsite/ShowScore.asp";
        new DataFetcher().run();
        assertEquals(3, DemoGame.reachedScore);

        DemoGame.demoUrl = address + "/wapsite/DemoCheck.asp";
        new DataFetcher().run();
        // The DemoCheck page's answer is taken and replaces reachedScore.
        assertEquals(127, DemoGame.reachedScore);
    }
}
