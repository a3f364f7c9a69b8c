/*
 * Checks which argument combinations are allowed for a data load before BaseJobs runs the job. In
 * streaming mode only a connection name is required, and the file and rules checks are skipped.
 * Otherwise extensions are checked, and a rules file must come with either a data file or a
 * username, but not both. With a username the password is filled in through
 * CliUtils.updatePasswordInParametersMap. A combination that is not allowed becomes a usage
 * CliException, so the method never returns false.
 */
package oracle.essbase.restcli.commands;

import java.util.Map;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * Command class for dataload
 *
 */
public class Dataload extends BaseJobs {

	public Dataload() {
		super("dataload", CliConstants.COMMAND_DATALOAD_DESC);

		addArgsGroup(new String[] { "username", "password" });
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.APPLICATION);
		addOption(CliOptions.DATABASE);
		addOption(CliOptions.getOptionalOption(CliOptions.FILE));
		addOption(CliOptions.getOptionalOption(CliOptions.RULES_FILE));
		addOption(CliOptions.getOptionalOption(CliOptions.USERNAME));
		addOption(CliOptions.getOptionalOption(CliOptions.PASSWORD));

		addOption(CliOptions.getOptionalOption(CliOptions.STREAM_TO_ESSBASE_CUBE));
		addOption(CliOptions.getOptionalOption(CliOptions.STREAM_CONNECTION_NAME_REFERENCE));
		addOption(CliOptions.getOptionalOption(CliOptions.STREAM_CONNECTION_QUERY));
		addOption(CliOptions.getOptionalOption(CliOptions.STREAM_CONNECTION_ROWS));

		addOption(CliOptions.ABORT_ON_ERROR);
	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		boolean retVal = true;
		boolean fileNameFound = false;

		// Streaming needs a named local connection; the query and row options are not checked
		// here.
		if (parametersMap.containsKey("stream")) {
			if (!parametersMap.containsKey("streamConnection")) {
				String usage = CliUtils.getLocalizedMessage("STREAM_BUILD_NO_CONNECTION");
				CliException cliException = CliUtils.getCliException(0,
						"EXCEPTION_INVALID_COMMAND_USAGE", usage);
				CliLogger.getInstance().logException(usage);
				throw cliException;
			}
		} else {
			if (parametersMap.containsKey("fileName")) {
				String fileName = parametersMap.get("fileName");
				// A file with an unsupported extension is rejected by the helper before the rules
				// checks run.
				CliUtils.isValidFileExtension(fileName, CliConstants.SUPPORTED_EXTENSIONS_FOR_DATALOAD_DIM_BUILD);
				fileNameFound = true;
			}
			if (parametersMap.containsKey("rulesFile")) {
				String rulesFileName = parametersMap.get("rulesFile");
				CliUtils.isValidFileExtension(rulesFileName, "rul");
				// With a rules file, a data file and a username together, retVal becomes false.
				// With a rules file and username only, the password is prompted or kept.
				if (parametersMap.containsKey("username")) {
					if (fileNameFound) {
						retVal = false;
					} else {
						CliUtils.updatePasswordInParametersMap(parametersMap);
					}
				} else {
					// A rules file with neither a data file nor a username is rejected.
					if (!fileNameFound) {
						retVal = false;
					}
				}
			}
		}

		// When neither fileName nor rulesFile is present, retVal stays true and the method returns
		// normally.
		if (!retVal) {
			String usage = CliUtils.getLocalizedMessage("DATALOAD_COMMAND_USAGE_MESSAGE");
			CliException cliException = CliUtils.getCliException(0,
					"EXCEPTION_INVALID_COMMAND_USAGE", usage);
			CliLogger.getInstance().logException(usage);
			throw cliException;
		} else {
			return true;
		}
	}

	@Override
	public void addExampleSyntaxes() {
		addExample("esscs dataload -application Sample -db Basic -file Calcdat.txt -abortonerror");
		addExample(
				"esscs  dataload -application Sample -db Basic -rule Basic.rul -file Calcdat.txt -abortonerror");
		addExample(
				"esscs dataload -application Sample -db Basic -rule Basic.rul -user TBC -password Password1 -abortonerror");
		addExample("esscs dataload -application Sample -db Basic -rule Basic.rul -stream -conn localConnectionName -query \"Select * from Table\"");
	}
}
