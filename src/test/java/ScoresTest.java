import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoresTest {

    static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        address = Phone.server();
        ScoreWorker.server = address;
        Phone.start();
    }

    @Test
    public void theNameEnteredAtTheEndGoesIntoTheLocalAndTheOnlineTable() throws Exception {
        MainMidlet midlet = Phone.start();
        GameCanvas canvas = midlet.gameCanvas;
        Game game = new Game();
        GameModel.score = 40;
        game.shots = 0;
        GameModel.game = game;
        canvas.screen = GameCanvas.PLAY;
        Phone.waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof TextBox);
        TextBox nameBox = canvas.nameBox;
        assertEquals("Player", nameBox.getString());

        nameBox.setString("Jo Ané");
        canvas.commandAction(null, nameBox);
        Phone.waitFor(() -> GameModel.scoresReady);
        assertEquals(1, GameModel.onlineCount);
        assertEquals("Jo Ané", GameModel.onlineNames[0]);
        assertEquals(40, GameModel.onlineScores[0]);
        assertEquals(GameCanvas.ONLINE_SCORES, canvas.screen);

        HighScores saved = new HighScores("HighScores", new String[5], new int[5]);
        saved.load();
        // a tie goes below the entry already there
        assertEquals("Angler", saved.names[1]);
        assertEquals("Jo Ané", saved.names[2]);
        assertEquals(40, saved.scores[2]);
        assertEquals("Sailor", saved.names[3]);
        assertEquals(30, saved.scores[3]);
        assertEquals("Fisher", saved.names[4]);

        canvas.keyPressed(Canvas.KEY_NUM1);
        assertEquals(GameCanvas.MENU, canvas.screen);
    }

    @Test
    public void theOnlineTableSplitsEachLineAtItsLastBar() {
        GameModel.applyScores("a|b|300\r\nBob|200\n");
        assertEquals(2, GameModel.onlineCount);
        assertEquals("a|b", GameModel.onlineNames[0]);
        assertEquals(300, GameModel.onlineScores[0]);
        assertEquals("Bob", GameModel.onlineNames[1]);
        assertTrue(GameModel.scoresReady);
        assertFalse(GameModel.submitting);
    }

    @Test
    public void aServerThatIsDownOrAnswersAnErrorClearsOnline() throws Exception {
        GameCanvas canvas = Phone.start().gameCanvas;
        try {
            ScoreWorker.server = "http://127.0.0.1:" + Phone.freePort();
            canvas.menuIndex = 2;
            canvas.keyPressed(Canvas.KEY_NUM5);
            assertEquals(GameCanvas.ONLINE_SCORES, canvas.screen);
            Phone.waitFor(() -> !GameModel.online);
            canvas.keyPressed(Canvas.KEY_NUM5);
            assertEquals(GameCanvas.MENU, canvas.screen);

            ScoreWorker.server = address + "/missing";
            GameModel.online = true;
            new ScoreWorker(0).run();
            assertFalse(GameModel.online);
        } finally {
            ScoreWorker.server = address;
        }
    }
}
