/*
 * Fetches a server's TLS certificate chain, adds any certificates not yet held to the CLI key
 * store file, and builds trust managers from that key store. downloadCertificates resolves host
 * and port from the URL. It collects certificates over a raw socket and then over an HTTPS
 * connection, both through a context that accepts any chain. It then tests trust by handshaking
 * first with the key store plus certificate file and then with the JVM default trust store. The
 * user is asked about each new certificate only when both handshakes fail, and the key store file
 * is rewritten only when at least one certificate was added.
 */
package oracle.essbase.restcli.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.SSLConfiguration;

public class SSLUtils {

    /**
     * this method is used to download certifcates from the server url.
     * After that store/add into .jks files
     *
     * @param url
     * @throws CliException
     */
    public static void downloadCertificates(String url, SSLConfiguration sslConfiguration) throws CliException {

        try {
            URL oracleEssbaseURL = new URL(url);
            String essbaseHost = oracleEssbaseURL.getHost();
            int essbasePort = oracleEssbaseURL.getPort() == -1 ? oracleEssbaseURL.getDefaultPort() : oracleEssbaseURL.getPort();

            // Certificates are fetched before the trust check, so a refused connection ends the
            // call here with a CliException.
            List<Certificate> serverCertificates = getServerCertificates(oracleEssbaseURL, essbaseHost, essbasePort);
            // Trust is decided once for the whole chain, so either every new certificate is
            // prompted for or none is.
            boolean trusted = serverCertificateAlreadyTrusted(essbaseHost, essbasePort, sslConfiguration);
            KeyStore keyStore = getCliKeyStore(sslConfiguration);
            int count = 0;
            Scanner in = new Scanner(System.in);
            for (Certificate certificate : serverCertificates) {

                // getCertificateAlias returns null when no entry holds an equal certificate, so
                // certificates already stored are skipped and never prompted for.
                String certAlias = keyStore.getCertificateAlias(certificate);
                if (certAlias == null || certAlias.trim().length() == 0) {
                    if (isSelfSignedCertificate(certificate)) {
                        CliLogger.getInstance().logDebug("Self signed certificate used");
                    }
                    if (!trusted) {
                        // A refusal throws out of the loop before saveKeyStore runs, so
                        // certificates accepted earlier in the same chain are not written either.
                        trustCertificateFromUser(in, certificate);
                    }
                    keyStore.setCertificateEntry(url + "_" + (count++), certificate);
                }
            }
            if (count > 0) {
                in.close();
                saveKeyStore(keyStore, sslConfiguration);
            }
        } catch (CliException e) {
            // Rethrown as is so messages from the helpers, including a user refusal, are not
            // rewrapped by the Throwable handler below.
            throw e;
        } catch (KeyStoreException e) {
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_ADD_CERTIFICATE_ENTRY");
            CliLogger.getInstance().logException(cliException.getErrorMessage());
            throw cliException;
        } catch (Throwable e) {
            // Also covers a malformed URL and a NoSuchElementException when standard input ends
            // before an answer is read.
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_DOWNLOAD_CERTIFICATE", e.getMessage());
            CliLogger.getInstance().logException(cliException.getErrorMessage(), e);
            throw cliException;
        }

    }

    /**
     * Builds trust managers from the CLI key store plus the configured certificate file. A null
     * configuration leaves ks null, and TrustManagerFactory.init(null) then uses the JVM default
     * trust store. Any failure yields an empty array.
     */
    public static TrustManager[] getTrustManagers(SSLConfiguration sslConfiguration) {
        TrustManagerFactory tmf = null;
        try {
            tmf = TrustManagerFactory.
                    getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore ks = null;
            if (null!=sslConfiguration) {
                ks = getCliKeyStore(sslConfiguration);
                // Certificate file entries are added only to the in-memory store and are not saved
                // by this path.
                addCertificateFileEntries(ks, sslConfiguration.getCertificateFile());
            }
            tmf.init(ks);
            return tmf.getTrustManagers();
        } catch (Exception e) {

        }
        return new TrustManager[]{};
    }

    /**
     * Adds the certificates of the configured certificate file (PEM or DER) to the in-memory key
     * store, so that they are trusted too; the key store file is not changed. A missing file adds
     * nothing.
     */
    private static void addCertificateFileEntries(KeyStore ks, String certificateFile) throws Exception {
        if (certificateFile == null || !new File(certificateFile).isFile()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(certificateFile)) {
            int count = 0;
            // generateCertificates reads every certificate in the stream, so a bundle of three
            // gives aliases file_0, file_1 and file_2.
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
                ks.setCertificateEntry(certificateFile + "_" + (count++), certificate);
            }
        }
    }

    /**
     * Merges both fetch paths, keeping the socket chain first. Certificate.equals compares encoded
     * forms, so a certificate seen on both paths is listed once. When the socket path returns an
     * empty array, the connection result alone is used.
     */
    private static List<Certificate> getServerCertificates(URL url, String essbaseHost, int essbasePort) throws CliException {

        List<Certificate> serverCertificates = new ArrayList<Certificate>();
        Certificate[] certificatesUsingSocket = getServerCertificatesUsingSocket(essbaseHost, essbasePort);
        Certificate[] certificatesUsingConnection = getServerCertificatesUsingConnection(url);
        for (Certificate certificate : certificatesUsingSocket) {
            serverCertificates.add(certificate);
        }
        for (Certificate certificate : certificatesUsingConnection) {

            if (!serverCertificates.contains(certificate)) {
                serverCertificates.add(certificate);
            }
        }
        return serverCertificates;
    }


    private static boolean serverCertificateAlreadyTrusted(String essbaseHost, int essbasePort, SSLConfiguration sslConfiguration) throws CliException {
        // The second handshake, against the default trust store, runs only if the CLI key store
        // does not already trust the server.
        boolean trusted = isCertificateAlreadyTrusted(essbaseHost, essbasePort, sslConfiguration, true);
        if (!trusted) {
            trusted = isCertificateAlreadyTrusted(essbaseHost, essbasePort, sslConfiguration, false);
        }
        return trusted;
    }


    /**
     * Treated as self-signed only when subject equals issuer and the signature verifies with the
     * certificate's own public key. The cast assumes an X.509 certificate.
     */
    private static boolean isSelfSignedCertificate(Certificate certificate) {
        X509Certificate cert = (X509Certificate) certificate;
        if (cert.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
            try {
                cert.verify(certificate.getPublicKey());
            } catch (Exception e) {
                return false;
            }
            return true;
        }
        return false;
    }


    private static Certificate[] getServerCertificatesUsingConnection(URL url) throws CliException {
        try {
            SSLSocketFactory sf = getSSLSocketFactory();
            HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
            conn.setSSLSocketFactory(sf);
            // Accepting every host name, together with the accept-all socket factory, lets the
            // connection finish for any server so its chain can be read.
            conn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            conn.connect();
            // getServerCertificates needs an established connection, which is why connect is
            // called first. An http URL fails the HttpsURLConnection cast and ends up in the catch
            // below.
            return conn.getServerCertificates();
        } catch (Exception e) {
            if (e instanceof CliException) {
                throw (CliException) e;
            }
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_DOWNLOAD_CERTIFICATE", e.getMessage());
            CliLogger.getInstance().logException(cliException.getErrorMessage(), e);
            throw cliException;
        }
    }

    private static Certificate[] getServerCertificatesUsingSocket(String essbaseHost, int essbasePort) throws CliException {

        Certificate[] certificateArray;
        try {
            SSLSocketFactory factory = getSSLSocketFactory();
            SSLSocket socket = (SSLSocket) factory.createSocket(essbaseHost, essbasePort);
            // getSession runs the handshake. If the handshake fails, it returns an invalid session
            // instead of throwing, so isValid decides whether a chain exists.
            SSLSession session = socket.getSession();

            if (session.isValid()) {
                certificateArray = session.getPeerCertificates();

            } else {
                certificateArray = new Certificate[]{};
            }
            socket.close();
        } catch (IOException e) {
            CliLogger.getInstance().logException("Failed to download peer certificates using SSL session", e);
            // Only a refused or failed connect becomes an error. Other I/O failures yield an empty
            // array, leaving the HTTPS connection path to supply the chain.
            if (e instanceof ConnectException) {
                String url = "https://" + essbaseHost + ":" + essbasePort + "/essbase";
                throw CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_DOWNLOAD_CERTIFICATE",
                        CliUtils.getLocalizedMessage("EXCEPTION_FAILED_TO_CONNECT", new String[]{url}));
            }
            certificateArray = new Certificate[]{};
        }
        return certificateArray;
    }

    private static SSLSocketFactory getSSLSocketFactory() throws CliException {
        try {

            SSLContext sc = SSLContext.getInstance("TLS");
            // The trust manager accepts every server chain and records it as its accepted issuers.
            // No key managers or custom random are given, so defaults apply. The factory is used
            // only to read certificates.
            sc.init(null, new TrustManager[]{new X509TrustManager() {
                private X509Certificate accepted[];

                public void checkClientTrusted(X509Certificate certificates[], String authType)
                        throws CertificateException {
                }

                public void checkServerTrusted(X509Certificate certificates[], String authType)
                        throws CertificateException {
                    accepted = certificates;
                }

                public X509Certificate[] getAcceptedIssuers() {
                    return accepted;
                }
            }}, null);
            return sc.getSocketFactory();
        } catch (Exception e) {
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_INIT_SSL_CONTEXT", e.getMessage());
            CliLogger.getInstance().logException(cliException.getErrorMessage(), e);
            throw cliException;
        }
    }

    /**
     * A completed handshake means the given trust managers accept the server chain. Any exception,
     * whether from a rejected chain, a connection failure or an empty trust manager array, counts
     * as not trusted.
     */
    private static boolean isCertificateAlreadyTrusted(String essbaseHost, int essbasePort, SSLConfiguration sslConfiguration, boolean isKeyStore) {
        try {
            TrustManager[] trustManagers = null;
            if (isKeyStore) {
                trustManagers = getTrustManagers(sslConfiguration);
            } else {
                trustManagers = getTrustManagers(null);
            }
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustManagers, null);
            SSLSocket socket = (SSLSocket) sc.getSocketFactory().createSocket(essbaseHost, essbasePort);
            socket.startHandshake();
            socket.close();
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    private static KeyStore getCliKeyStore(SSLConfiguration sslConfiguration)
            throws CliException {
        try {
            // The default key store type comes from the JVM security settings.
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            File file = new File(sslConfiguration.getKeyStoreFile());
            // An absent or empty file gives a new empty store via load(null). Otherwise the
            // configured password must open it, and a wrong one fails as
            // EXCEPTION_FAILED_TO_GET_KEY_STORE.
            if (file.exists() && file.length() != 0) {
                FileInputStream in = new FileInputStream(file);
                ks.load(in, sslConfiguration.getKeyStorePassword().toCharArray());
                in.close();
            } else {
                ks.load(null);
            }
            return ks;
        } catch (FileNotFoundException e) {
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FILE_DOESNOT_EXIST", new String[]{sslConfiguration.getKeyStoreFile()}, e.getMessage());
            CliLogger.getInstance().logException(cliException.getErrorMessage(), e);
            throw cliException;
        } catch (Exception e) {
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_GET_KEY_STORE", e.getMessage());
            CliLogger.getInstance().logException(cliException.getErrorMessage(), e);
            throw cliException;
        }
    }

    private static void saveKeyStore(KeyStore ks, SSLConfiguration sslConfiguration) throws CliException {
        try {
            // Rewrites the whole file from the in-memory store, which holds the entries loaded
            // from it plus any new ones, protected by the configured password.
            FileOutputStream out = new FileOutputStream(sslConfiguration.getKeyStoreFile());
            ks.store(out, sslConfiguration.getKeyStorePassword().toCharArray());
            out.close();
        } catch (FileNotFoundException e) {
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FILE_DOESNOT_EXIST", new String[]{sslConfiguration.getKeyStoreFile()}, e.getMessage());
            CliLogger.getInstance().logException(cliException.getErrorMessage(), e);
            throw cliException;
        } catch (Exception e) {
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_FAILED_TO_SAVE_KEY_STORE", e.getMessage());
            CliLogger.getInstance().logException(cliException.getErrorMessage(), e);
            throw cliException;
        }
    }

    /**
     * Prints the certificate details and reads one line. Only "Y" in either case accepts; any
     * other answer throws EXCEPTION_CERTIFICATE_UNTRUSTED, which aborts downloadCertificates
     * before anything is saved.
     */
    private static void trustCertificateFromUser(Scanner in, Certificate certificate) throws CliException {
        X509Certificate cert = (X509Certificate) certificate;
        String response = "Y";
        CliUtils.printLocalizedMessage("EXCEPTION_CERTIFICATE_UNTRUSTED");
        System.out.println(cert.toString());
        CliUtils.printLocalizedMessage("CERTIFICATE_SUBJECT", new String[]{cert.getSubjectX500Principal().getName()});
        CliUtils.printLocalizedMessage("CERTIFICATE_ISSUER", new String[]{cert.getIssuerDN().getName()});
        CliUtils.printLocalizedMessage("CERTIFICATE_CHECK_TRUST");
        if (!in.nextLine().equalsIgnoreCase(response)) {
            CliException cliException = CliUtils.getCliException(0, "EXCEPTION_CERTIFICATE_UNTRUSTED");
            CliLogger.getInstance().logException(cliException.getErrorMessage());
            throw cliException;
        }
    }
}
