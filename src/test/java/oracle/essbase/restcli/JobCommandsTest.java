/*
 * Runs the job commands (calc, dataload, clear, dimbuild, deploy, script, lcmexport and lcmimport)
 * against a local RestServer and checks both the printed job progress and the files the server
 * leaves in the data folder. Class setup writes the calc script, data, dimension, rules and shell
 * files in Sample/Basic that the jobs refer to, then logs in once. A job that succeeds prints that
 * it was submitted, is in progress and completed, so most tests look for Job completed. Refusals
 * come either from the CLI's option checks or from a job failing on the server, and both are read
 * through fails. The dataload and clear test shares loaded.dat in Sample/Basic.
 */
package oracle.essbase.restcli;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;
import org.junit.Test;

/** calc, clear, dataload, dimbuild, deploy, script, lcmexport and lcmimport: jobs run by the server. */
public class JobCommandsTest extends CliTestSupport {

    /**
     * Sample/Basic relative to the data folder, put before each file name the jobs use.
     */
    private static final String DB = "applications/Sample/Basic/";
    /**
     * Client-side folder for the deploy workbook and the exported zip files.
     */
    private static Path local;

    @BeforeClass
    public static void start() throws Exception {
        startServer(null, null);
        write(DB + "calcAll.csc", "CALC ALL;\n");
        write(DB + "data.txt", "Jan,Sales,100\nFeb,Sales,200\n");
        write(DB + "dims.txt", "Product,Cola\n");
        write(DB + "r.rul", "kind=dataload\n");
        write(DB + "s.msh", "display application all;\n");
        write(DB + "s.gsh", "println 1\n");
        local = Files.createTempDirectory("local");
        login();
    }

    @Test
    public void calcCompletesAndFailsForScriptNotOnServer() throws Exception {
        // The assertion expects 0 seconds, so it holds only if the job finishes within its first
        // second.
        String out = run("calc", "-application", "Sample", "-db", "Basic", "-script", "calcAll.csc");
        assertThat(out, containsString("Job calc submitted with id"));
        assertThat(out, containsString("Job in progress"));
        assertThat(out, containsString("Job completed in 0 seconds."));

        // A missing script is a job failure reported by the server, while a wrong extension is
        // refused by the extension check.
        assertThat(fails("calc", "-application", "Sample", "-db", "Basic", "-script", "nope.csc"),
            containsString("The job failed: The file nope.csc does not exist in Basic"));
        assertThat(fails("calc", "-application", "Sample", "-db", "Basic", "-script", "calcAll.txt"),
            containsString("The file calcAll.txt must have the extension csc."));
    }

    @Test
    public void dataloadLoadsTheFileRecordsAndClearEmptiesThem() throws Exception {
        // The loaded records land in loaded.dat, which the assertions below read.
        Path loaded = data.resolve(DB + "loaded.dat");
        assertThat(run("dataload", "-application", "Sample", "-db", "Basic", "-file", "data.txt"),
            containsString("Job completed"));
        assertEquals("Jan,Sales,100\nFeb,Sales,200\n", read(loaded));
        // The second load with the rules file adds the same two records: 2 + 2 = 4 lines.
        run("dataload", "-application", "Sample", "-db", "Basic", "-rule", "r.rul", "-file", "data.txt", "-abortonerror");
        assertEquals(4, Files.readAllLines(loaded).size());
        // A rules file with user and password and no data file is the third accepted form.
        assertThat(run("dataload", "-application", "Sample", "-db", "Basic", "-rule", "r.rul", "-user", "admin",
            "-password", "welcome1"), containsString("Job completed"));

        // PARTIAL_DATA with a region spec leaves no loaded.dat at all, not just the rows without
        // Jan.
        assertThat(run("clear", "-application", "Sample", "-db", "Basic", "-option", "PARTIAL_DATA", "-regionspec",
            "{([Jan])}"), containsString("Job completed"));
        assertFalse(Files.exists(loaded));
    }

    @Test
    public void dataloadAndClearRefuseWrongOptions() {
        // A rules file alone, with no data file and no credentials, fits none of the three
        // accepted forms.
        assertThat(fails("dataload", "-application", "Sample", "-db", "Basic", "-rule", "r.rul"),
            containsString("Give a data file, a data file and a rules file, or a rules file with a user and password."));
        assertThat(fails("clear", "-application", "Sample", "-db", "Basic", "-option", "PARTIAL_DATA"),
            containsString("needs a region specification"));
        assertThat(fails("clear", "-application", "Sample", "-db", "Basic", "-option", "ALL_DATA", "-regionspec", "{x}"),
            containsString("A region specification goes only with the option PARTIAL_DATA."));
        // An unknown clear option is refused with the option's internal name, clearOption.
        assertThat(fails("clear", "-application", "Sample", "-db", "Basic", "-option", "SOME_DATA"),
            containsString("Option clearOption has an invalid value."));
    }

    @Test
    public void dimbuildCompletesAndRefusesUnknownRestructureOption() throws Exception {
        // ALL_DATA is an accepted restructure option, and it works together with -forcedimbuild.
        assertThat(run("dimbuild", "-application", "Sample", "-db", "Basic", "-rule", "r.rul", "-file", "dims.txt",
            "-restructureoption", "ALL_DATA", "-forcedimbuild"), containsString("Job completed"));
        assertThat(fails("dimbuild", "-application", "Sample", "-db", "Basic", "-rule", "r.rul", "-file", "dims.txt",
            "-restructureoption", "SOME_DATA"), containsString("Option restructureOption has an invalid value."));
    }

    @Test
    public void deployUploadsWorkbookAndCreatesApplication() throws Exception {
        // Only the name and extension of the workbook matter to deploy's checks; the content is a
        // few bytes.
        Path workbook = Files.write(local.resolve("Sample_Basic.xlsx"), new byte[] { 80, 75, 3, 4 });
        String out = run("deploy", "-file", workbook.toString(), "-application", "A2", "-db", "D2", "-loaddata",
            "-recreateapplication", "-createfiles", "-executescript", "-restructureoption", "ALL_DATA", "-verbose");
        // With -verbose the request JSON is printed; it carries the local file name and has no
        // partialDataExpression key.
        assertThat(out, containsString("\"fileName\":\"" + workbook + "\""));
        assertThat(out, not(containsString("partialDataExpression")));
        assertThat(out, containsString("Upload validated."));
        assertThat(out, containsString("Job deploy submitted"));
        assertThat(out, containsString("Job completed"));
        // Deploy created application A2 with the single database D2.
        assertEquals("D2\n", run("listdb", "-application", "A2"));
        // Sample.xls does not exist, yet the error is about the extension, so the extension is
        // checked before the file.
        assertThat(fails("deploy", "-file", local.resolve("Sample.xls").toString()),
            containsString("must have the extension xlsx"));
    }

    @Test
    public void scriptRunsMaxlAndGroovyScripts() throws Exception {
        // Both script kinds run through the same command; the output lands next to the script,
        // named with .out appended.
        for (String script : new String[] { "s.msh", "s.gsh" }) {
            String out = run("script", "-script", script, "-application", "Sample", "-db", "Basic");
            assertThat(out, containsString("Job completed"));
            assertThat(out, containsString("The output of the script is in the file /applications/Sample/Basic/" + script
                + ".out on the server."));
            assertTrue(Files.exists(data.resolve(DB + script + ".out")));
        }
    }

    @Test
    public void lcmexportDownloadsZipAndArtifactListThenLcmimportRecreatesIt() throws Exception {
        // These two files in Exp/Db become the export's two artifacts.
        write("applications/Exp/Db/loaded.dat", "Jan,1\n");
        write("applications/Exp/Db/calc.csc", "CALC ALL;\n");
        Path dir = Files.createTempDirectory(local, "export");
        // The zip is made in the user's folder on the server, downloaded into dir and then deleted
        // on the server, as the printed lines show.
        String out = run("lcmexport", "-application", "Exp", "-zipfilename", "Exp.zip", "-localdirectory", dir.toString(),
            "-generateartifactlist");
        assertThat(out, containsString("Exported application Exp: 2 artifacts to /users/admin/Exp.zip"));
        assertThat(out, containsString("The artifact list of application Exp is in " + dir.resolve("Exp.txt")));
        assertThat(out, containsString("File /users/admin/Exp.zip deleted."));
        // The artifact list holds sorted paths relative to the application, one per line.
        assertEquals("Db/calc.csc\nDb/loaded.dat\n", read(dir.resolve("Exp.txt")));
        assertEquals("[Db/calc.csc, Db/loaded.dat]", entries(dir.resolve("Exp.zip")).toString());
        // A second export with the same zip name into the same local folder is refused.
        assertThat(fails("lcmexport", "-application", "Exp", "-zipfilename", "Exp.zip", "-localdirectory", dir.toString()),
            containsString("exists already"));

        // -skipdata leaves out loaded.dat, so only the calc script is exported.
        run("lcmexport", "-application", "Exp", "-zipfilename", "Dry.zip", "-localdirectory", dir.toString(), "-skipdata");
        assertEquals("[Db/calc.csc]", entries(dir.resolve("Dry.zip")).toString());

        // B does not exist yet; the import creates it with both artifacts.
        assertThat(run("lcmimport", "-zipfilename", dir.resolve("Exp.zip").toString(), "-targetappName", "B",
            "-overwrite"), containsString("Imported 2 artifacts into application B"));
        assertEquals(" calc.csc\n loaded.dat\n", run("listfiles", "-application", "B", "-db", "Db"));

        // The list is cut to calc.csc; after the import with -overwrite loaded.dat is gone, so
        // overwrite replaces the whole application instead of merging.
        Files.write(dir.resolve("Exp.txt"), "Db/calc.csc\n".getBytes());
        run("lcmimport", "-zipfilename", dir.resolve("Exp.zip").toString(), "-targetappName", "B", "-overwrite",
            "-artifactlist", dir.resolve("Exp.txt").toString());
        assertEquals(" calc.csc\n", run("listfiles", "-application", "B", "-db", "Db"));
        // Without -overwrite the existing target application B is refused.
        assertThat(fails("lcmimport", "-zipfilename", dir.resolve("Exp.zip").toString(), "-targetappName", "B"),
            containsString("Application B exists already"));
    }

    /**
     * Entry names in zip order, which the assertions compare as a list.
     */
    private static List<String> entries(Path zip) throws Exception {
        List<String> names = new ArrayList<String>();
        try (ZipFile file = new ZipFile(zip.toFile())) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                names.add(entry.getName());
            }
        }
        return names;
    }
}
