/*
 * Starts one server process for the whole test JVM on the port named in server.xml, and reuses any
 * process already listening there. PORT is read once, at class load. ensureStarted is
 * synchronized, so concurrent callers launch at most one child, and it returns only once the port
 * accepts connections. dataDir is where tests read the server's tables and stored files.
 */
package son.music;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-in server (stubs/server/StubServer.java) on the port of R.string.mainlink
 * (src/main/res/values/server.xml) for the tests, unless something already listens there; the
 * process ends with the test JVM.
 */
final class ServerProcess {
    private static final File BASE = new File(System.getProperty("user.dir"));
    static final int PORT = port();

    private static int port() {
        try {
            // The first localhost:<digits> match in server.xml sets the port. If there is no
            // match, m.group throws IllegalStateException during class initialization.
            String values = new String(Files.readAllBytes(new File(BASE, "src/main/res/values/server.xml").toPath()), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("localhost:(\\d+)").matcher(values);
            m.find();
            return Integer.parseInt(m.group(1));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private ServerProcess() { }

    /** The server's data directory (tables, files/, sent_notify.log). */
    static File dataDir() {
        return new File(BASE, "target/stub-data");
    }

    static synchronized void ensureStarted() {
        if (listening()) return;
        File log = new File(BASE, "target/stub-server.log");
        log.getParentFile().mkdirs();
        try {
            Process started = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/StubServer.java", String.valueOf(PORT), "target/stub-data")
                    .directory(BASE)
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(log))
                    .start();
            // The hook destroys the child when the JVM exits, so no server is left running after
            // the tests.
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            // Counted waits, not clock reads: Robolectric may fake the clock. 300 x 200 ms = 60 s.
            for (int i = 0; !listening(); i++) {
                // The loop gives up if the child has exited or after 300 polls, destroying the
                // child first. Its output is appended to the log named in the message.
                if (!started.isAlive() || i == 300) {
                    started.destroy();
                    throw new IllegalStateException("stub server did not start, see " + log);
                }
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start the stub server, see " + log, e);
        }
    }

    private static boolean listening() {
        try (Socket s = new Socket()) {
            // The connect timeout is 500 ms, and any IOException, including a refused connection,
            // counts as not listening.
            s.connect(new InetSocketAddress("localhost", PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
