/*
 * Downloads a remote file from the files context to a local path. validateParameters derives the
 * target path from the options and asks CliUtils whether it may be written, given the overwrite
 * flag. handleSuccessResponse then copies the response body into that path with commons-io and
 * closes both streams however the copy ends. An I/O failure is logged and rethrown as a
 * CliException naming the path.
 */
package oracle.essbase.restcli.commands;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

import org.apache.commons.io.IOUtils;

/**
 * Command class for download
 *
 */
public class Download extends BaseCommand {

	/**
	 * This field is set during validation and read when the success response arrives; the public
	 * accessors let other code read or replace it in between.
	 */
	private String filePath;

	public Download() {
		super("download", CliConstants.COMMAND_DOWNLOAD_DESC, "files");

		addArgsGroup(new String[] { "application", "database" });
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.FILE);
		addOption(CliOptions.getOptionalOption(CliOptions.APPLICATION));
		addOption(CliOptions.getOptionalOption(CliOptions.DATABASE));
		addOption(CliOptions.getOptionalOption(CliOptions.LOCAL_DIRECTORY));
		addOption(CliOptions.OVERWRITE);
		addOption(CliOptions.NO_COMPRESSION);
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		boolean overwrite = parametersMap.containsKey("overwrite");
		filePath = CliUtils.getFilePath(parametersMap);
		// The helper's boolean is returned unchanged, so the overwrite decision is made entirely
		// inside CliUtils.
		return CliUtils.validateFileForDownload(filePath, overwrite);
	}

	@Override
	public void handleSuccessResponse(Response response, String entityContent) throws CliException {
		InputStream fileStream = response.readEntity(InputStream.class);
		FileOutputStream fos = null;
		try {
			File output = new File(filePath);
			// The return value of createNewFile is ignored; FileOutputStream truncates an existing
			// file, so an allowed overwrite replaces its contents.
			output.createNewFile();
			fos = new FileOutputStream(output);
			IOUtils.copy(fileStream, fos);
		
			CliLogger.getInstance().logInfo("Download completed");
			CliUtils.printLocalizedMessage("FILE_DOWNLOAD_SUCCESSFUL",
					new String[] { filePath });
		} catch (IOException e) {
			// The message carries both the target path and the underlying I/O message.
			CliException cliException = CliUtils.getCliException(0, "EXCEPTION_DOWNLOAD_FAILED", new String[]{filePath}, e.getMessage());
			CliLogger.getInstance().logException(cliException.getErrorMessage(), e);
			throw cliException;
		} finally {
			// closeQuietly accepts null and swallows close errors, so a null fos left by a failed
			// open does not hide the original exception.
			IOUtils.closeQuietly(fileStream);
			IOUtils.closeQuietly(fos);
		}
	}

	@Override
	public void addExampleSyntaxes() {
		addExample(
				"esscs download -application Sample -db Basic -file Product003.rul -localdirectory c:/temp -overwrite");
		addExample("esscs download -file Acli.rul -localdirectory c:/temp -overwrite");

	}
}
