// Stand-in for the server's Java API, which no registry serves (see README): a cube. The rows given to
// sendString are kept until the load or build ends; then they are uploaded into the database as
// <rule>_stream.txt and run through the server's dataload or dimbuild job with the rule file.
package com.essbase.api.datasource;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.essbase.api.base.EssException;
import com.essbase.api.session.EssRestSession;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EssCube implements IEssCube {

    public static final short ESS_INCDIMBUILD_BUILD = 1;

    /** Object type of a rules file. */
    private static final int RULES_FILE_TYPE = 8;

    private final EssRestSession session;
    private final String application;
    private final String database;
    private final StringBuilder rows = new StringBuilder();
    private String ruleName;

    public EssCube(EssRestSession session, String application, String database) {
        this.session = session;
        this.application = application;
        this.database = database;
    }

    private String filesPath() {
        return "/files/applications/" + EssRestSession.encode(application) + "/" + EssRestSession.encode(database);
    }

    @Override
    public byte[] copyOlapFileObjectFromServer(int objectType, String objectName, boolean lock) throws EssException {
        if (objectType != RULES_FILE_TYPE) {
            throw new EssException("Unsupported object type " + objectType);
        }
        return session.call("GET", filesPath() + "/" + EssRestSession.encode(objectName + ".rul"), null);
    }

    @Override
    public void beginDataload(boolean store, boolean unlock, boolean abortOnError, String ruleName, int ruleType) {
        begin(ruleName);
    }

    @Override
    public String[][] endDataload() throws EssException {
        runJob("dataload");
        return null;
    }

    /**
     * Empty in this stub, whereas the real API starts an incremental dimension build on the
     * server.
     */
    @Override
    public void beginIncrementalBuildDim() {
    }

    @Override
    public void beginStreamBuildDim(String ruleName, int ruleType, short buildOption, String tempOutlineName) {
        begin(ruleName);
    }

    @Override
    public StringBuffer endStreamBuildDim(String errorFile, boolean overwrite) throws EssException {
        runJob("dimbuild");
        return new StringBuffer();
    }

    /**
     * Ignores restructureOption and does nothing, whereas the real API ends the incremental build
     * and restructures the cube, so -restructureoption has no effect here.
     */
    @Override
    public void endIncrementalBuildDim(short restructureOption, String tempOutlineName, String errorFile) {
    }

    @Override
    public synchronized void sendString(String data) {
        rows.append(data);
    }

    /**
     * Empty in this stub, whereas the real API clears the session's active database.
     */
    @Override
    public void clearActive() {
    }

    private synchronized void begin(String ruleName) {
        this.ruleName = ruleName;
        rows.setLength(0);
    }

    private synchronized void runJob(String jobType) throws EssException {
        String dataFile = ruleName + "_stream.txt";
        session.call("PUT", filesPath() + "/" + EssRestSession.encode(dataFile) + "?overwrite=true",
            rows.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("file", dataFile);
        parameters.put("rule", ruleName + ".rul");
        Map<String, Object> job = new HashMap<String, Object>();
        job.put("application", application);
        job.put("db", database);
        job.put("jobtype", jobType);
        job.put("parameters", parameters);
        try {
            String jobId = session.json(session.call("POST", "/jobs",
                new ObjectMapper().writeValueAsBytes(job))).path("job_ID").asText();
            JsonNode status;
            do {
                Thread.sleep(100);
                status = session.json(session.call("GET", "/jobs/" + jobId, null));
            } while ("100".equals(status.path("statusCode").asText()));
            if ("400".equals(status.path("statusCode").asText())) {
                throw new EssException(status.path("errorMessage").asText());
            }
        } catch (java.io.IOException | InterruptedException e) {
            throw new EssException(e.getMessage());
        }
    }
}
