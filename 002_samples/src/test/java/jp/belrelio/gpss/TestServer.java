package jp.belrelio.gpss;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jp.belrelio.gpss.system.Main;

import org.junit.rules.ExternalResource;

/**
 * Writes a config to a temp folder, starts Main on a free port, talks to it as clients do, and
 * shuts it down with the shutdown system command after each test. "@DIR@" in a config body
 * stands for the temp folder.
 */
public class TestServer extends ExternalResource {
    public File dir;
    public int port;
    public File config;

    protected void before() throws Throwable {
        dir = Files.createTempDirectory("gpss").toFile();
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        config = new File(dir, "gpss.xml");
    }

    protected void after() {
        try {
            if (!isFree()) shutdown();
        } catch (Exception ignore) {
        }
    }

    /** Writes the config: system settings with the given command element, then the body. */
    public void writeConfig(String command, String body) throws IOException {
        write("gpss.xml", "<XMLServer>\n<system port=\"" + port + "\" classpath=\"@DIR@/classes\">" + command
                + "<logger mode=\"INFO\" file=\"@DIR@/logs/gpss.log\" encoding=\"UTF-8\" layoutPattern=\"%m%n\"/>"
                + "</system>\n" + body + "\n</XMLServer>\n");
    }

    public TestServer start(String body) throws Exception {
        writeConfig("<command allow=\"127.0.0.1\"/>", body);
        return start();
    }

    public TestServer start() {
        Main.main(new String[] {config.getAbsolutePath()});
        return this;
    }

    /** Writes a file under the temp folder, with "@DIR@" replaced. */
    public File write(String name, String text) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.replace("@DIR@", dir.getAbsolutePath()).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Connects, retrying while the server starts, and sends the initial command. */
    public Client connect(String first) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                Client client = new Client(new Socket("127.0.0.1", port));
                client.send(first);
                return client;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(50);
            }
        }
    }

    /**
     * Sends one system command and gives the reply past any ntf= notice, null when the connection closes, or the
     * greeting when it is not +OK.
     */
    public String command(String command) throws Exception {
        Client sys = connect("SystemCommandSocklet");
        try {
            String greeting = sys.readPastNotices();
            if (!"+OK".equals(greeting)) return greeting;
            sys.send(command);
            return sys.readPastNotices();
        } finally {
            sys.close();
        }
    }

    public void shutdown() throws Exception {
        if (command("shutdown") == null) waitFree();
    }

    public boolean isFree() {
        try {
            new ServerSocket(port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void waitFree() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!isFree()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("port " + port + " is still in use");
            Thread.sleep(50);
        }
    }

    /** A client speaking NUL-terminated UTF-8 strings. */
    public static class Client {
        private Socket socket;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            socket.setSoTimeout(5000);
        }

        public void send(String message) throws IOException {
            socket.getOutputStream().write((message + "\0").getBytes(StandardCharsets.UTF_8));
        }

        /** The next string, or null when the server closed the connection. */
        public String read() throws IOException {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) > 0) buf.write(c);
            return c < 0 ? null : new String(buf.toByteArray(), StandardCharsets.UTF_8);
        }

        /** The next string that is no ntf= notice, which a system client may get at any time. */
        public String readPastNotices() throws IOException {
            String message;
            while ((message = read()) != null && message.startsWith("ntf=")) {
            }
            return message;
        }

        /** Reads until a string that starts with the prefix. */
        public String readUntil(String prefix) throws IOException {
            String message;
            while ((message = read()) != null && !message.startsWith(prefix)) {
            }
            return message;
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
