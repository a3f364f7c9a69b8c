/*
 * Groups the TLS settings for a connection: key store path and password, a certificate file path,
 * whether host names are verified and whether handshake messages are shown. The constructor fills
 * every field with a default, so a new instance can be used without calling any setter. Host name
 * verification starts on and handshake messages start off.
 */
package oracle.essbase.restcli.pojo;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import oracle.essbase.restcli.utils.CliUtils;

public class SSLConfiguration {
  private String keyStoreFile;
  private String keyStorePassword;
  private String certificateFile;
  private boolean isHostNameVerify;
  private boolean sslHandshakeMsg;
  
  public SSLConfiguration() {
    keyStorePassword = "<KEYSTORE_PASSWORD>";
    certificateFile = "./cert_esscs.crt";
    isHostNameVerify=true;
    sslHandshakeMsg = false;
    // The key store path is resolved through CliUtils.getEssCliFile and stored as an absolute
    // path. If that lookup throws CliException, the bare name ".cli_cert" is kept instead, and as
    // a relative path it resolves against the process working directory.
    try {
      keyStoreFile = CliUtils.getEssCliFile(".cli_cert").getAbsolutePath();
    } catch (CliException e) {
      keyStoreFile = ".cli_cert";
    }
     
  }
  
  public String getKeyStoreFile() {
    return keyStoreFile;
  }
  public void setKeyStoreFile(String keyStoreFile) {
    this.keyStoreFile = keyStoreFile;
  }
  public String getKeyStorePassword() {
    return keyStorePassword;
  }
  public void setKeyStorePassword(String keyStorePassword) {
    this.keyStorePassword = keyStorePassword;
  }
  public String getCertificateFile() {
    return certificateFile;
  }
  public void setCertificateFile(String certificateFile) {
    this.certificateFile = certificateFile;
  }
  public boolean isHostNameVerify() {
    return isHostNameVerify;
  }
  public void setHostNameVerify(boolean isHostNameVerify) {
    this.isHostNameVerify = isHostNameVerify;
  }

  public boolean isSslHandshakeMsg() {
    return sslHandshakeMsg;
  }

  public void setSslHandshakeMsg(boolean sslHandshakeMsg) {
    this.sslHandshakeMsg = sslHandshakeMsg;
  }

  // Accepts every host name; used when host name verification is turned off
  public static class NullHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
      return true;
    }
  }
  
}
