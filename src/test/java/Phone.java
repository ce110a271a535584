import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Boots MicroEmulator's headless device once for the test JVM and starts MainMidlet on it, and
 * starts the score server stand-in as the README does.
 */
final class Phone {

    static MainMidlet start() {
        if (GameCanvas.midlet == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainMidlet"});
        }
        return GameCanvas.midlet;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Runs `java stubs/ScoreServer.java PORT` for the rest of this test JVM, waits until it
     * answers and returns its address.
     */
    static String server() throws Exception {
        int port = freePort();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port)
            .redirectErrorStream(true).redirectOutput(new File("target/score-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return "http://127.0.0.1:" + port;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IOException("score server did not start");
    }
}
