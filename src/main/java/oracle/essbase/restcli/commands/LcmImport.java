/*
 * Prepares an LCM import by checking file extensions and uploading the local zip, and any artifact
 * list, to the server before the import job runs. validateParameters performs the uploads itself
 * through CommandManager and reports their success through its return value; once they succeed it
 * swaps the local paths in the map for bare file names.
 */
package oracle.essbase.restcli.commands;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

public class LcmImport extends BaseJobs {

	public LcmImport() {
		super("lcmimport", CliConstants.COMMAND_LCM_IMPORT_DESC);

	}
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs lcmimport -zipfilename C:/Sample/Sample.zip -overwrite (to recreate the target application) [-include-server-level] -artifactlist C:/Sample/Sample.txt (optional, to import selective artifacts from zip)");
	}


	@Override
	public void addOptions() {
		//To make the order, keep this at top
		addOption(CliOptions.ZIP_FILE);
		
		addOption(CliOptions.OVERWRITE);
		addOption(CliOptions.getOptionalOption(CliOptions.TARGET_APPLICATION));

		addOption(CliOptions.SERVER);

		addOption(CliOptions.getOptionalOption(CliOptions.ARTIFACT_LIST));
    }

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {

		String zipFile = parametersMap.get("zipFileName");
		String artifactList = parametersMap.get("artifactList");			
		boolean isValid;
		// validating zip file extension
		isValid = CliUtils.isValidFileExtension(zipFile, "zip");
		
		
		
		// The artifact list is checked only when the zip name passed and must end in txt; a failed
		// check returns false before anything is uploaded.
		if (isValid){
			if (artifactList != null)
				isValid =CliUtils.isValidFileExtension(artifactList, "txt");
		}

		if (!isValid) {
			return false;
		}
		Upload upload = new Upload();
		List<String> uploadArgs = new ArrayList<String>();

		uploadArgs.add("-file");
		uploadArgs.add(zipFile);

		if (parametersMap.containsKey("overwrite")) {
			uploadArgs.add("-o");
		}

		if (parametersMap.containsKey("targetappName")) {
			uploadArgs.add("-ta");
		}

		uploadArgs.add("-o");
		String[] uploadArgsArray = uploadArgs.toArray(new String[0]);
		CommandManager.getInstance().parseCommand(upload, uploadArgsArray);
		// The zip upload result gates both the artifact list upload and the name rewrite below.
		isValid = upload.isSuccessful();


		//Upload Artifact List file
		if (isValid && artifactList != null){
			upload = new Upload();
			uploadArgs = new ArrayList<String>();

			uploadArgs.add("-file");
			uploadArgs.add(artifactList);

			uploadArgs.add("-o");
			uploadArgsArray = uploadArgs.toArray(new String[0]);
			CommandManager.getInstance().parseCommand(upload, uploadArgsArray);
			isValid = upload.isSuccessful();
		}
		
		
		// e.g. "/tmp/Sample.zip" is stored as "Sample.zip"; nothing is rewritten when an upload
		// failed.
		if (isValid){
			parametersMap.put("zipFileName", new File(zipFile).getName());
			
			if (artifactList != null)
				parametersMap.put("artifactList", new File(artifactList).getName());
		}

		return isValid;
	}

}
