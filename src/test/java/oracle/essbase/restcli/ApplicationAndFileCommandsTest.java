/*
 * Exercises the application, database, variable, filter, lock and file commands against a local
 * RestServer whose state is plain files under the shared data folder. Class setup seeds marker
 * files (.variables, .filters, .locks, .lockedobjects, .status, .type) that show up in the
 * listings, then logs in once so every test runs in the same session. Each test sends commands
 * expected to succeed through run and commands that must raise a CliException through fails, then
 * compares the printed text. All tests share one data folder, so a test that moves or changes
 * seeded files puts them back, and the others only add files.
 */
package oracle.essbase.restcli;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** listapp, listdb, start, stop, listvariables, listfilters, listlocks and the file commands. */
public class ApplicationAndFileCommandsTest extends CliTestSupport {

    /**
     * Client-side folder for files to upload and for download targets, kept apart from the server
     * data folder so a transfer is checked by comparing the bytes on both sides.
     */
    private static Path local;

    @BeforeClass
    public static void start() throws Exception {
        // A null key store and password start the server over plain http, so the url built by
        // CliTestSupport begins with http.
        startServer(null, null);
        // Sample gets .variables at both the application and the database level so listvariables
        // can be checked at each scope; Sample has no .type file yet is expected as BSO in the
        // details listing, while ASOSamp's .type gives ASO.
        write("applications/Sample/Basic/.variables", "Region=East\n");
        write("applications/Sample/Basic/.filters", "ReadAll\nNoWest\n");
        // Each row's comma-separated fields come back tab-separated from listlocks, each row after
        // a blank line.
        write("applications/Sample/Basic/.locks", "3,admin,120\n1,viewer,5\n");
        // The last field, 0, comes back formatted as new java.util.Date(0), which is the same
        // default-time-zone text the assertion builds.
        write("applications/Sample/Basic/.lockedobjects", "Calc1,calc script,admin,0\n");
        write("applications/Sample/Interim/.status", "started\n");
        write("applications/Sample/.variables", "CurYear=2026\nCurMonth=Jan\n");
        write("applications/ASOSamp/.type", "ASO\n");
        write("applications/Demo/Db/.status", "stopped\n");
        local = Files.createTempDirectory("local");
        // Login comes after seeding, and the session it stores under the temporary user.home is
        // used by every test in the class.
        login();
    }

    @Test
    public void listappShowsNamesOrDetailsOrTheEmptyList() throws Exception {
        // Names only, sorted and one per line.
        assertThat(run("listapp"), containsString("ASOSamp\nDemo\nSample\n"));
        // Detail rows are name, type and status joined by tabs; applications with no .status file
        // of their own are listed as stopped.
        String details = run("listapp", "-details");
        assertThat(details, containsString("ASOSamp\tASO\tstopped"));
        assertThat(details, containsString("Sample\tBSO\tstopped"));

        // With the applications folder moved away the server has none to list, which must give the
        // fixed message; the finally moves it back so the other tests still see the seeded
        // applications.
        Path away = data.resolve("away");
        Files.move(data.resolve("applications"), away);
        try {
            assertEquals("There are no applications.\n", run("listapp"));
        } finally {
            Files.move(away, data.resolve("applications"));
        }
    }

    @Test
    public void listdbShowsDatabasesOrTheServerError() throws Exception {
        // Databases are listed sorted, one per line; detail rows are separated by a blank line, as
        // the \n\n in the next assertion shows.
        assertEquals("Basic\nInterim\n", run("listdb", "-application", "Sample"));
        assertThat(run("listdb", "-application", "Sample", "-details"), containsString("Basic\tstopped\n\nInterim\tstarted"));
        // For an unknown application the server's own text reaches the CliException after a fixed
        // lead-in.
        String error = fails("listdb", "-application", "Nope");
        assertThat(error, containsString("The server refused the request:"));
        assertThat(error, containsString("Application Nope does not exist"));
    }

    @Test
    public void startAndStopChangeTheStatus() throws Exception {
        // Application first, then database; stopping runs in the reverse order and leaves Demo
        // stopped again, as seeded, so listings in other tests do not change.
        assertThat(run("start", "-application", "Demo"), containsString("Application Demo started."));
        assertThat(run("listapp", "-details"), containsString("Demo\tBSO\tstarted"));
        assertThat(run("start", "-application", "Demo", "-db", "Db"),
            containsString("Database Db of application Demo started."));
        assertThat(run("listdb", "-application", "Demo", "-details"), containsString("Db\tstarted"));
        assertThat(run("stop", "-application", "Demo", "-db", "Db"),
            containsString("Database Db of application Demo stopped."));
        assertThat(run("stop", "-application", "Demo"), containsString("Application Demo stopped."));
        assertThat(run("listapp", "-details"), containsString("Demo\tBSO\tstopped"));
    }

    @Test
    public void listvariablesOfApplicationAndDatabase() throws Exception {
        // Variables come out sorted by name, CurMonth before CurYear although written the other
        // way round, each as name = value after a blank line.
        assertEquals("\nCurMonth = Jan\n\nCurYear = 2026\n", run("listvariables", "-application", "Sample"));
        assertEquals("\nRegion = East\n", run("listvariables", "-application", "Sample", "-db", "Basic"));
    }

    @Test
    public void listfiltersShowsEachFilter() throws Exception {
        // Filters keep the file order, ReadAll before NoWest, which is not alphabetical.
        assertEquals("\nReadAll\n\nNoWest\n", run("listfilters", "-application", "Sample", "-db", "Basic"));
    }

    @Test
    public void listlocksShowsLockedBlocksOrObjects() throws Exception {
        assertEquals("\n3\tadmin\t120\n\n1\tviewer\t5\n", run("listlocks", "-application", "Sample", "-db", "Basic"));
        assertThat(run("listlocks", "-application", "Sample", "-db", "Basic", "-object"),
            containsString("Calc1\tcalc script\tadmin\t" + new java.util.Date(0)));
        // Interim has no .locks file, which gives the empty-list message.
        assertEquals("There are no locked blocks.\n", run("listlocks", "-application", "Sample", "-db", "Interim"));
    }

    @Test
    public void listfilesOfEachPlaceFilteredByType() throws Exception {
        // The Interim listing shows only data.txt and load.rul although .status sits beside them,
        // so dot files are left out of listfiles.
        write("applications/Sample/Interim/load.rul", "kind=dataload\n");
        write("applications/Sample/Interim/data.txt", "Jan,1\n");
        write("applications/Sample/app.csc", "CALC ALL;\n");
        write("users/admin/mine.txt", "x\n");
        assertEquals(" data.txt\n load.rul\n", run("listfiles", "-application", "Sample", "-db", "Interim"));
        // -type rul keeps only that extension, and -type all gives the same output as no filter.
        assertEquals(" load.rul\n", run("listfiles", "-application", "Sample", "-db", "Interim", "-type", "rul"));
        assertEquals(" data.txt\n load.rul\n", run("listfiles", "-application", "Sample", "-db", "Interim", "-type", "all"));
        // At application level the database folders are listed alongside the application's own
        // files, and the .variables file is left out.
        assertEquals(" Basic\n Interim\n app.csc\n", run("listfiles", "-application", "Sample"));
        // With no application or database given, the listing is of the logged-in user's folder
        // users/admin.
        assertThat(run("listfiles"), containsString(" mine.txt\n"));
        // -db without -application is refused.
        assertThat(fails("listfiles", "-db", "Interim"), containsString("Option application must be given with option database."));
    }

    @Test
    public void uploadSendsTheSameBytesInEachEncoding() throws Exception {
        // A fixed seed makes the same 200000 bytes on each run, so a byte-for-byte comparison
        // catches any change in transfer.
        byte[] bytes = new byte[200000];
        new Random(7).nextBytes(bytes);
        Path file = Files.write(local.resolve("big.csv"), bytes);
        Path stored = data.resolve("applications/Sample/Basic/big.csv");

        String out = run("upload", "-application", "Sample", "-db", "Basic", "-file", file.toString());
        assertThat(out, containsString("Uploading the file to files/applications/Sample/Basic ..."));
        assertThat(out, containsString("File uploaded.\nUpload validated."));
        assertArrayEquals(bytes, Files.readAllBytes(stored));

        // big.csv now exists on the server, so an upload without -overwrite must be refused.
        assertThat(fails("upload", "-application", "Sample", "-db", "Basic", "-file", file.toString()),
            containsString("The file big.csv exists already on the server"));
        // Each pass first shrinks the stored file to one byte, so the comparison after the upload
        // proves this pass's bytes arrived and not the previous pass's.
        for (String[] encoding : new String[][] { { "-nocompression" }, { "-compressionalgorithm", "lz4" } }) {
            Files.delete(stored);
            Files.write(stored, new byte[1]);
            String[] command = { "upload", "-application", "Sample", "-db", "Basic", "-file", file.toString(), "-overwrite" };
            // Appends the encoding options to the base command to form one argument array.
            String[] all = java.util.Arrays.copyOf(command, command.length + encoding.length);
            System.arraycopy(encoding, 0, all, command.length, encoding.length);
            assertThat(run(all), containsString("Upload validated."));
            assertArrayEquals(bytes, Files.readAllBytes(stored));
        }

        Files.write(local.resolve("notes.txt"), "mine\n".getBytes());
        // Without -application the file goes to the user's own folder, users/admin.
        run("upload", "-file", local.resolve("notes.txt").toString());
        assertEquals("mine\n", read(data.resolve("users/admin/notes.txt")));
    }

    @Test
    public void uploadRefusesMissingFileAndTooLongName() throws Exception {
        assertThat(fails("upload", "-file", local.resolve("missing.txt").toString()),
            containsString("The file " + local.resolve("missing.txt") + " does not exist."));
        // Only the name length differs from a valid upload; the file itself is one byte.
        Path longName = Files.write(local.resolve("a_name_that_is_far_too_long_to_send.txt"), new byte[1]);
        assertThat(fails("upload", "-file", longName.toString()), containsString("is too long"));
    }

    @Test
    public void downloadWritesTheServerBytesAndRefusesToOverwrite() throws Exception {
        write("applications/Sample/Basic/rows.txt", "Jan,100\n");
        write("users/admin/own.txt", "own\n");
        // A fresh folder under local, so no rows.txt from an earlier run is present.
        Path target = Files.createTempDirectory(local, "dl");
        String[] download = { "download", "-application", "Sample", "-db", "Basic", "-file", "rows.txt",
            "-localdirectory", target.toString() };
        assertThat(run(download), containsString("File downloaded to " + target.resolve("rows.txt")));
        assertEquals("Jan,100\n", read(target.resolve("rows.txt")));

        // The server copy changes before the overwrite so that the read after it proves the local
        // file was replaced.
        write("applications/Sample/Basic/rows.txt", "Feb,200\n");
        assertThat(fails(download), containsString("exists already. Use -overwrite"));
        String[] overwrite = java.util.Arrays.copyOf(download, download.length + 1);
        overwrite[download.length] = "-overwrite";
        run(overwrite);
        assertEquals("Feb,200\n", read(target.resolve("rows.txt")));

        // Without -application the file is taken from the user's folder.
        run("download", "-file", "own.txt", "-localdirectory", target.toString());
        assertEquals("own\n", read(target.resolve("own.txt")));
    }

    @Test
    public void deletefileRemovesTheFile() throws Exception {
        write("applications/Sample/Basic/old.rul", "kind=dimbuild\n");
        write("users/admin/old.txt", "x\n");
        assertThat(run("deletefile", "-application", "Sample", "-db", "Basic", "-file", "old.rul"),
            containsString("File files/applications/Sample/Basic/old.rul deleted."));
        assertThat(run("listfiles", "-application", "Sample", "-db", "Basic"), not(containsString("old.rul")));
        assertThat(run("deletefile", "-file", "old.txt"), containsString("File /users/admin/old.txt deleted."));
        assertFalse(Files.exists(data.resolve("users/admin/old.txt")));
        // The .bin extension is refused.
        assertThat(fails("deletefile", "-file", "old.bin"), containsString("The file extension bin is not supported"));
    }
}
