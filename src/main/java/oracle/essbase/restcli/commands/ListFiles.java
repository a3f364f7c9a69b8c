/*
 * Lists files at the server location chosen by the optional application and database, optionally
 * filtered by type, and also builds a map from file name to size. When fromUploadOrDownload is set
 * no names are printed and only that map is filled, for reading through getFileNameAndSize.
 * validateParameters must run first, since it sets the type filter and the context path shown when
 * nothing is found.
 */
package oracle.essbase.restcli.commands;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

public class ListFiles extends BaseCommand {

	private String contextPath;
	private String filterFileType;
	private boolean fromUploadOrDownload;
	private Map<String, String> fileNameAndSize = new HashMap<String, String>();

	public ListFiles() {
		super("listfiles", CliConstants.COMMAND_LIST_FILES_DESC, "files");
		addQueryParameter("fileType");
		addArgsGroup(new String[] {"application", "database"});
	}

	@Override
	public void addExampleSyntaxes() {
		addExample("esscs listfiles -application Sample -db Basic -type rul");
		addExample("esscs listfiles");
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.getOptionalOption(CliOptions.FILE_TYPE));
		addOption(CliOptions.getOptionalOption(CliOptions.APPLICATION));
		addOption(CliOptions.getOptionalOption(CliOptions.DATABASE));
	}

	@Override
	public boolean validateParameters(Map<String, String> parametersMap) throws CliException {
		if(parametersMap.containsKey("fileType")) {
			String fileType = parametersMap.get("fileType");
			// "*" or "ALL", in any case, removes the key, leaving filterFileType null so every
			// entry is printed.
			if(fileType.equalsIgnoreCase("*") || fileType.equalsIgnoreCase("ALL")) {
				parametersMap.remove("fileType");
			}
		}
		this.filterFileType = parametersMap.get("fileType");
		this.contextPath = CliUtils.getFilesContextPathFromParametersMap(parametersMap);
		return true;
	}

	@Override
	public void handleSuccessResponse(Response clientResponse, String responseBodyString) throws CliException {
		String[] properties = {"name", "type", "modifiedTime", "sizeInBytes"};

		Map<String, List<String>> propertyValues = JsonUtils.getPropertyValuesFromJson(responseBodyString, properties);
		List<String> fileNameList = propertyValues.get(properties[0]);
		List<String> fileTypeList = propertyValues.get(properties[1]);
		List<String> fileSizeList = propertyValues.get(properties[3]);

		int size = fileNameList.size();
		int noOfFolders = 0;
		
		// After the empty notice the loop below runs zero times.
		if(size == 0) {
			CliUtils.printLocalizedMessage("EMPTY_FILES_LIST", new String[]{this.contextPath});
		}

		for (int i = 0; i < size; i++) {
			String fileName = fileNameList.get(i);
			String fileType = fileTypeList.get(i);

			// Filtering here is case-insensitive and only affects printing; every entry still goes
			// into the size map.
			boolean isFileTypeMatched = this.filterFileType == null || this.filterFileType.equalsIgnoreCase(fileType);
			if(!fromUploadOrDownload) {
				if (isFileTypeMatched)
					System.out.println(" " + fileName);
			}

			// sizes are listed for files only, so skip the folders counted so far
			if(fileType.equalsIgnoreCase("folder")) {
				noOfFolders++;
			} else {
				// e.g. entries folder, a, b with sizes [10, 20] give a the index 1-1 = 0 and size
				// 10, and b the index 2-1 = 1 and size 20.
				String fileSize = fileSizeList.get(i - noOfFolders);
				// Keyed by name, so a repeated name keeps the later size, and entries from earlier
				// calls remain in the map.
				fileNameAndSize.put(fileName, fileSize);
			}
		}
	}

	public boolean isFromUploadOrDownload() {
		return fromUploadOrDownload;
	}

	public void setFromUploadOrDownload(boolean fromUploadOrDownload) {
		this.fromUploadOrDownload = fromUploadOrDownload;
	}

	public Map<String,String> getFileNameAndSize() {
		return fileNameAndSize;
	}

	public void setFileNameAndSize(Map<String,String> fileNameAndSize) {
		this.fileNameAndSize = fileNameAndSize;
	}

}
