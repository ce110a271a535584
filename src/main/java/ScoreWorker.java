/*
 * Runs one HTTP request to the score server on its own thread, chosen by action. Action 0 fetches
 * a top-ten list and hands the raw text to GameModel.applyScores; action 1 submits GameModel's
 * player name and score. The connection and stream are static, shared by every ScoreWorker and by
 * closeConnections, and each request clears them when done. Failures are swallowed, and a failed
 * fetch clears GameModel's online, scoresReady and submitting flags.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreWorker extends Thread {

    /**
     * 0 fetches, 1 submits; any other value makes run do nothing.
     */
    int action;
    static HttpConnection con;
    static InputStream is;
    /**
     * The score server's address, set from the JAD attribute ScoreServer at start.
     */
    static String server = "http://203.0.113.10";

    public ScoreWorker(int action) {
        this.action = action;
    }

    public final void run() {
        switch (action) {
            case 0: // fetch
                try {
                    final String url =
                        server + "/wapsite/ShowScore.asp?game=BigFishHunting&series=40&top=10";

                    con = (HttpConnection) Connector.open(url);
                    is = con.openInputStream();
                    con.getType();
                    // getLength returns -1 when no length is sent, which selects the read-to-end
                    // branch below.
                    final int contentLength = (int) con.getLength();
                    final int responseCode = con.getResponseCode();
                    if (responseCode != HttpConnection.HTTP_OK) {
                        throw new Exception(
                            "Cannot connect ... " + responseCode);
                    }

                    String data = "";
                    if (contentLength > 0) {
                        byte[] responsebytes = new byte[contentLength];

                        new DataInputStream(is).readFully(responsebytes);

                        // Each byte becomes one char without charset decoding.
                        for (int i = 0; i < responsebytes.length; i++) {
                            data += (char) responsebytes[i];
                        }
                    } else {
                        int nextChar;

                        while ((nextChar = is.read()) != -1) {
                            data += (char) nextChar;
                        }
                    }

                    if (data != null) {
                        GameModel.applyScores(data);
                    }
                } catch (Exception e) {
                    // Any failure ends here, including a status other than HTTP_OK.
                    GameModel.online = false;
                    GameModel.scoresReady = false;
                    GameModel.submitting = false;
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                            is =
                                    null;
                        }

                        if (con != null) {
                            con.close();
                            con =
                                    null;
                        }
                    } catch (Exception closeIO) {

                    }
                }
                break;
            case 1: // submit
                try {
                    final String url =
                        server + "/wapsite/SubmitScore.asp?game=BigFishHunting&name=" +
                        encodeParam(GameModel.playerName) + "&score=" + GameModel.score +
                        "&series=40";

                    // submit score to server
                    con = (HttpConnection) Connector.open(url);

                    // getResponseCode sends the request; the response body is never read.
                    con.getResponseCode();
                } catch (Exception e) {

                } finally {
                    try {
                        if (con != null) {
                            con.close();
                            con =
                                    null;
                        }
                    } catch (Exception closeIO) {

                    }
                }
                break;
        }
    }

    /**
     * Percent-encodes the UTF-8 bytes of s, keeping letters, digits and - _ . ~ unchanged. & 0xFF
     * maps a signed byte to 0..255. E.g. é is 0xC3 0xA9: 0xC3 >> 4 = 12 gives 'C' and 0xC3 & 0x0F
     * = 3 gives '3', so the result is %C3%A9; a space becomes %20.
     */
    private static String encodeParam(String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default encoding.
            bytes = s.getBytes();
        }
        final String hex = "0123456789ABCDEF";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '-' || c == '_'
                    || c == '.' || c == '~') {
                sb.append((char) c);
            } else {
                sb.append('%');
                sb.append(hex.charAt(c >> 4));
                sb.append(hex.charAt(c & 0x0F));
            }
        }
        return sb.toString();
    }

    /**
     * Closes and clears the shared stream and connection, ignoring any exception.
     */
    static final void closeConnections() {
        try {
            is.close();
            is = null;

            con.close();
            con = null;
        } catch (Exception ignore) {

        }

    }
}
