/*
 * Fetches one job's details from the jobs/<id> resource and turns the reply into console output or
 * an exception. The status code from the JSON is stored first, so the owning job can read it
 * through getJobStatus even when this method returns early or throws. The job passed in only
 * steers which messages appear: LCM export and import jobs also print their info log, and script
 * jobs get a MaxL hint for their output file.
 */
package oracle.essbase.restcli.commands;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

public class JobDetail extends BaseCommand {
    private String jobStatus;
    /**
     * Used only in instanceof checks that pick extra messages.
     */
    private BaseJobs job;

    public JobDetail(String jobId, BaseJobs job) {
        super("jobdetails", "", "jobs/" + jobId);
        this.job = job;
    }

    public String getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(String jobStatus) {
        this.jobStatus = jobStatus;
    }


    @Override
    public void addExampleSyntaxes() {
        //not used
    }

    @Override
    public void addOptions() {

    }


    @Override
    public void handleSuccessResponse(Response response, String responseBodyString) throws CliException {
        // Saved before any branching so the status is readable after the early return and after
        // the thrown failure below.
        String statusCode = JsonUtils.getPropertyValueFromJson(responseBodyString, "statusCode");
        setJobStatus(statusCode);
        // Status "100" records the status and returns with no output; any code other than 100,
        // 200, 300 or 400 parses the properties but matches no case and prints nothing.
        if ("100".equals(statusCode))
            return;

        String[] properties = {"appName", "dbName", "startTime", "endTime", "errorMessage", "scriptOutputFileName", "infoMessage"};

        Map<String, List<String>> propertyValues = JsonUtils.getPropertyValuesFromJson(responseBodyString, properties);
        String maxlmsg = null;
        String scriptOutput = CliUtils.getPropertyValueFromMap(propertyValues, "scriptOutputFileName");

        boolean containsScriptOutput = !scriptOutput.isEmpty();
        // A script job always gets the MaxL hint; other jobs get one only for an absolute path,
        // e.g. "/user/x/out.txt" gives the user-directory hint and "/app/out.txt" the general one,
        // while a relative path leaves maxlmsg null so no hint is printed.
        if(containsScriptOutput) {
            if(job instanceof ScriptExec)
                maxlmsg = CliUtils.getMessage("SEE_MAXL_OUTPUT_FOR_MORE_INFO", new String[]{scriptOutput});
            else if (scriptOutput.startsWith("/")) {
                if (scriptOutput.startsWith("/user"))
                    maxlmsg = CliUtils.getMessage("SEE_OUTPUT_WITHIN_USER_DIR_FOR_MORE_INFO", new String[]{scriptOutput});
                else
                    maxlmsg = CliUtils.getMessage("SEE_OUTPUT_FOR_MORE_INFO", new String[]{scriptOutput});
            }
        }

        // The result is trimmed further down to choose between the failure message with or without
        // text.
        String actualErrorMessage = CliUtils.getActualErrorMessage("", CliUtils.getPropertyValueFromMap(propertyValues, "errorMessage"));
        String lcmInfoLogMessage = CliUtils.getPropertyValueFromMap(propertyValues, "infoMessage");
        String startTimeString;
        long elapsedTimeInMillis, startTime, endTime;

        switch (jobStatus) {
            // Prints the LCM info log first for LCM jobs, then the elapsed whole seconds, then the
            // output hint if one was built.
            case "200":
                System.out.println();
                startTimeString = JsonUtils.getPropertyValueFromJson(responseBodyString, "startTime");
                // Both times are read again from the raw JSON rather than from the map; a
                // non-numeric value makes parseLong throw NumberFormatException.
                endTime = Long.parseLong(JsonUtils.getPropertyValueFromJson(responseBodyString, "endTime"));
                startTime = Long.parseLong(startTimeString);
                // The division by 1000 below truncates to whole seconds, e.g. 1000 to 62500 gives
                // 61500, printed as 61.
                elapsedTimeInMillis = (endTime - startTime);
                if (job instanceof LcmExport || job instanceof LcmImport) {
                    CliUtils.printLocalizedMessage("LCM_JOB_INFO_LOG", new String[]{lcmInfoLogMessage});
                }
                CliUtils.printLocalizedMessage("JOB_COMPLETED_SUCCESSFULLY", new String[]{"" + elapsedTimeInMillis / 1000});
                if(maxlmsg != null)
                    System.out.println(maxlmsg);
                break;
            case "400":
                System.out.println();
                if (job instanceof LcmExport || job instanceof LcmImport) {
                    CliUtils.printLocalizedMessage("LCM_JOB_INFO_LOG", new String[]{lcmInfoLogMessage});
                }
                // A blank or whitespace-only message selects the key without text, e.g. "  " trims
                // to length 0.
                String errorKey = actualErrorMessage.trim().length() == 0 ? "EXCEPTION_JOB_EXECUTION_FAILED_WITHOUT_MESSAGE" : "EXCEPTION_JOB_EXECUTION_FAILED";
                // The output hint travels inside the exception instead of being printed, and the
                // error is logged before the throw.
                CliException cliException = CliUtils.getCliException(0, errorKey, new String[]{actualErrorMessage}, maxlmsg);
                CliLogger.getInstance().logException(cliException.getErrorMessage());
                throw cliException;
            // Same timing as status 200, but with the warning message, followed by the server's
            // error text even when that text is empty.
            case "300":
                System.out.println();
                startTimeString = JsonUtils.getPropertyValueFromJson(responseBodyString, "startTime");
                endTime = Long.parseLong(JsonUtils.getPropertyValueFromJson(responseBodyString, "endTime"));
                startTime = Long.parseLong(startTimeString);
                elapsedTimeInMillis = (endTime - startTime);
                if (job instanceof LcmExport || job instanceof LcmImport) {
                    CliUtils.printLocalizedMessage("LCM_JOB_INFO_LOG", new String[]{lcmInfoLogMessage});
                }
                CliUtils.printLocalizedMessage("JOB_COMPLETED_WITH_WARNING", new String[]{"" + elapsedTimeInMillis / 1000});
                System.out.println(actualErrorMessage);
                if(maxlmsg != null) {
                    System.out.println(maxlmsg);
                }
                break;
        }
    }
}
