/*
 * Checks the score flow against the score server that Phone runs, which ScoreWorker.server points
 * at. It covers the name entry feeding both tables, the parsing of the online table, a server that
 * is down or answers an error, and a body that arrives in two parts. For the last test, answer
 * plays the server itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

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
        // A game with no shots left on the PLAY screen, so the canvas thread's next tick finds it
        // over and opens the name box.
        GameModel.score = 40;
        game.shots = 0;
        GameModel.game = game;
        canvas.screen = GameCanvas.PLAY;
        Phone.waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof TextBox);
        TextBox nameBox = canvas.nameBox;
        assertEquals("Player", nameBox.getString());

        // A name with an accented letter checks that the online round trip keeps non-ASCII text.
        nameBox.setString("Jo Ané");
        // Calling commandAction directly has the same effect as OK, since the command passed is
        // not read.
        canvas.commandAction(null, nameBox);
        Phone.waitFor(() -> GameModel.scoresReady);
        assertEquals(1, GameModel.onlineCount);
        assertEquals("Jo Ané", GameModel.onlineNames[0]);
        assertEquals(40, GameModel.onlineScores[0]);
        assertEquals(GameCanvas.ONLINE_SCORES, canvas.screen);

        // A second table under the same record store name reads back what submitScore saved.
        HighScores saved = new HighScores("HighScores", new String[5], new int[5]);
        saved.load();
        // a tie goes below the entry already there
        assertEquals("Angler", saved.names[1]);
        assertEquals("Jo Ané", saved.names[2]);
        assertEquals(40, saved.scores[2]);
        assertEquals("Sailor", saved.names[3]);
        assertEquals(30, saved.scores[3]);
        assertEquals("Fisher", saved.names[4]);

        // Any key leaves the online screen for the menu.
        canvas.keyPressed(Canvas.KEY_NUM1);
        assertEquals(GameCanvas.MENU, canvas.screen);
    }

    @Test
    public void theOnlineTableSplitsEachLineAtItsLastBar() {
        // The \r of the first line is trimmed off, and the trailing newline ends the loop with no
        // third entry.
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
            // A just-freed port has no listener, so the fetch fails and clears online.
            ScoreWorker.server = "http://127.0.0.1:" + Phone.freePort();
            // Play is index 0, so index 2 with 5 opens the online table.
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

    @Test
    public void aBodyThatArrivesInTwoPartsIsReadWholeAndASubmitClosesItsConnection() throws Exception {
        GameModel.online = true;
        // The first 7 characters, Ann|90 and its newline, go with the head and the second line
        // follows 300 ms later, so the worker must read past the first part.
        answer("Ann|90\nBob|80\n", 7, new ScoreWorker(0));
        assertTrue(GameModel.scoresReady);
        assertEquals(2, GameModel.onlineCount);
        assertEquals("Bob", GameModel.onlineNames[1]);
        assertEquals(80, GameModel.onlineScores[1]);

        // With a cut of 2, the whole OK body goes with the head, and the submit worker must close
        // its connection.
        assertTrue(answer("OK", 2, new ScoreWorker(1)));
    }

    /**
     * Answers the worker's one request with a known length, sends the body's first cut characters
     * with the head and the rest a moment later, and returns whether the worker closed the
     * connection afterwards.
     */
    static boolean answer(String body, int cut, Thread worker) throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            ScoreWorker.server = "http://127.0.0.1:" + server.getLocalPort();
            worker.start();
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                // Reads the request head up to its blank line before answering.
                while (!in.readLine().isEmpty()) {
                }
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length() + "\r\n\r\n"
                    + body.substring(0, cut)).getBytes("ISO-8859-1"));
                out.flush();
                Thread.sleep(300);
                out.write(body.substring(cut).getBytes("ISO-8859-1"));
                out.flush();
                worker.join(5000);
                // After the worker has finished, a read of -1 within 500 ms means it closed the
                // socket; a timeout means the socket is still open.
                socket.setSoTimeout(500);
                return in.read() == -1;
            } catch (SocketTimeoutException stillOpen) {
                return false;
            } finally {
                ScoreWorker.server = address;
            }
        }
    }
}
