/*
 * Serializable record of a CLI session's settings: user name, both session cookie values, server
 * URL, an sid string, and the SSL options. Every String field starts as "" and both booleans start
 * false, so a default-constructed instance returns empty strings from its getters rather than
 * nulls. The full constructor copies each argument as given, so a null argument is stored as null.
 * sid is not a constructor parameter and stays "" until setSid is called.
 */
package oracle.essbase.restcli.pojo;

import java.io.Serializable;

public class UserOptions implements Serializable {
  /**
   * Fixed explicitly so the serialized form keeps one identity. Changing this number makes
   * previously written instances fail to deserialize with InvalidClassException.
   */
  private static final long serialVersionUID = 1001L;
  String username = "";
  String jsessionId = "";
  String _wl_authcookie_jsessionId = "";
  String urlName = "";
  String sid = ""; 
  boolean isSSL = false;
  String trustStoreFile = "";
  String trustStorePassword = "";
  String certificateFile = "";
  boolean ignoreHostName = false;
  boolean sslHandshakeMsg = false;

  public UserOptions() {
    
  }

  public UserOptions(String username,  String jsessionId,
      String _wl_authcookie_jsessionId, String url,
      boolean isSSL,
      String trustStoreFile,String trustStorePassword,
      String certificateFile,
      boolean ignoreHostName,
      boolean sslHandshakeMsg) {
    this.username = username;
    this.jsessionId = jsessionId;
    this._wl_authcookie_jsessionId = _wl_authcookie_jsessionId;
    // The url parameter is kept in urlName and read back only through getUrlName and setUrlName.
    this.urlName = url;
    this.isSSL = isSSL;
    this.trustStoreFile = trustStoreFile;
    this.trustStorePassword = trustStorePassword;
    this.certificateFile = certificateFile;
    this.ignoreHostName = ignoreHostName;
    this.sslHandshakeMsg =sslHandshakeMsg;
	   }
	  
  public String getUsername() {
    return username;
  }
  public void setUsername(String username) {
    this.username = username;
  }
  public String getJsessionId() {
    return jsessionId;
  }
  public void setJsessionId(String jsessionId) {
    this.jsessionId = jsessionId;
  }
  public String get_wl_authcookie_jsessionId() {
    return _wl_authcookie_jsessionId;
  }
  public void set_wl_authcookie_jsessionId(String _wl_authcookie_jsessionId) {
    this._wl_authcookie_jsessionId = _wl_authcookie_jsessionId;
  }
  public String getUrlName() {
    return urlName;
  }
  public void setUrlName(String urlName) {
    this.urlName = urlName;
  }
  public String getSid() {
    return sid;
  }
  public void setSid(String sid) {
    this.sid = sid;
  }
  
  public void setIsSSL(boolean isSSL) {
    this.isSSL = isSSL;
  }
  /**
   * Named getIsSSL and setIsSSL rather than isSSL, so JavaBeans introspection reports the property
   * as "isSSL"; getIgnoreHostName likewise yields the property "ignoreHostName".
   */
  public boolean getIsSSL() {
    return this.isSSL;
  }
  
  public void setTrustStoreFile(String trustStoreFile) {
    this.trustStoreFile = trustStoreFile;
  }
  public String getTrustStoreFile() {
    return this.trustStoreFile;
  }
  
  public void setTrustStorePassword(String trustStorePassword) {
    this.trustStorePassword = trustStorePassword;
  }
  
  public String getTrustStorePassword() {
    return this.trustStorePassword;
  }
  
  public void setCertificateFile(String certificateFile) {
    this.certificateFile = certificateFile;
  }
  
  public String getCertificateFile() {
    return this.certificateFile;
  }
  
  public void setIgnoreHostName(boolean ignoreHostName) {
    this.ignoreHostName = ignoreHostName;
  }
  
  public boolean getIgnoreHostName() {
    return this.ignoreHostName;
  }

  public void setSslHandshakeMsg(boolean sslHandshakeMsg) {
    this.sslHandshakeMsg = sslHandshakeMsg;
  }

  public boolean isSslHandshakeMsg() {
    return this.sslHandshakeMsg;
  }
}
