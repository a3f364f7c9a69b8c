/*
 * Deletes one named file through a DELETE request on the files context. validateParameters rejects
 * wildcards and unsupported extensions, then builds the display path from the application and
 * database options plus the file name. handleSuccessResponse uses that same path in the
 * confirmation message, rewriting a leading "user directory" into the user's folder.
 */
package oracle.essbase.restcli.commands;

import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.pojo.UserOptions;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliHelper;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * Command class for deletefile command
 *
 */
public class DeleteFile extends BaseCommand {

	/**
	 * This is set by validateParameters and read by handleSuccessResponse, so it holds the path
	 * only after validation.
	 */
	private String filePath = "";

	public DeleteFile() {
		super("deletefile", CliConstants.COMMAND_DELETE_FILE_DESC,
				"files");
		this.setHttpMethod("Delete");
		addArgsGroup(new String[] { "application", "database" });
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.FILE);
		addOption(CliOptions.getOptionalOption(CliOptions.APPLICATION));
		addOption(CliOptions.getOptionalOption(CliOptions.DATABASE));
	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		String fileName = parametersMap.get("fileName");
		// Wildcards are rejected first, so a pattern is never checked as an extension or built
		// into a path.
		CliUtils.checkWildCardsInFileName(fileName);
		String[] supportedExtensions = CliConstants.SUPPORTED_EXTENSIONS_FOR_FILE_DELETE;
		CliUtils.isValidFileExtension(fileName, supportedExtensions);
		filePath = CliUtils.getFilesContextPathFromParametersMap(parametersMap);
		// The file name is appended after a slash, so a context path P and Act1.rul give
		// "P/Act1.rul".
		filePath = filePath + "/" + fileName;
		return true;
	}

	@Override
	public void handleSuccessResponse(Response response, String entityContent) throws CliException {
		// A path such as "user directory/Sample_Basic.xlsx" becomes
		// "/users/admin/Sample_Basic.xlsx" when the stored username is admin. The replace call
		// rewrites every occurrence, not just the leading one.
		if (filePath.startsWith("user directory")) {
			UserOptions userOptions = CliHelper.retrieveUserOptions();
			filePath = filePath.replace("user directory", "/users/" + userOptions.getUsername());
		}
		CliUtils.printLocalizedMessage("FILE_DELETE_SUCCESSFUL", new String[] { filePath });
	}

	@Override
	public void addExampleSyntaxes() {
		addExample("esscs deletefile -application Sample -db Basic -file Act1.rul");
		addExample("esscs deletefile -application Sample -file Act1.rul");
		addExample("esscs deletefile -file Sample_Basic.xlsx");
	}
}
