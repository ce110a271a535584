import java.io.UnsupportedEncodingException;

/**
 * State shared by the screens: the running game, the player's score and name, the local high
 * score table and the online table that ScoreWorker fetches.
 */
public final class GameModel {

    static Game game;
    static int score;
    static String playerName = "Player";
    static boolean online;
    static boolean scoresReady;
    static boolean submitting;
    static final HighScores highScores = new HighScores("HighScores",
        new String[] {"Diver", "Angler", "Sailor", "Fisher", "Novice"},
        new int[] {50, 40, 30, 20, 10});
    static String[] onlineNames = new String[10];
    static int[] onlineScores = new int[10];
    static int onlineCount;

    /**
     * Fetches the online table (ScoreWorker 0); the screen shows it once scoresReady is set.
     */
    static final void fetchScores() {
        online = true;
        scoresReady = false;
        new ScoreWorker(0).start();
    }

    /**
     * Puts the score of the game that ended into the local table when it qualifies, then submits it
     * and fetches the online table on one thread, so the new entry can show in it.
     */
    static final void submitScore(String name) {
        playerName = name;
        int index = highScores.findInsertIndex(score);
        if (index >= 0) {
            highScores.insertEntry(index, score, name);
        }
        online = true;
        scoresReady = false;
        submitting = true;
        new Thread() {
            public void run() {
                new ScoreWorker(1).run();
                new ScoreWorker(0).run();
            }
        }.start();
    }

    /**
     * Parses the server's body: one entry a line, "name|score", best first, split at the last '|'.
     * ScoreWorker hands on one char for each byte, so the bytes are decoded here as UTF-8.
     */
    static final void applyScores(String data) {
        byte[] bytes = new byte[data.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) data.charAt(i);
        }
        try {
            data = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        int count = 0;
        int start = 0;
        while (start < data.length() && count < onlineNames.length) {
            int end = data.indexOf('\n', start);
            if (end < 0) {
                end = data.length();
            }
            String line = data.substring(start, end).trim();
            int bar = line.lastIndexOf('|');
            if (bar >= 0) {
                onlineNames[count] = line.substring(0, bar);
                onlineScores[count++] = Integer.parseInt(line.substring(bar + 1).trim());
            }
            start = end + 1;
        }
        onlineCount = count;
        scoresReady = true;
        submitting = false;
    }
}
