/*
 * Checks login and later commands over https against a RestServer started with a PKCS12 key store
 * from the test resources. The tests cover the prompt that asks on login whether to trust the
 * server certificate, which they reset by deleting .esscs/.cli_cert under the temporary home; the
 * ssl command that moves trust to a trust store or a certificate file; and host-name checking with
 * -ignorehostname. Helpers build trust stores and PEM files from the server's own certificate so
 * each trust source can be made to accept or reject the server. Each test logs in first, because
 * an earlier test may have left other trust settings behind.
 */
package oracle.essbase.restcli;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** login over https, with the trust prompt, and the ssl command. */
public class HttpsTest extends CliTestSupport {

    /**
     * Path of the server key store, read again by certificate() to take the server certificate
     * out.
     */
    private static Path keyStore;

    @BeforeClass
    public static void start() throws Exception {
        // Loading it from the classpath gives a path that works wherever the tests are built.
        keyStore = Paths.get(HttpsTest.class.getResource("/standin.p12").toURI());
        startServer(keyStore.toString(), "changeit");
        write("applications/Sample/Basic/.status", "started\n");
    }

    /**
     * Supplies the answer to the trust prompt through System.in before login reads it; an empty
     * answer is used where no prompt is expected.
     */
    private static String loginAnswering(String answer) throws Exception {
        System.setIn(new ByteArrayInputStream(answer.getBytes()));
        return login();
    }

    @Test
    public void loginAsksToTrustTheCertificateOnce() throws Exception {
        // Removing the stored certificate makes the next login ask again, whatever an earlier test
        // did.
        java.nio.file.Files.deleteIfExists(home.resolve(".esscs/.cli_cert"));
        // Answering N refuses trust, so this login must fail.
        System.setIn(new ByteArrayInputStream("N\n".getBytes()));
        assertThat(fails("login", "-url", url, "-user", "admin", "-password", "welcome1"),
            containsString("The certificate of the server is not trusted."));

        String out = loginAnswering("Y\n");
        assertThat(out, containsString("Do you trust this certificate (Y/N)?"));
        assertThat(out, containsString("User admin is logged in"));
        assertThat(run("listapp"), containsString("Sample"));
        // A second login with no input prints no prompt, since the certificate accepted with Y is
        // remembered.
        assertThat(loginAnswering(""), not(containsString("Do you trust")));
    }

    @Test
    public void sslSetsTheTrustStoreOfLaterCommands() throws Exception {
        loginAnswering("Y\n");
        // Both stores use the same password; one holds the server certificate and the other is
        // empty.
        Path trusting = trustStore("trusting.p12", true);
        Path empty = trustStore("empty.p12", false);

        assertThat(run("ssl", "-truststorefile", empty.toString(), "-truststorepassword", "storepw"),
            containsString("SSL settings saved: trust store file \"" + empty + "\""));
        // With only the empty store set, listapp cannot verify the server and fails, so ssl
        // settings apply to commands after login and not only to login.
        assertThat(fails("listapp"), containsString("Failed to connect"));
        run("ssl", "-truststorefile", trusting.toString(), "-truststorepassword", "storepw");
        assertThat(run("listapp"), containsString("Sample"));

        Path certificate = home.resolve("standin.crt");
        // The certificate is written DER-encoded, as binary, into a .crt file.
        try (OutputStream out = new FileOutputStream(certificate.toFile())) {
            out.write(certificate().getEncoded());
        }
        assertThat(run("ssl", "-certificatefile", certificate.toString()),
            containsString("certificate file \"" + certificate + "\""));
        // A trust store and a certificate file together are refused.
        assertThat(fails("ssl", "-truststorefile", trusting.toString(), "-truststorepassword", "storepw",
            "-certificatefile", certificate.toString()), containsString("not both"));
        assertThat(fails("ssl"), containsString("Give a trust store file or a certificate file."));
        assertThat(fails("ssl", "-certificatefile", home.resolve("none.crt").toString()),
            containsString("The file " + home.resolve("none.crt") + " does not exist."));
    }

    @Test
    public void certificateFileIsTrustedWithoutTheKeyStore() throws Exception {
        loginAnswering("Y\n");
        // Removing the accepted-certificate record leaves the PEM file given to ssl as the only
        // trust source.
        java.nio.file.Files.delete(home.resolve(".esscs/.cli_cert"));
        Path pem = home.resolve("standin.pem");
        writePem(pem, certificate());
        run("ssl", "-certificatefile", pem.toString());
        assertThat(run("listapp"), containsString("Sample"));

        // The first accepted issuer of the JVM's default trust manager is written over the PEM;
        // the next listapp must then fail, so the file is read again when used.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        writePem(pem, ((X509TrustManager) factory.getTrustManagers()[0]).getAcceptedIssuers()[0]);
        assertThat(fails("listapp"), containsString("Failed to connect"));
    }

    @Test
    public void hostNameOfTheCertificateIsCheckedUnlessIgnored() throws Exception {
        loginAnswering("Y\n");
        // Same server reached by address instead of name: the host-name check refuses it until
        // -ignorehostname is given.
        String byAddress = url.replace("localhost", "127.0.0.1");
        assertThat(fails("login", "-url", byAddress, "-user", "admin", "-password", "welcome1"),
            containsString("Failed to connect"));
        run("login", "-url", byAddress, "-user", "admin", "-password", "welcome1", "-ignorehostname");
        assertThat(run("listapp"), containsString("Sample"));

        Path trusting = trustStore("trusting.p12", true);
        // Setting the trust store again without -ignorehostname brings the check back, so each ssl
        // call replaces the host-name setting too.
        run("ssl", "-truststorefile", trusting.toString(), "-truststorepassword", "storepw");
        assertThat(fails("listapp"), containsString("Failed to connect"));
        run("ssl", "-truststorefile", trusting.toString(), "-truststorepassword", "storepw", "-ignorehostname");
        assertThat(run("listapp"), containsString("Sample"));
    }

    private static void writePem(Path file, Certificate certificate) throws Exception {
        // The MIME encoder breaks the base64 text into 64-character lines ending in \n, the line
        // layout of a PEM block.
        String base64 = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded());
        java.nio.file.Files.write(file,
            ("-----BEGIN CERTIFICATE-----\n" + base64 + "\n-----END CERTIFICATE-----\n").getBytes());
    }

    private static Certificate certificate() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            store.load(in, "changeit".toCharArray());
        }
        return store.getCertificate("standin");
    }

    /**
     * load(null, null) makes an empty PKCS12 store, which gets the server certificate only when
     * asked and is saved under home.
     */
    private static Path trustStore(String name, boolean withCertificate) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        if (withCertificate) {
            store.setCertificateEntry("standin", certificate());
        }
        Path file = home.resolve(name);
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            store.store(out, "storepw".toCharArray());
        }
        return file;
    }
}
