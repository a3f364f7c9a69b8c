/*
 * Runs an LCM export job for one application, then pulls the resulting zip to a local directory
 * and removes it from the server. validateParameters fills defaults, checks the local target and
 * the thread count, and keeps a reference to the parameters map. handleSuccessResponse later uses
 * that stored map to build argument lists for the Download and DeleteFile commands and runs them
 * through CommandManager, so validateParameters has to run first.
 */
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

public class LcmExport extends BaseJobs {

	/**
	 * The same map object validateParameters receives, not a copy, so the thread count written
	 * after it is stored shows here too.
	 */
	private Map<String, String> parametersMapForDownLoad;

	public LcmExport() {
		super("lcmexport", CliConstants.COMMAND_LCM_EXPORT_DESC);
	}
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs lcmexport -application Sample -skipdata -zipfilename Sample.zip -localdirectory c:/temp -overwrite (to overwrite downloaded file in 'localdirectory' with exported file) [-include-server-level] [filesystemcopy]-generateartifactlist (optional, to generate file with list of artifact for selective artifacts import)");
	}

	@Override
	public void addOptions() {
		//To make the order, keep this at top
		addOption(CliOptions.APPLICATION);
		
		addOption(CliOptions.getOptionalOption(CliOptions.ZIP_FILE));
		addOption(CliOptions.getOptionalOption(CliOptions.LOCAL_DIRECTORY));
		addOption(CliOptions.getOptionalOption(CliOptions.NUMBER_OF_THREADS));

		addOption(CliOptions.SKIP_DATA);
		addOption(CliOptions.OVERWRITE);
		addOption(CliOptions.SERVER);

		addOption(CliOptions.getOptionalOption(CliOptions.GENERATE_ARTIFACT_LIST));
		addOption(CliOptions.IS_FILE_SYSTEM_COPY);
		
	}
	
	public Map<String, String> getParametersMapForDownLoad() {
		return parametersMapForDownLoad;
	}

	public void setParametersMapForDownLoad(Map<String, String> parametersMapForDownLoad) {
		this.parametersMapForDownLoad = parametersMapForDownLoad;
	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {

		// Without -localdirectory the download goes to the current working directory ".".
		if (!parametersMap.containsKey("localDirectory")) {
			parametersMap.put("localDirectory", ".");
		} else {
			String localDirectory = parametersMap.get("localDirectory");
			File file = new File(localDirectory);
			try {
				if (!file.exists()) {
					CliException cliException = CliUtils.getCliException(0, "EXCEPTION_DIRECTORY_DOESNOT_EXIST", new String[]{file.getAbsolutePath()});
					CliLogger.getInstance().logException(cliException.getErrorMessage());
					throw cliException;

				}
			} catch (Exception e) {
				if (e instanceof CliException)
					throw (CliException) e;
				CliLogger.getInstance().logException("Exception during validate parameters", e);

			}
		}

		// The default name comes from the application, e.g. "Sample" gives "Sample.zip".
		if (!parametersMap.containsKey("zipFileName")) {
			String application = parametersMap.get("application");
			parametersMap.put("zipFileName", application + "." + "zip");
		} else {
			String file = parametersMap.get("zipFileName");
			CliUtils.isValidFileExtension(file, "zip");
			CliUtils.validateFileNameLength(file);
			
		}


		// fileName is set to the zip name only around the path lookup and download check, then
		// removed so the key does not stay in the map.
		parametersMap.put("fileName", parametersMap.get("zipFileName"));
		String filePath = CliUtils.getFilePath(parametersMap);
		// The local target is checked before the export runs, passing whether -overwrite was
		// given.
		CliUtils.validateFileForDownload(filePath, parametersMap.containsKey("overwrite"));
		parametersMap.remove("fileName");
		this.parametersMapForDownLoad = parametersMap;
		//use at least 10 threads; 10 is also the default
		if (parametersMap.containsKey("threadsCount")) {
			String threadsCount = parametersMap.get("threadsCount");
			try {
				int t = Integer.parseInt(threadsCount);
				// e.g. 4 becomes "10" while 16 is kept as given; zero and negative values are
				// raised to 10 as well.
				if (t < 10) {
					parametersMap.put("threadsCount", "10");
				}
			} catch (NumberFormatException e) {
				// A non-numeric value such as "abc" fails the command with an invalid-value error
				// for the threads option.
				CliException cliException = CliUtils.getCliException(0, "EXCEPTION_INVALID_VALUE_FOR_OPTION", new String[]{"threads"}, e.getMessage());
				CliLogger.getInstance().logException(cliException.getErrorMessage(), e);

				throw cliException;
			}
		} else {
			parametersMap.put("threadsCount", "10");
		}
		return true;

	}

	@Override
	public void handleSuccessResponse(Response clientResponse, String responseBodyString) throws CliException {
		super.handleSuccessResponse(clientResponse, responseBodyString);
		// Download and cleanup happen only when the status recorded in jobDetail by the base
		// handler is not "400".
		if (!"400".equals(jobDetail.getJobStatus())) {

			// Builds e.g. -f Sample.zip -ld . followed by -o and -v only when those keys are in
			// the stored map.
			List<String> downloadArgs = new ArrayList<String>();
			downloadArgs.add("-f");
			downloadArgs.add(parametersMapForDownLoad.get("zipFileName"));
			downloadArgs.add("-ld");
			downloadArgs.add(parametersMapForDownLoad.get("localDirectory"));

			if (parametersMapForDownLoad.containsKey("overwrite")) {
				downloadArgs.add("-o");
			}

			if (parametersMapForDownLoad.containsKey("verbose")) {
				downloadArgs.add("-v");
			}

			String[] downLoadArgsArray = downloadArgs.toArray(new String[0]);
			CliUtils.printLocalizedMessage("DOWNLOAD_LCM_ZIP_FILE");
			// The download runs before the delete below, so the server copy is removed only after
			// the download command has returned.
			CommandManager.getInstance().parseCommand(new Download(), downLoadArgsArray);
			
			CliUtils.checkIfGenerateArtifactList(parametersMapForDownLoad);
			
			// The list is reused, so it is cleared to leave only -f and the zip name for
			// DeleteFile.
			downloadArgs.clear();
			downloadArgs.add("-f");
			downloadArgs.add(parametersMapForDownLoad.get("zipFileName"));
			downLoadArgsArray = downloadArgs.toArray(new String[0]);
			CliUtils.printLocalizedMessage("DELETE_LCM_ZIP_FILE", new String[]{parametersMapForDownLoad.get("application")});
			CommandManager.getInstance().parseCommand(new DeleteFile(), downLoadArgsArray);
		}
	}
	
}
