/*
 * Validates the SSL settings before anything is sent. The user must give either a trust store file
 * or a certificate file, but not both and not neither, and the chosen file must exist locally.
 * When a trust store is chosen without its password, the password is read at the prompt and
 * written back into the parameter map. Both failure cases are logged and then thrown as
 * CliException, and the success handler does nothing.
 */
package oracle.essbase.restcli.commands;

import java.io.File;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * Command class for ssl configuration
 *
 */
public class ConfigureSSL extends BaseCommand {

	public ConfigureSSL() {
		super("ssl", CliConstants.COMMAND_SSL_DESC, "");

		addArgsGroup(new String[] { "trustStoreFile", "trustStorePassword" });
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.getOptionalOption(CliOptions.TRUST_STORE_FILE));
		addOption(CliOptions.getOptionalOption(CliOptions.TRUST_STORE_PASSWORD));
		addOption(CliOptions.getOptionalOption(CliOptions.CERTIFICATE_FILE));
		addOption(CliOptions.SSL_IGNORE_HOSTNAME);
		addOption(CliOptions.SSL_DEBUG);

	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		// Only the presence of a key decides the branch, so a key given with an empty value still
		// counts as supplied.
		boolean containsTrustStoreFile = parametersMap.containsKey("trustStoreFile");
		boolean containsCertificateFile = parametersMap.containsKey("certificateFile");

		if(containsTrustStoreFile) {
			// Giving both files is rejected before either file is checked on disk.
			if(containsCertificateFile) {
				CliException cliException = CliUtils.getCliException(0,
						"EXCEPTION_BOTH_TRUST_CERTIFICATE_SPECIFIED");
				CliLogger.getInstance().logException(cliException.getErrorMessage());
				throw cliException;
			}

			String trustStoreFilePath = parametersMap.get("trustStoreFile");
			checkFileExistence(trustStoreFilePath);
			// A password given on the command line is kept as it is; otherwise the prompted value
			// is stored under the same key, so later steps always find trustStorePassword set.
			if(!parametersMap.containsKey("trustStorePassword")) {
				String passwd = CliUtils.readPasswordFromUser();
				parametersMap.put("trustStorePassword", passwd);
			}

		}else if(containsCertificateFile) {
			String certificateFilePath = parametersMap.get("certificateFile");
			checkFileExistence(certificateFilePath);

		} else {
			// This is reached only when neither file was given, so the method either throws or
			// returns true.
			CliException cliException = CliUtils.getCliException(0,
					"EXCEPTION_NO_TRUST_CERTIFICATE_SPECIFIED");
			CliLogger.getInstance().logException(cliException.getErrorMessage());
			throw cliException;
		}

		 return true;
	}

	/**
	 * Only File.exists is tested, so a directory path also passes; the error names the absolute
	 * path, so "certs/ca.jks" is shown resolved against the working directory.
	 */
	private void checkFileExistence(String filePath) throws CliException {
		File file = new File(filePath);
		if(file.exists()) {
			return;
		} else {
			CliException cliException = CliUtils.getCliException(0,
		    		"EXCEPTION_FILE_DOESNOT_EXIST", new String[] {file.getAbsolutePath()});
		    CliLogger.getInstance().logException(cliException.getErrorMessage());
		    throw cliException;
		}
	}

	@Override
	public void addExampleSyntaxes() {
	}


	@Override
	public void handleSuccessResponse(Response response, String entityContent) throws CliException {
	}

}
