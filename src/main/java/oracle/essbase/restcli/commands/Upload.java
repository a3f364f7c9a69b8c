package oracle.essbase.restcli.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * Class for processing Upload command.
 * 
 *
 */
public class Upload extends BaseCommand {

	/**
	 * Becomes true only when the upload succeeded and ValidateUpload reported success. It stays
	 * false if validation threw or the upload failed.
	 */
	private boolean successful;
	/**
	 * Kept from validateParameters so the post-upload check can rebuild the arguments and find the
	 * local file.
	 */
	private Map<String,String> parametersMapForValidate;

	public Upload() {
		super("upload", CliConstants.COMMAND_UPLOAD_DESC, "files");
		
		setHttpMethod("Put");
		// The -overwrite flag is sent as the "overwrite" query parameter.
		addQueryParameter("overwrite");
		addArgsGroup(new String[]{"application", "database"});
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#addOptions()
	 */
	@Override
	public void addOptions() {
		addOption(CliOptions.FILE);
		addOption(CliOptions.getOptionalOption(CliOptions.APPLICATION));
		addOption(CliOptions.getOptionalOption(CliOptions.DATABASE));
		addOption(CliOptions.OVERWRITE);
		addOption(CliOptions.getOptionalOption(CliOptions.NO_COMPRESSION));
		addOption(CliOptions.getOptionalOption(CliOptions.COMPRESSION_ALGORITHM));
	}

	/**
	 * Method performs following pre upload client side validations
	 * 1.	File specified by parameter fileName exists or not.
	 * 2.	File is valid, not directory.
	 * 3.	Ensure fileName contains lesser than supported  number of characters.
	 * 4.	Validate whether file to be uploaded already exists on the server. If yes and overwrite
	 * 	option is not specified, fail with an appropriate message.
	 */
	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		
		String filePath = CliUtils.getFilePath(parametersMap);
		File file = new File(filePath);
		
		// Local checks run before any server call: existence, not a directory, and name length.
		boolean isValidationSuccess = file.exists();
		
		if (isValidationSuccess) {
			
			if (file.isDirectory()) {
				CliException ex = CliUtils.getCliException(0, "EXCEPTION_CANNOT_UPLOAD_DIRECTORY", new String[]{filePath});
				CliLogger.getInstance().logException(ex.getErrorMessage());
				throw ex;
			}

			//validate file name length
			CliUtils.validateFileNameLength(file.getName());
				
			// Stored before the server check, so a later throw still leaves it set.
			parametersMapForValidate = parametersMap;

			String serverPath = CliUtils.getFilesContextPathFromParametersMap(parametersMap);
			// Ensure the file doesn't exist on the server unless overwrite is specified.
			String[] fileExistsArgs = getArgsList(parametersMap, true).toArray(new String[0]);
			FileExists fileExistsCmd = new FileExists();
			CommandManager.getInstance().parseCommand(fileExistsCmd, fileExistsArgs);
			// An existing server file fails only when overwrite was not requested.
			if (fileExistsCmd.isExists() && !parametersMap.containsKey("overwrite")) {
				CliException ex = CliUtils.getCliException(0, "EXCEPTION_FILE_ALREADY_EXISTS_ON_SERVER", new String[]{file.getName(), serverPath});
				CliLogger.getInstance().logException(ex.getErrorMessage());
				throw ex;
			}

			CliUtils.printLocalizedMessage("UPLOADING_FILE", new String[]{serverPath});

		} else {
			CliException ex = CliUtils.getCliException(0, "EXCEPTION_FILE_DOESNOT_EXIST", new String[] {filePath});
			CliLogger.getInstance().logException(ex.getErrorMessage());
			throw ex;
		}
		
		// Always true here, because the missing-file branch throws instead of returning false.
		return isValidationSuccess;
	}
	
	//Runs the ValidateUpload command for the uploaded file and returns its result
	private boolean validateFileUpload() throws CliException {
		
		// Null if validateParameters never reached the point of storing the map. The check is then
		// reported as failed.
		if (parametersMapForValidate == null)
			return false;

		// Passed as addDestArgs false, so "-o" is forwarded to ValidateUpload when overwrite was
		// given.
		List<String> validateUploadCommandArgs = getArgsList(parametersMapForValidate, false);
		
		validateUploadCommandArgs.add("-A");
		validateUploadCommandArgs.add("validateUpload");
		
		String filePath = CliUtils.getFilePath(parametersMapForValidate);
		File file = new File(filePath);
		validateUploadCommandArgs.add("-fs");
		// The local size in bytes from File.length. It is 0 if the file no longer exists.
		validateUploadCommandArgs.add(String.valueOf(file.length()));
				
		String[] args = validateUploadCommandArgs.toArray(new String[0]);
		
		ValidateUpload validateUpload = new ValidateUpload();
		CommandManager.getInstance().parseCommand(validateUpload, args);
		
		return validateUpload.isSuccessful();
	}

	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#handleSuccessResponse(javax.ws.rs.core.Response, java.lang.String)
	 */
	@Override
	public void handleSuccessResponse(Response response, String responseEntity) throws CliException {
		
		CliUtils.printLocalizedMessage("UPLOAD_SUCCESSFUL");
		CliLogger.getInstance().logInfo("Upload completed");
		
		// The success message is printed before server-side validation, so "successful" can be
		// false after it.
		successful = validateFileUpload();
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addExampleSyntaxes()
	 */
	@Override
	public void addExampleSyntaxes()  {

		addExample("esscs upload -application Sample -db Basic -file c:/temp/Act1.rul(uploads to app/db) -overwrite");
		addExample("esscs upload  -file c:/temp/Act1.rul (uploads to files/<username>) -overwrite");
	}
	
	/**
	 * Converts parameters to CLI arguments: application becomes -a, database -d, fileName -f, and
	 * other keys are dropped. Order follows the map's iteration. For example, {application=Sample,
	 * fileName=Act1.rul} gives [-a, Sample, -f, Act1.rul].
	 */
	private List<String> getArgsList (Map<String,String> paramsMap, boolean addDestArgs) {
		
		List<String> argsList = new ArrayList<String>();
		String option;
		for (Map.Entry<String,String> entry : paramsMap.entrySet()) {
			String key = entry.getKey();
			switch (key) {
				case "application":
					option = "a";
					break;
				case "database":
					option = "d";
					break;
				case "fileName":
					option = "f";
					break;
				case "overwrite":
					// overwrite is a flag without a value
					if(!addDestArgs) {
						argsList.add("-o");
					}
					option = null;
					break;
				default:
					option = null;
			}

			if (option != null) {
				argsList.add("-" + option);
				argsList.add(paramsMap.get(key));
			}
		}
		return argsList;
	}
	
}
