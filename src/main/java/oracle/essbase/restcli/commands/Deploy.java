/*
 * Deploys a workbook as a cube in two stages. During validation, an Upload command is parsed
 * through CommandManager with the file and the -o flag. Only if it succeeds does the uploaded
 * file's base name become importExcelFileName for the importExcel job. A given restructure option
 * is normalized in place first. The help footer lists the restructure values for both storage
 * kinds.
 */
package oracle.essbase.restcli.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * Command class for deploy command
 *
 */
public class Deploy extends BaseJobs {

	public Deploy() {
		super("deploy", CliConstants.COMMAND_DEPLOY_DESC, "importExcel");
		initialize();
		addArgsGroup(new String[] { "application", "database" });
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
		addOption(CliOptions.FILE);
		addOption(CliOptions.getOptionalOption(CliOptions.APPLICATION));
		addOption(CliOptions.getOptionalOption(CliOptions.DATABASE));
		addOption(CliOptions.getOptionalOption(CliOptions.RESTRUCTURE_OPTION));
		addOption(CliOptions.LOAD_DATA);
		addOption(CliOptions.RECREATE_APPLICATION);
		addOption(CliOptions.CREATE_FILES);
		addOption(CliOptions.EXECUTE_SCRIPT);
	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		String fileName = parametersMap.get("fileName");
		CliUtils.isValidFileExtension(fileName, CliConstants.SUPPORTED_EXTENSIONS_FOR_DEPLOY);

		if (parametersMap.containsKey("restructureOption")) {
			String value = parametersMap.get("restructureOption");
			String validValue = null;
			// The loop matches column 0 or column 2 without regard to case and does not break, so
			// the last matching row wins. Column 3 is stored here, whereas DimBuild stores column
			// 2.
			for (String[] restructureOption : CliConstants.RESTRUCTURE_OPTIONS_BSO) {
				if (restructureOption[0].equalsIgnoreCase(value) || restructureOption[2].equalsIgnoreCase(value)) {
					validValue = restructureOption[3];
				}
			}
			// A value that matches no BSO row is logged and thrown before anything is uploaded.
			if (validValue == null) {
				CliException cliException = CliUtils.getCliException(0,
						"EXCEPTION_INVALID_VALUE_FOR_OPTION", new String[] { "restructureOption" });
				CliLogger.getInstance().logException(cliException.getErrorMessage());
				throw cliException;
			}
			// The raw user value is replaced in the shared map, so the job sees only the
			// normalized form.
			parametersMap.put("restructureOption", validValue);
		}

		// upload the workbook first, overwriting any existing file
		Upload uploadCommand = new Upload();
		List<String> options = new ArrayList<String>();
		options.add("-file");
		options.add(fileName);
		options.add("-o");
		String[] optionsArray = new String[options.size()];
		optionsArray = options.toArray(optionsArray);
		// The outcome is read back from the Upload instance after parsing returns; this method
		// does not inspect the upload's response itself.
		CommandManager.getInstance().parseCommand(uploadCommand, optionsArray);
		boolean status = uploadCommand.isSuccessful();
		if (status) {
			// getName drops the local directories, so "dir/Sample_Basic.xlsx" becomes
			// "Sample_Basic.xlsx", the name under which the file was uploaded.
			parametersMap.put("importExcelFileName", new File(fileName).getName());
		}
		// A failed upload returns false without throwing, and importExcelFileName is never set.
		return status;
	}

	@Override
	public void addExampleSyntaxes() {
		addExample(
				"esscs deploy -application SampleD1 -db BasicD1 -file Sample_Basic.xlsx -loaddata -recreateapplication -createfiles -executescript -restructureoption ALL_DATA");
	}
}
