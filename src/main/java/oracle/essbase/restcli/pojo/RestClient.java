/*
 * Holds the per-connection state for REST calls: the JAX-RS Client, the base URL built from the
 * user's "url" option, the user name, the two session cookie values and the SSL settings. Both
 * constructors create a fresh SSLConfiguration with its defaults. The client and cookie fields
 * start null and are filled later through setters; isSSL starts false.
 */
package oracle.essbase.restcli.pojo;

import java.util.Map;

import javax.ws.rs.client.Client;

import oracle.essbase.restcli.utils.RestUtils;

public class RestClient {
  private Client client;
  private String baseURL;
  private String jsessionId; // JSessionID session cookie
  private String wlAuthCookieJsessionId; // _wl_authcookie_JSESSIONID session cookie
  private String userName;
  private boolean isSSL = false;
  private SSLConfiguration sslConfiguration;
  
  public RestClient() {
    sslConfiguration = new SSLConfiguration();
  }
  
  /**
   * Reads only the "url" and "username" entries and ignores any others. If "url" is absent,
   * Map.get returns null and that null is what RestUtils.getRestBaseURL receives.
   */
  public RestClient(Map<String,String> userOptions) {
    this.baseURL = RestUtils.getRestBaseURL(userOptions.get("url"));
    this.userName = userOptions.get("username");
    sslConfiguration = new SSLConfiguration();

  }

  public Client getClient() {
    return client;
  }

  public void setClient(Client client) {
    this.client = client;
  }

  public String getBaseURL() {
    return baseURL;
  }

  public void setBaseURL(String baseURL) {
    this.baseURL = baseURL;
  }

  public String getJsessionId() {
    return jsessionId;
  }

  public void setJsessionId(String jsessionId) {
    this.jsessionId = jsessionId;
  }

  public String getWlAuthCookieJsessionId() {
    return wlAuthCookieJsessionId;
  }

  public void setWlAuthCookieJsessionId(String wlAuthCookieJsessionId) {
    this.wlAuthCookieJsessionId = wlAuthCookieJsessionId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public boolean isSSL() {
    return isSSL;
  }

  public void setSSL(boolean isSSL) {
    this.isSSL = isSSL;
  }

  public SSLConfiguration getSslConfiguration() {
    return sslConfiguration;
  }

  public void setSslConfiguration(SSLConfiguration sslConfiguration) {
    this.sslConfiguration = sslConfiguration;
  }
}
