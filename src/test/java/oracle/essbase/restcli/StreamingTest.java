package oracle.essbase.restcli;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.management.OperatingSystemMXBean;

import standin.RestServer;

/** dataload -stream and dimbuild -stream from a local connection to an embedded Derby database. */
public class StreamingTest extends CliTestSupport {

    /**
     * Folder of the cube's files relative to the test data root, used both for the rules files
     * written here and for the stream files read back.
     */
    private static final String DB = "applications/Sample/Basic/";
    /**
     * Expected file contents are built with the platform line separator, so the comparisons match
     * however the rows are joined on the running OS.
     */
    private static final String NL = System.getProperty("line.separator");

    @BeforeClass
    public static void start() throws Exception {
        startServer(null, null);
        // create=true makes the in-memory database, which lasts for the life of the JVM, so later
        // tests connect to it by name alone.
        try (Connection source = DriverManager.getConnection("jdbc:derby:memory:source;create=true", "app", "app");
            Statement statement = source.createStatement()) {
            statement.executeUpdate("create table sales(month varchar(10), product varchar(20), amount int)");
            // The second row carries double quotes and the third a null product, to check escaping
            // and empty fields.
            statement.executeUpdate("insert into sales values ('Jan', 'Cola', 100), ('Feb', 'Root \"Beer\"', 200),"
                + " ('Mar', null, 300)");
        }
        // The where clause keeps only Feb (200) and Mar (300), hence two rows streamed.
        write(DB + "load.rul", "kind=dataload\nselect=month, product, amount\nfrom=sales\nwhere=amount > 100\n");
        write(DB + "dims.rul", "kind=dimbuild\nselect=product, month\nfrom=sales\ndelimiter=tab\n");
        login();
        run("createLocalConnection", "-name", "src", "-connectionString", "jdbc:derby:memory:source", "-user", "app",
            "-password", "app", "-driver", "org.apache.derby.jdbc.EmbeddedDriver");
    }

    @Test
    public void dataloadStreamsTheRulesFileQueryRows() throws Exception {
        String out = run("dataload", "-application", "Sample", "-db", "Basic", "-rule", "load.rul", "-stream",
            "-connection", "src");
        assertThat(out, containsString("Streamed 2 rows to cube"));
        // Every value, the number included, is quoted, inner quotes are backslash-escaped, and the
        // null product becomes an empty field.
        assertEquals("\"Feb\",\"Root \\\"Beer\\\"\",\"200\"" + NL + "\"Mar\",,\"300\"" + NL,
            read(data.resolve(DB + "load_stream.txt")));

        // -query replaces the rules file's select, so its where clause no longer applies and all
        // three months arrive; -rows 2 does not cap that count.
        out = run("dataload", "-application", "Sample", "-db", "Basic", "-rule", "load.rul", "-stream", "-connection",
            "src", "-query", "select month from sales", "-rows", "2");
        assertThat(out, containsString("Streamed 3 rows to cube"));
        assertEquals("\"Jan\"" + NL + "\"Feb\"" + NL + "\"Mar\"" + NL, read(data.resolve(DB + "load_stream.txt")));
    }

    @Test
    public void dimbuildStreamsRowsWithTheRulesFileDelimiter() throws Exception {
        String out = run("dimbuild", "-application", "Sample", "-db", "Basic", "-rule", "dims.rul", "-stream",
            "-connection", "src", "-restructureoption", "NO_DATA");
        assertThat(out, containsString("Streamed 3 rows to cube"));
        // Columns follow select=product, month, joined by a tab, so the null product leaves the
        // third line starting with the tab.
        assertEquals("\"Cola\"\t\"Jan\"" + NL + "\"Root \\\"Beer\\\"\"\t\"Feb\"" + NL + "\t\"Mar\"" + NL,
            read(data.resolve(DB + "dims_stream.txt")));
    }

    @Test
    public void dataloadThatFailsToReadTheSourceLoadsNothing() throws Exception {
        try (Connection source = DriverManager.getConnection("jdbc:derby:memory:source", "app", "app");
            Statement statement = source.createStatement()) {
            statement.executeUpdate("create table counts(item varchar(10), n varchar(10))");
            // The value x cannot be cast to INTEGER, so the query fails on the second row.
            statement.executeUpdate("insert into counts values ('a', '1'), ('b', 'x'), ('c', '3')");
        }
        write(DB + "counts.rul", "kind=dataload\nselect=item, cast(n as int) as n\nfrom=counts\n");
        assertThat(fails("dataload", "-application", "Sample", "-db", "Basic", "-rule", "counts.rul", "-stream",
            "-connection", "src", "-rows", "1"), containsString("Invalid character string format for type INTEGER."));
        // Even with -rows 1, where a first row could go out before the failure, no stream file may
        // have been uploaded at all.
        assertFalse(Files.exists(data.resolve(DB + "counts_stream.txt")));
    }

    @Test
    public void keepAliveOfASessionTheServerForgotWaitsAMinuteBetweenTries() throws Exception {
        int port = server.getAddress().getPort();
        server.stop(0);
        // Replaces the shared server with a new one on the same port and reassigns the static
        // field, so the remaining tests use it.
        server = RestServer.start(port, data, null, null);
        try {
            run("dataload", "-application", "Sample", "-db", "Basic", "-rule", "load.rul", "-stream", "-connection", "src");
            Thread.sleep(500);
            // Process CPU time over one second must stay below half a second, so nothing may keep
            // spinning on retries after the run returns.
            OperatingSystemMXBean system = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            long cpu = system.getProcessCpuTime();
            Thread.sleep(1000);
            long busy = system.getProcessCpuTime() - cpu;
            assertTrue("busy for " + busy + " ns", busy < TimeUnit.MILLISECONDS.toNanos(500));
        } finally {
            // Signs in again even when the assertion fails, so later tests have a session on the
            // replacement server.
            login();
        }
    }

    @Test
    public void streamingRefusesWrongRulesFileConnectionOrCube() {
        // Pairs each rules file with the other command, then names an unknown connection, omits
        // it, and finally names a database that does not exist.
        assertThat(fails("dimbuild", "-application", "Sample", "-db", "Basic", "-rule", "load.rul", "-stream",
            "-connection", "src"), containsString("The rules file is not a dimension build rules file."));
        assertThat(fails("dataload", "-application", "Sample", "-db", "Basic", "-rule", "dims.rul", "-stream",
            "-connection", "src"), containsString("The rules file is not a data load rules file."));
        assertThat(fails("dataload", "-application", "Sample", "-db", "Basic", "-rule", "load.rul", "-stream",
            "-connection", "never"), containsString("No local connection of that name was found."));
        assertThat(fails("dataload", "-application", "Sample", "-db", "Basic", "-rule", "load.rul", "-stream"),
            containsString("Streaming needs a local connection, given with -connection."));
        assertThat(fails("dataload", "-application", "Sample", "-db", "Nope", "-rule", "load.rul", "-stream",
            "-connection", "src"), containsString("The application or database was not found."));
    }
}
