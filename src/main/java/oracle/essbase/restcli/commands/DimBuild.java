/*
 * Checks dimbuild arguments before BaseJobs runs the job. Streaming needs only a connection name
 * and returns at once. Otherwise the rules file must end in .rul, and there must be either a data
 * file or a username. A restructure option typed where the password should go is moved to
 * restructureOption, and the password is then prompted. Any restructure option left in the map is
 * finally normalized to column 2 of the BSO table.
 */
package oracle.essbase.restcli.commands;

import java.util.Map;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * Command class for dimbuild
 *
 */
public class DimBuild extends BaseJobs {

	public DimBuild() {
		super("dimbuild", CliConstants.COMMAND_DIM_BUILD_DESC);
		initialize();
	}

	private void initialize() {

		addArgsGroup(new String[] { "username", "password" });

		String allValuesBSO = CliUtils.getValidValuesOfOptionForHelp(CliConstants.RESTRUCTURE_OPTIONS_BSO);
		String allValuesASO = CliUtils.getValidValuesOfOptionForHelp(CliConstants.RESTRUCTURE_OPTIONS_ASO);
		String message = CliUtils.getMessage("HELP_RESTRUCTURE_OPTIONS", new String[] { allValuesBSO, allValuesASO });
		setHelpFooter("\n" + message);

	}

	@Override
	public void addOptions() {
		addOption(CliOptions.APPLICATION);
		addOption(CliOptions.DATABASE);
		addOption(CliOptions.RULES_FILE);
		addOption(CliOptions.getOptionalOption(CliOptions.FILE));
		addOption(CliOptions.getOptionalOption(CliOptions.USERNAME));
		addOption(CliOptions.getOptionalOption(CliOptions.PASSWORD));
		addOption(CliOptions.getOptionalOption(CliOptions.RESTRUCTURE_OPTION));

		addOption(CliOptions.getOptionalOption(CliOptions.STREAM_TO_ESSBASE_CUBE));
		addOption(CliOptions.getOptionalOption(CliOptions.STREAM_CONNECTION_NAME_REFERENCE));
		addOption(CliOptions.getOptionalOption(CliOptions.STREAM_CONNECTION_QUERY));
		addOption(CliOptions.getOptionalOption(CliOptions.STREAM_CONNECTION_ROWS));

		addOption(CliOptions.FORCE_DIMBUILD);
	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		boolean retVal = true;

		if (parametersMap.containsKey("stream")) {
			if (!parametersMap.containsKey("streamConnection")) {
				String usage = CliUtils.getLocalizedMessage("STREAM_BUILD_NO_CONNECTION");
				CliException cliException = CliUtils.getCliException(0,
						"EXCEPTION_INVALID_COMMAND_USAGE", usage);
				CliLogger.getInstance().logException(usage);
				throw cliException;
			}
			// This early return skips the restructure check below, so in streaming mode
			// restructureOption goes through as typed.
			return true;

		} else {
			String rulesFileName = parametersMap.get("rulesFile");
			// The rules file is required in this branch, and its extension is checked before the
			// data file or credentials.
			CliUtils.isValidFileExtension(rulesFileName, "rul");
			if (parametersMap.containsKey("fileName")) {
				String fileName = parametersMap.get("fileName");
				CliUtils.isValidFileExtension(fileName, CliConstants.SUPPORTED_EXTENSIONS_FOR_DATALOAD_DIM_BUILD);
			} else {
				if (parametersMap.containsKey("username")) {
					if (parametersMap.containsKey("password")) {
						// a restructure option given in place of the password value
						String password = parametersMap.get("password");
						// A password equal to a column 0 or column 2 entry, without regard to
						// case, for example "ALL_DATA" from the example below, is taken as the
						// restructure option. The loop does not break.
						for (String[] restructureOption : CliConstants.RESTRUCTURE_OPTIONS_BSO) {
							if (password.equalsIgnoreCase(restructureOption[0])
									|| password.equalsIgnoreCase(restructureOption[2])) {
								// retVal records that a swap happened, and the check below uses it
								// to prompt for the password that was removed.
								retVal = false;
								parametersMap.put("restructureOption", password);
								parametersMap.remove("password");
							}
						}
						if (retVal == false) {
							CliUtils.updatePasswordInParametersMap(parametersMap);
						}
					} else {
						// With a username but no password, the helper supplies one.
						CliUtils.updatePasswordInParametersMap(parametersMap);
					}
				} else {
					// With no data file and no username, there is nothing to build from, so a
					// usage exception is thrown.
					String usage = CliUtils.getLocalizedMessage("DIM_BUILD_COMMAND_USAGE_MESSAGE");
					CliException cliException = CliUtils.getCliException(0,
							"EXCEPTION_INVALID_COMMAND_USAGE", usage);
					CliLogger.getInstance().logException(usage);
					throw cliException;
				}
			}
		}

		if (parametersMap.containsKey("restructureOption")) {
			String value = parametersMap.get("restructureOption");
			String validValue = null;
			for (String[] restructureOption : CliConstants.RESTRUCTURE_OPTIONS_BSO) {
				if (restructureOption[0].equalsIgnoreCase(value) || restructureOption[2].equalsIgnoreCase(value)) {
					// The matching row's column 2 is stored. Deploy stores column 3 from the same
					// table, so the two commands send different forms of the same choice.
					validValue = restructureOption[2];
				}
			}
			if (validValue == null) {
				CliException cliException = CliUtils.getCliException(0,
						"EXCEPTION_INVALID_VALUE_FOR_OPTION", new String[] { "restructureOption" });
				CliLogger.getInstance().logException(cliException.getErrorMessage());
				throw cliException;
			}
			parametersMap.put("restructureOption", validValue);
		}

		return retVal;
	}

	@Override
	public void addExampleSyntaxes() {
		addExample(
				"esscs dimbuild -application Sample -db Basic -rule Basic.rul -file Attrprod.txt -restructureoption ALL_DATA -forcedimbuild");
		addExample(
				"esscs dimbuild -application Sample -db Basic -rule Basic.rul -user TBC -password Password1 -restructureoption NO_DATA -forcedimbuild");
		addExample("esscs dimbuild -application Sample -db Basic -rule Dim_Product.rul -stream -restructureoption ALL_DATA -connection oraConn -query \"Select * from Table\"");
	}
}
