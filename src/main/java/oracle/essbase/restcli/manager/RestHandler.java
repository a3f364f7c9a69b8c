/*
 * Sends a command's REST request and applies the session effects of its response before the
 * command processes it. handleRestCommand builds a client, stopping with a login prompt if none is
 * available, then passes any non-null response to processRestResponse. That method branches on the
 * command name: a successful login copies session cookies to the client and persists user options,
 * while a failed login or any logout clears those options and drops the client. An unauthorized
 * reply to any other command, or to logout, raises a session-expired error after the options are
 * cleared. The restClient field carries the client between these steps.
 */
package oracle.essbase.restcli.manager;

import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.Response;

import oracle.essbase.restcli.commands.BaseCommand;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.RestClient;
import oracle.essbase.restcli.pojo.SSLConfiguration;
import oracle.essbase.restcli.pojo.UserOptions;
import oracle.essbase.restcli.utils.CliHelper;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.MyGzipOutputStream;
import oracle.essbase.restcli.utils.RestUtils;

//@formatter:off
/**
 * This class takes the responsibility of getting the Response object , either OK or Error
 * and calling Command clients processResponse().
 *
 */
//@formatter:off
public class RestHandler
{
    /**
     * Replaced on each handleRestCommand call and set to null after a failed login or a logout;
     * setCookieInfo and updateUserOptions read it, so they must run after initializeRestClient.
     */
    private RestClient restClient;

    public RestHandler()
    {
    }
    /**
     * @param cmdObject
     *        Command object.
     * @param parametersMap
     *        Command parameters.
     */
    public void handleRestCommand(final BaseCommand cmdObject, final Map<String, String> parametersMap)
                    throws CliException
    {
        if(!initializeRestClient(cmdObject,parametersMap))
        {
            System.out.println("Please Login");
            return;
        }
        final Response response =
                        RestUtils.getRestResponse(restClient, cmdObject, parametersMap);
        // A null response gets no processing and no message from this method.
        if(response != null)
        {
            processRestResponse(cmdObject, response);
        }
        
    }

    /**
     * @param cmdObject
     *        Command object.
     * @param parametersMap
     *        Command parameters.
     * @return true if a client is available
     */
    private boolean initializeRestClient(final BaseCommand cmdObject,final Map<String, String> parametersMap) throws CliException
    {
        // Only a command named login asks RestUtils for a login client; every other command passes
        // false.
        boolean isLoginCmd = cmdObject.getName().equalsIgnoreCase("login");
        restClient = RestUtils.getRestClient(cmdObject,isLoginCmd,parametersMap);

        // A wrapper without an underlying client means no session could be set up, which
        // handleRestCommand reports as a login prompt.
        if(restClient.getClient() != null)
        {
            return true;
        }
        return false;
    }
    
    
    private void processRestResponse(final BaseCommand cmdObject,final Response response) throws CliException
    {
        // Only status 200 counts as success; any other status, including other 2xx codes, is
        // treated as a failure here.
        final boolean isResponseSuccess =
            response.getStatus() == Response.Status.OK.getStatusCode();
        final String cmdName = cmdObject.getName();
        CliLogger.getInstance().logInfo("DeflateTime: " + MyGzipOutputStream.time);
        CliLogger.getInstance().logInfo(cmdName + " : Response status - "
                                        + response.getStatus());

        switch(cmdName)
        {
            case "login" :
                // A failed login has no break, so control falls into the logout case.
                if(isResponseSuccess)
                {
                    // Cookies are copied onto the client first so that the persisted user options
                    // include the new session ids.
                    setCookieInfo(response);
                    updateUserOptions();
                    break;
                }
            case "logout" :
                resetUserOptions();
                restClient = null;
                // A failed login breaks here because the name is login, and a successful logout
                // also breaks; a failed logout continues to default with restClient already null,
                // so no credentials are deleted but a 401 still throws.
                if(isResponseSuccess || cmdName.equals("login"))
                {
                    break;
                }
                // if logout failed with authentication error , show authentication message,i.e; not break the control , fallthrough intentional
            default:
                // Unauthorized is the only failure status handled here; every other error status
                // goes on to the command's processResponse.
                if(!isResponseSuccess && Response.Status.fromStatusCode(response.getStatus()) == Response.Status.UNAUTHORIZED)
                {
                    //Unauthorized error => session has expired.
                    resetUserOptions();
                    if(restClient != null)
                    {
                        //Remove the stored credentials for this connection.
                        String baseurl = restClient.getBaseURL();
                        if(baseurl != null)
                        {
                            // Stored credentials are keyed by the base URL cut at /rest/v1,
                            // together with the user name.
                            baseurl=baseurl.substring(0,baseurl.indexOf("/rest/v1"));
                            CliUtils.deleteCredentials(baseurl,restClient.getUserName());
                        }
                    }

                    CliException cliException = CliUtils.getCliException(0, "EXCEPTION_SESSION_EXPIRED");
                    CliLogger.getInstance().logException(cliException.getErrorMessage());
                    throw cliException;
                }
                break;
        }
        // Runs on every path that did not throw, whether or not the request succeeded, so the
        // command sees failed responses too.
        cmdObject.processResponse(response);
    }

    
    /**
     * @param response
     *        Login response carrying the session cookies.
     */
    private void setCookieInfo(final Response response)
    {
        if(response.getCookies() != null)
        {
            
            for (Cookie cookie:response.getCookies().values())
            {
                // Names are matched ignoring case and all other cookies are skipped; if a cookie
                // is absent, the client keeps whatever id it already held.
                if (cookie.getName().equalsIgnoreCase("JSESSIONID")) {
                    restClient.setJsessionId(cookie.getValue());
                }
                if (cookie.getName().equalsIgnoreCase("_WL_AUTHCOOKIE_JSESSIONID")) {
                    restClient.setWlAuthCookieJsessionId(cookie.getValue());
                }
            }
        }
    }


    private void updateUserOptions() throws CliException
    {
        SSLConfiguration sslConfig = restClient.getSslConfiguration();
        String  trustStore         = sslConfig.getKeyStoreFile();
        String  trustStorePassword = sslConfig.getKeyStorePassword();
        String  cert               = sslConfig.getCertificateFile();
        
        // Persists the user name, both session ids, the base URL, the SSL flag and the truststore
        // and certificate details; the flag after cert is the negation of isHostNameVerify.
        CliHelper.persistUserOptions(new UserOptions(restClient
                        .getUserName(), restClient.getJsessionId(), restClient
                        .getWlAuthCookieJsessionId(), restClient.getBaseURL(), restClient.isSSL(),
                        trustStore, trustStorePassword, cert, !sslConfig.isHostNameVerify(), sslConfig.isSslHandshakeMsg()));
    }
    
    private void resetUserOptions() throws CliException
    {
        // Used alike for a failed login, a logout and an expired session.
        CliHelper.removeUserOptions();
    }

    //@formatter:off
}
