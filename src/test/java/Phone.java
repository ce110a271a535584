import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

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

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Runs `java stubs/ScoreServer.java PORT` and waits until it answers. */
    static Process server(int port) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "stubs/ScoreServer.java", "" + port)
            .redirectErrorStream(true).redirectOutput(new File("target/score-server.log")).start();
        for (int i = 0; i < 300; i++) {
            try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
                return process;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        process.destroy();
        throw new IOException("score server did not start");
    }
}
