/*
 * Builds the JAX-RS client that the CLI uses and sends one command's request through it.
 * getRestClient takes connection details from the option table with basic-auth credentials, or
 * from the stored login session. It checks the base URL, builds a plain or TLS client, and adds
 * compression support for Upload and Download. getRestResponse builds the URL, entity and request
 * builder through CliHelper and dispatches on the command's HTTP method name. It turns any failure
 * into a CliException that names the server.
 */
package oracle.essbase.restcli.utils;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.essbase.restcli.commands.BaseCommand;
import oracle.essbase.restcli.commands.Download;
import oracle.essbase.restcli.commands.ListFiles;
import oracle.essbase.restcli.commands.ListLocks;
import oracle.essbase.restcli.commands.Upload;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.RestClient;
import oracle.essbase.restcli.pojo.SSLConfiguration;
import oracle.essbase.restcli.pojo.UserOptions;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

public class RestUtils {


    /**
     * Get the rest client, either from the given options or from the stored user session
     *
     * @throws CliException
     */
    public static RestClient getRestClient(BaseCommand command, boolean isUserNameAndPasswordAvailable, Map<String, String> optionTable) throws CliException {
        boolean isSSL = false;
        RestClient restClient;
        // Check if User name and password and set
        String userName = null;
        String password = null;

        // On this path the table must hold "url". A value starting with "https" marks the
        // connection as TLS. Host name verification stays on unless "ignorehostname" is present.
        if (isUserNameAndPasswordAvailable) {

            restClient = new RestClient(optionTable);
            restClient.getSslConfiguration().setHostNameVerify(!optionTable.containsKey("ignorehostname"));
            userName = optionTable.get("username");
            password = optionTable.get("password");
            String urlName = optionTable.get("url");
            isSSL = urlName.startsWith("https");

            // Download certificate
            if (isSSL) {
                // SSLUtils.downloadCertificates runs on the SSL configuration before
                // createSSLClient reads that configuration below.
                SSLUtils.downloadCertificates(urlName, restClient.getSslConfiguration());
            }
        } else {
            // Get the cli user options
            UserOptions userOptions = CliHelper.retrieveUserOptions();

            restClient = new RestClient();

            // With no stored session the command cannot run, so EXCEPTION_USER_NOT_LOGGED_IN is
            // logged and thrown.
            if (userOptions == null) {
                CliException cliException = CliUtils.getCliException(0, "EXCEPTION_USER_NOT_LOGGED_IN");
                CliLogger.getInstance().logException(cliException.getErrorMessage());

                throw cliException;
            }

            // On this path userName and password stay null, so the basic-auth block below is
            // skipped and only the session values are set.
            isSSL = userOptions.getIsSSL();
            restClient.setBaseURL(userOptions.getUrlName());
            restClient.setUserName(userOptions.getUsername());
            restClient.setJsessionId(userOptions.getJsessionId());
            restClient.setWlAuthCookieJsessionId(userOptions.get_wl_authcookie_jsessionId());

            SSLConfiguration sslConfiguration = restClient.getSslConfiguration();
            sslConfiguration.setSslHandshakeMsg(userOptions.isSslHandshakeMsg());
            sslConfiguration.setHostNameVerify(!userOptions.getIgnoreHostName());

            String keyStoreFile = userOptions.getTrustStoreFile();

            // A null or blank trust store file leaves both trust store settings unset.
            if (keyStoreFile != null && keyStoreFile.trim().length() != 0) {
                sslConfiguration.setKeyStoreFile(keyStoreFile);
                sslConfiguration.setKeyStorePassword(userOptions.getTrustStorePassword());
            }

            sslConfiguration.setCertificateFile(userOptions.getCertificateFile());

        }

        Client client = null;
        // Either path can arrive here. A null or all-whitespace base URL is reported as
        // EXCEPTION_SESSION_EXPIRED.
        if (restClient.getBaseURL() == null || (restClient.getBaseURL().trim().length() == 0)) {
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_SESSION_EXPIRED");
            CliLogger.getInstance().logException(cliException.getErrorMessage() + " cause : " +
                    CliUtils.getMessage("EXCEPTION_SESSION_INFO_NOT_AVAILABLE"));
            throw cliException;
        }

        if (isSSL) {
            client = createSSLClient(restClient.getSslConfiguration());
        } else {
            client = ClientBuilder.newClient();
        }

        if (userName != null && password != null) {
            HttpAuthenticationFeature feature = HttpAuthenticationFeature.basic(userName, password);
            client.register(feature);
        }

        // Compression applies only to Upload and Download, and only when the option table is
        // non-null and lacks "nocompression". For example, "zip" or no encoding gives GZIP with
        // GzipInterceptor, while "lz" in any case gives LZ with LZ4Interceptor. EncodingFilter is
        // registered in both cases.
        if (command instanceof Upload || command instanceof Download) {
            if (optionTable != null && !optionTable.containsKey("nocompression")) {
                String encoding = optionTable.get("encoding");
                if (encoding == null || !CliConstants.Encoding.LZ.toString().equalsIgnoreCase(encoding)) {
                    encoding = CliConstants.Encoding.GZIP.name();
                }

                client.property("jersey.config.client.useEncoding", encoding);

                if (CliConstants.Encoding.GZIP.toString().equalsIgnoreCase(encoding)) {
                    client.register(GzipInterceptor.class);
                    client.register(EncodingFilter.class);
                }

                if (CliConstants.Encoding.LZ.toString().equalsIgnoreCase(encoding)) {
                    client.register(LZ4Interceptor.class);
                    client.register(EncodingFilter.class);
                }
            }
        }

        restClient.setSSL(isSSL);
        restClient.setClient(client);

        return restClient;
    }

    /**
     * Get the rest base url
     *
     * @param baseURL
     * @return the base url with the rest path appended
     */
    public static String getRestBaseURL(String baseURL) {
        // Plain concatenation: "base" becomes "base/rest/v1", and a base ending in a slash gives a
        // double slash.
        return baseURL + "/rest/v1";
    }

    /**
     * get rest response
     *
     * @param restClient - RestClient {@link RestClient}
     * @param command    {@link BaseCommand}
     * @param optionMap
     * @return the server response
     * @throws CliException
     */
    public static Response getRestResponse(RestClient restClient, BaseCommand command, Map<String, String> optionMap) throws CliException {
        Invocation.Builder builder = null;
        Response response = null;
        String methodName = null;


        String targetURL = CliHelper.getRestTargetUrl(restClient, command, optionMap);
        Entity entity = CliHelper.getEntity(restClient, command, optionMap);
        builder = CliHelper.getRequestBuilder(restClient, targetURL, command, optionMap);
        updateCommandSpecificOption(command, builder);

        methodName = command.getHttpMethod();

        CliLogger.getInstance().logInfo(command.getName() + " : Http method - " + methodName);

        try {
            response = getRestResponse(builder, methodName, entity);

        } catch (Exception ex) {

            // The server named in the error comes from the table's "url" when present. Otherwise,
            // for a ProcessingException, the text two characters past the first colon is used, so
            // "Failed: myhost" gives "myhost". The length check makes sure at least one character
            // remains.
            String serverName = optionMap.get("url");
            if (serverName == null && ex instanceof ProcessingException) {
                String message = ex.getMessage();
                int endPos = message.indexOf(":");
                if (endPos > -1 && message.length() > (endPos + 2)) {
                    serverName = message.substring(endPos + 2);
                }

            }

            String cause = "";
            Throwable nestedException = ex.getCause();
            // Connection-refused and unknown-host causes leave the detail blank. Any other failure
            // adds its message.
            if (nestedException instanceof ConnectException || nestedException instanceof UnknownHostException) {
                cause = "";
            } else {
                cause = ex.getMessage();
            }

            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_CONNECT", new String[]{serverName}, cause);
            CliLogger.getInstance().logException(cliException.getErrorMessage(), ex);
            throw cliException;
        }

        return response;
    }

    /**
     * Get the basic response based on the http method name
     *
     * @param builder
     * @param methodName
     * @param entity
     * @return the response, or null for an unknown method
     */
    private static Response getRestResponse(Invocation.Builder builder, String methodName, Entity<?> entity) {
        Response response = null;
        // Names must match exactly, such as "Get". An unknown name returns null. A null name makes
        // the switch throw, and the caller reports that as a connection failure.
        switch (methodName) {
            case "Get":
                response = builder.get();
                break;
            case "Post":
                response = builder.post(entity);
                break;
            case "Patch":
                // Patch is sent as a POST with a null entity.
                response = builder.post(null);
                break;
            case "Put":
                response = builder.put(entity);
                break;
            case "Delete":
                response = builder.delete();
                break;
            case "Head":
                response = builder.head();
                break;
        }
        return response;
    }

    /**
     * Only ListFiles and ListLocks get an explicit JSON Accept. Other commands keep what CliHelper
     * set.
     */
    private static void updateCommandSpecificOption(BaseCommand command, Invocation.Builder builder) {
        if (command instanceof ListFiles || command instanceof ListLocks) {
            builder.accept(MediaType.APPLICATION_JSON_TYPE);
        }
    }


    /**
     * Create SSL client for the given configuration
     *
     * @param sslConfiguration
     * @return the SSL client
     * @throws CliException
     */
    private static Client createSSLClient(SSLConfiguration sslConfiguration) throws CliException {

        boolean isSSLHandshakeMsg = sslConfiguration.isSslHandshakeMsg();
        // These are JVM-wide system properties, so they stay in effect for every later connection
        // in the process.
        System.setProperty("https.protocols", "TLSv1.1,TLSv1.2,SSLv3,TLSv1");

        if (isSSLHandshakeMsg) {
            System.setProperty("javax.net.debug", "ssl");
        }

        // Without a verifier of its own the client checks the host name against the certificate.
        SSLConfiguration.NullHostnameVerifier hostnameVerifier = sslConfiguration.isHostNameVerify() ? null : new SSLConfiguration.NullHostnameVerifier();

        try {

            TrustManager[] trustManagers = SSLUtils.getTrustManagers(sslConfiguration);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source make the provider use its defaults.
            sslContext.init(null, trustManagers, null);

            return ClientBuilder.newBuilder().sslContext(sslContext).hostnameVerifier(hostnameVerifier).build();

        } catch (Exception e) {
            // A CliException from SSLUtils passes through unchanged so its own message survives.
            // Any other exception becomes EXCEPTION_FAILED_TO_CREATE_SSL_CLIENT.
            if (e instanceof CliException) {
                throw (CliException) e;
            }
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_CREATE_SSL_CLIENT", e.getMessage());
            CliLogger.getInstance().logException(cliException.getErrorMessage(), e);
            throw cliException;
        }
    }

}
