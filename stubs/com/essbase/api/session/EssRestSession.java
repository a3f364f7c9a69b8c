// Stand-in for the server's Java API, which no registry serves (see README): the session, domain
// and server in one. It calls the REST stand-in server at the host and port of the sign-on URL,
// with HTTP Basic authentication on every call.
package com.essbase.api.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.EssCube;
import com.essbase.api.datasource.IEssOlapApplication;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.domain.IEssDomain;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class EssRestSession implements IEssbase, IEssDomain, IEssOlapServer {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private String restUrl;
    private String authorization;
    private boolean signedOn;
    private boolean connected;

    @Override
    public IEssDomain signOn(String user, String password, boolean passwordIsToken, Object userData, String url)
        throws EssException {
        // ".../<context>/japi" becomes ".../<context>/rest/v1"
        restUrl = url.substring(0, url.lastIndexOf('/')) + "/rest/v1";
        authorization = "Basic " + Base64.getEncoder()
            .encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        call("GET", "/session", null);
        signedOn = true;
        return this;
    }

    @Override
    public boolean isSignedOn() {
        return signedOn;
    }

    /**
     * Only clears the flag and contacts no server, unlike the real API, whose sign-off ends the
     * session on the server.
     */
    @Override
    public void signOff() {
        signedOn = false;
    }

    /**
     * serverName is ignored and the session itself is returned, where the real API gives a
     * separate server object for the name.
     */
    @Override
    public IEssOlapServer getOlapServer(String serverName) {
        return this;
    }

    /**
     * Only sets a flag and opens nothing, whereas the real connect opens a connection to the
     * server.
     */
    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public IEssOlapApplication getApplication(final String applicationName) throws EssException {
        final JsonNode databases = json(call("GET", "/applications/" + encode(applicationName) + "/databases", null));
        return cubeName -> {
            for (JsonNode db : databases.path("items")) {
                if (db.path("name").asText().equalsIgnoreCase(cubeName)) {
                    return new EssCube(this, applicationName, db.path("name").asText());
                }
            }
            throw new EssException("Database " + cubeName + " does not exist in application " + applicationName);
        };
    }

    public static String encode(String name) {
        try {
            return java.net.URLEncoder.encode(name, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public JsonNode json(byte[] body) throws EssException {
        try {
            return MAPPER.readTree(body);
        } catch (IOException e) {
            throw new EssException(e.getMessage());
        }
    }

    /** Sends one REST call; a body, when given, goes as JSON for POST and as bytes otherwise. */
    public byte[] call(String method, String path, byte[] body) throws EssException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(restUrl + path
                + (path.contains("?") ? "&" : "?") + "links=none").openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Authorization", authorization);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type",
                    "POST".equals(method) ? "application/json" : "application/octet-stream");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0;) {
                    answer.write(buffer, 0, n);
                }
                in.close();
            }
            if (status >= 400) {
                String message = answer.size() > 0 ? json(answer.toByteArray()).path("errorMessage").asText()
                    : "HTTP status " + status;
                throw new EssException(message);
            }
            return answer.toByteArray();
        } catch (IOException e) {
            throw new EssException(e.getMessage());
        }
    }
}
