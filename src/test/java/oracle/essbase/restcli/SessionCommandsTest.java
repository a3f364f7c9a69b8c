/*
 * Covers help, login, logout, version, setpassword and createLocalConnection, plus the interactive
 * prompt and the proxy settings, against one local RestServer over http. There is no class-level
 * login: tests that need a session log in themselves, since others log out, restart the server or
 * log in as another user. The session stored under the temporary home carries from one command to
 * the next, which the expiry, logout and prompt tests rely on. setpassword is the one test run in
 * a separate JVM, inside a terminal made by script, since it reads the password from the console.
 */
package oracle.essbase.restcli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.hamcrest.CoreMatchers.containsString;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import oracle.essbase.restcli.utils.CliConstants;
import standin.RestServer;

/** help, login, logout, version, setpassword, createLocalConnection and the proxy settings. */
public class SessionCommandsTest extends CliTestSupport {

    @BeforeClass
    public static void start() throws Exception {
        // No login here; each test sets up the session it needs.
        startServer(null, null);
    }

    @Test
    public void helpListsTheCommandsSortedAndCommandHelpShowsUsage() throws Exception {
        String help = run("help");
        List<String> commands = new ArrayList<String>();
        // Command names are the help lines that start with a space; collecting them in order lets
        // the sort be checked.
        for (String line : help.split("\n")) {
            if (line.startsWith(" ")) {
                commands.add(line.trim());
            }
        }
        List<String> sorted = new ArrayList<String>(commands);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, commands);
        // createlocalconnection is listed in lowercase and sorts right before dataload.
        assertThat(commands.toString(), containsString("createlocalconnection, dataload"));
        // -h prints exactly the same text as help.
        assertEquals(help, run("-h"));

        String usage = run("login", "-help");
        assertThat(usage, containsString("-url,--essbaseurl <url>"));
        assertThat(usage, containsString("-p,--password <password>"));
        assertThat(usage, containsString("Example :"));
        assertThat(usage, containsString(" esscs login -user weblogic -essbaseurl https://localhost:9000/"));
    }

    @Test
    public void loginGreetsUserWithRoleAndServerVersion() throws Exception {
        String out = run("login", "-url", url, "-user", "viewer", "-password", "secret");
        assertThat(out, containsString("User viewer is logged in with the role User."));
        // Version and build come from the server, in the same line the version command prints.
        assertThat(out, containsString("Server version: 1.0.0, build: stand-in"));
    }

    @Test
    public void loginRefusesWrongPasswordAndUrlWithOtherPath() throws Exception {
        assertThat(fails("login", "-url", url, "-user", "admin", "-password", "wrong"),
            containsString("Unauthorized: the user name or password is wrong."));
        // The same server with its context path swapped for another is refused by the URL check.
        assertThat(fails("login", "-url", url.replace(CliConstants.ESSCS_CONTEXT_PATH, "/other"), "-user", "admin",
            "-password", "welcome1"), containsString("Option essbaseurl has an invalid value."));
    }

    @Test
    public void loginRefusesAnAnswerThatIsNotJson() throws Exception {
        // A second server on a free port answers every path with an HTML page and status 200, so
        // login gets a success status with a body that is not JSON.
        HttpServer page = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html><body>Sign in</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        try {
            assertThat(fails("login", "-url", "http://localhost:" + page.getAddress().getPort()
                + CliConstants.ESSCS_CONTEXT_PATH, "-user", "admin", "-password", "welcome1"),
                containsString("Failed to read the answer of the server."));
        } finally {
            page.stop(0);
        }
    }

    @Test
    public void versionShowsWhatServerReports() throws Exception {
        login();
        assertEquals("Server version: 1.0.0, build: stand-in\n", run("version"));
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        login();
        assertThat(run("logout"), containsString("User logged out."));
        assertThat(fails("listapp"), containsString("The user is not logged in."));
    }

    @Test
    public void sessionForgottenByServerExpiresAndDropsStoredOptions() throws Exception {
        login();
        // Restarting on the same port with the same data keeps the stored URL reachable, but the
        // new server does not know the old session.
        int port = server.getAddress().getPort();
        server.stop(0);
        server = RestServer.start(port, data, null, null);
        // The first call reports expiry and drops the stored session, so the second finds no login
        // at all.
        assertThat(fails("version"), containsString("The session has expired."));
        assertThat(fails("version"), containsString("The user is not logged in."));
    }

    @Test
    public void setpasswordStoresTypedPasswordForLoginWithoutPassword() throws Exception {
        // setpassword reads the password from the console: run it in a terminal made by script(1)
        String java = System.getProperty("java.home") + "/bin/java";
        // The child JVM gets the surefire class path and user.home pointing at the test home, so
        // the password it stores is where the later login in this JVM looks.
        String command = java + " -Duser.home=" + home + " -cp " + System.getProperty("surefire.test.class.path")
            + " oracle.essbase.restcli.EssShell setpassword -url " + url + " -user admin";
        // script -qec runs the command in a pseudo-terminal with the transcript sent to /dev/null,
        // so the console read has a terminal; stderr is merged so all output is read in one
        // stream.
        Process process = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
        try (OutputStream typed = process.getOutputStream()) {
            // The two-second wait gives the prompt time to appear before typing; closing the
            // stream ends the input.
            Thread.sleep(2000);
            typed.write("welcome1\n".getBytes(StandardCharsets.UTF_8));
        }
        // Waits at most 60 seconds; readAll then reads until the output ends.
        process.waitFor(60, TimeUnit.SECONDS);
        String printed = new String(readAll(process), StandardCharsets.UTF_8);
        assertThat(printed, containsString("Enter Password:"));
        assertThat(printed, containsString("The password is stored."));

        // No -password: login must use the password stored by setpassword.
        String out = run("login", "-url", url, "-user", "admin");
        assertThat(out, containsString("User admin is logged in"));
    }

    private static byte[] readAll(Process process) throws java.io.IOException {
        java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Stops when read returns -1 at end of stream, or 0.
        for (int n; (n = process.getInputStream().read(buffer)) > 0;) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }

    @Test
    public void createLocalConnectionCreatesThenUpdates() throws Exception {
        String[] create = { "createLocalConnection", "-name", "orders", "-connectionString", "jdbc:derby:memory:orders",
            "-user", "app", "-password", "app", "-driver", "org.apache.derby.jdbc.EmbeddedDriver" };
        // A second identical create does not fail: it reports the existing name and updates the
        // connection.
        assertEquals("Local connection orders created.\n", run(create));
        String again = run(create);
        assertThat(again, containsString("A local connection of that name exists already"));
        assertThat(again, containsString("Local connection orders updated."));
    }

    @Test
    public void unknownCommandAndEmptyOptionValueAreRefused() throws Exception {
        assertThat(fails("listeverything"), containsString("Command listeverything is not supported."));
        // A user name of only a space counts as empty.
        assertThat(fails("login", "-url", url, "-user", " ", "-password", "x"),
            containsString("Option username has an empty value."));
    }

    @Test
    public void promptRunsEachLineAndGoesOnAfterAnErrorUntilExit() throws Exception {
        write("applications/Sample/.type", "BSO\n");
        login();
        // The empty line is skipped and bogus is reported while the loop goes on; exit ends the
        // loop, so the trailing logout never runs, as the listapp after it proves.
        System.setIn(new java.io.ByteArrayInputStream("listapp\n\nbogus\nexit\nlogout\n".getBytes()));
        // Output follows the EssCli-> prompt on the same line.
        String printed = printedBy(() -> new EssShell().readFromCommandLine());
        assertThat(printed, containsString("EssCli-> Sample\n"));
        assertThat(printed, containsString("Command bogus is not supported."));
        assertThat(run("listapp"), containsString("Sample"));
    }

    @Test
    public void proxySettingCarriesTheRequests() throws Exception {
        // Nothing listens on port 1: the stand-in answers proxied requests too, so the login
        // reaches it only through the proxy (which the JVM skips for localhost unless told).
        String nowhere = "http://localhost:1" + CliConstants.ESSCS_CONTEXT_PATH;
        // An empty nonProxyHosts stops the JVM from skipping the proxy for localhost.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("HTTP_PROXY", "http://localhost:" + server.getAddress().getPort());
        try {
            EssShell.updateProxySettings();
            assertThat(run("login", "-url", nowhere, "-user", "admin", "-password", "welcome1"),
                containsString("User admin is logged in"));
        } finally {
            // http.proxyHost and http.proxyPort are the JVM's standard proxy properties; clearing
            // them with HTTP_PROXY sends later requests direct.
            System.clearProperty("HTTP_PROXY");
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The session now points at port 1, where nothing listens, so without the proxy the
        // connection fails.
        assertThat(fails("version"), containsString("Failed to connect to"));
    }
}
