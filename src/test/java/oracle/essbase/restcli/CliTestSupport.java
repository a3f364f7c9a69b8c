package oracle.essbase.restcli;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.AfterClass;

import com.sun.net.httpserver.HttpServer;

import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import standin.RestServer;

/**
 * Starts the stand-in server on a free port with a data folder of its own, points user.home at a
 * temporary folder, and runs commands through CommandManager as EssShell does.
 */
public abstract class CliTestSupport {

    protected static Path data;
    protected static Path home;
    protected static HttpServer server;
    protected static String url;

    protected static void startServer(String keyStore, String password) throws Exception {
        Path dir = Files.createTempDirectory("restcli");
        data = dir.resolve("data");
        home = dir.resolve("home");
        Files.createDirectories(home);
        write("users.properties", "admin=welcome1,service_administrator\nviewer=secret,user\n");
        System.setProperty("user.home", home.toString());
        server = RestServer.start(0, data, keyStore, password);
        url = (keyStore == null ? "http" : "https") + "://localhost:" + server.getAddress().getPort()
            + CliConstants.ESSCS_CONTEXT_PATH;
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Writes a file under the data folder, making its folders. */
    protected static Path write(String relativePath, String content) throws IOException {
        Path file = data.resolve(relativePath);
        Files.createDirectories(file.getParent());
        return Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }

    protected static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    protected interface Action {
        void run() throws CliException;
    }

    /** Runs one command line and returns what it printed. */
    protected static String run(String... args) throws CliException {
        return printedBy(() -> CommandManager.getInstance().parseCommand(args[0], Arrays.copyOfRange(args, 1, args.length)));
    }

    /** Runs the action and returns what it printed. */
    protected static String printedBy(Action action) throws CliException {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(console);
            console.print(printed);
        }
        return printed.toString();
    }

    /** Runs a command that must fail, as EssShell would with exit code 1, and returns its messages. */
    protected static String fails(String... args) {
        try {
            run(args);
        } catch (CliException e) {
            return e.getLocalizedErrorMessage() + "\n" + e.getDetailedMessage();
        }
        fail("no error from " + Arrays.toString(args));
        return null;
    }

    protected static String login() throws CliException {
        return run("login", "-url", url, "-user", "admin", "-password", "welcome1");
    }
}
