/*
 * Declares the validateupload command with its options and query parameters, and records when a
 * success response arrives. The successful flag starts false, is set to true only in
 * handleSuccessResponse, and can be read through isSuccessful once the request has been handled.
 */
package oracle.essbase.restcli.commands;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

 public class ValidateUpload
	extends BaseCommand
{
	/**
	 * Stays false after construction until a success response is handled on this instance.
	 */
	private boolean successful=false;

	public ValidateUpload()
	{
		super("validateupload", "", "files");
		addQueryParameter("action");
		addQueryParameter("overwrite");
		addQueryParameter("fileSize");
	}

	@Override
	public void addOptions()
	{
		addOption(CliOptions.FILE);
		addOption(CliOptions.FILE_SIZE);
		addOption(CliOptions.ACTION);
		addOption(CliOptions.getOptionalOption(CliOptions.APPLICATION));
		addOption(CliOptions.getOptionalOption(CliOptions.DATABASE));
		addOption(CliOptions.OVERWRITE);
	}

	public boolean isSuccessful()
	{
		return successful;
	}

	public void setSuccessful(boolean successful)
	{
		this.successful = successful;
	}

	@Override
	public void handleSuccessResponse(Response response, String responseBody) throws CliException
	{
		// Set before the localized confirmation is printed, so a caller checking isSuccessful
		// afterwards sees true even if printing fails.
		successful=true;
		CliUtils.printLocalizedMessage("UPLOAD_VALIDATED_SUCCESSFULLY");		
	}

	@Override
	public void addExampleSyntaxes()
	{
	}	
}
