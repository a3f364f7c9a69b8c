/*
 * Drives one streaming load into an Essbase cube, either a data load or a dimension build, through
 * the Essbase Java API. The expected path is: createConnection, then getEssbaseCube, then
 * getRuleFileInfo (which reads the rule file to decide the mode, delimiter and SQL query), then
 * initStreaming, then repeated streamData calls, then endStreaming and closeConnection. The
 * dimension-build path passes the outline name "tmpOtl" to both initStreaming and endDimBuild.
 * Failures from the API are logged and rethrown as CliException with a localized message.
 * Streaming writes error files into the working directory, and each end step reports them in its
 * returned message.
 */
package oracle.essbase.stream;

import com.essbase.api.base.EssException;
import com.essbase.api.datasource.EssCube;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.datasource.IEssOlapApplication;
import com.essbase.api.datasource.IEssOlapServer;
import com.essbase.api.domain.IEssDomain;
import com.essbase.api.rulefile.EssRFRulesFile;
import com.essbase.api.rulefile.EssRFSQLSource;
import com.essbase.api.session.IEssbase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliUtils;

public class StreamToEssbase {

	public StreamToEssbase() {
	}

	/**
	 * A failure in either the application lookup or the cube lookup produces the same
	 * cube-not-found message.
	 */
	public IEssCube getEssbaseCube(EssbaseConnectionInfo connection, String appNm, String cubeName) throws CliException {
		IEssOlapApplication olapApp = null;
		IEssCube otlCube = null;
		try {
			olapApp = connection.getOlapSvr().getApplication(appNm);
			otlCube = olapApp.getCube(cubeName);
		} catch (EssException e) {
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_INVALID_STREAM_COMMAND",
					CliUtils.getLocalizedMessage("STREAM_BUILD_CUBE_NOT_FOUND"));
			CliLogger.getInstance().logException(ce.getErrorMessage(), e);
			throw ce;
		}
		return otlCube;
	}
	
	public RuleFileInfo getRuleFileInfo(IEssCube otlCube, String ruleFileName) throws CliException{
		RuleFileInfo ruleFileInfo = new RuleFileInfo();
		StringBuilder sb = new StringBuilder();
		// Builds a temporary file name in the working directory from the hash of the current time
		// joined with the rule name. For example, "Load.rul" at time T hashes the string
		// "TLoad.rul"; the hash may be negative, giving a name like "-1234".
		String cubeLocation = System.getProperty("user.dir") + File.separator + String.valueOf((System.currentTimeMillis() + ruleFileName).hashCode());
		File cubeFile = new File(cubeLocation);
		// Clears any stale file with the same name; the finally block deletes it again whether or
		// not reading succeeds.
		cubeFile.delete();
		EssRFRulesFile rule = new EssRFRulesFile();
		try{
			// The server object name is the part before the first dot, so "Load.rul" becomes
			// "Load". A name with no dot makes substring throw; the broad catch below turns that
			// into a CliException.
			byte[] ruleBytes = otlCube.copyOlapFileObjectFromServer(8, ruleFileName.substring(0,ruleFileName.indexOf('.')), false);
			FileOutputStream fOut = new FileOutputStream(cubeLocation);
			fOut.write(ruleBytes);
			fOut.close();
			rule.read(cubeLocation);
			// Only view mode 1 marks the rule as a data load; any other mode leaves the
			// RuleFileInfo default.
			if(rule.getEditorProperties().getViewMode() == 1)
				ruleFileInfo.setDataLoadRuleFile(true);
			
			/*use this to create query using rule file
			 * */
			EssRFSQLSource sqlSource = rule.getDatasource().getSQLProperties();
			// A query is built only when a select clause exists. For example, select "a, b", from
			// "t" and where "x=1" give "Select a, b from t where x=1"; an empty from or where
			// clause is simply left out.
			if(sqlSource != null && !sqlSource.getSelectStatement().isEmpty()){
				sb.append("Select ");
				sb.append(sqlSource.getSelectStatement());
				if(sqlSource.getFromStatement()!=null && !sqlSource.getFromStatement().isEmpty()){
					sb.append(" from ");
					sb.append(sqlSource.getFromStatement());
				}
				if(sqlSource.getWhereStatement()!=null && !sqlSource.getWhereStatement().isEmpty()){
					sb.append(" where ").append(sqlSource.getWhereStatement());
				}
				ruleFileInfo.setQuery(sb.toString());
			}
			
			// The delimiter is set in every successful case, even when the rule has an SQL source.
			ruleFileInfo.setDelimiter(getDelimiterChar(rule.getDatasource().getFileProperties().getColumnDelimiter()));
		} catch (Exception e) {
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_INVALID_STREAM_COMMAND",
					CliUtils.getLocalizedMessage("STREAM_BUILD_NO_RULES_FILE"));
			CliLogger.getInstance().logException(ce.getErrorMessage(), e);
			throw ce;
		} finally {
			cubeFile.delete();
		}
		return ruleFileInfo;
	}

	/**
	 * Maps the rule file's column delimiter code: 0 gives a comma, 1 a tab and 2 a space, and any
	 * other value falls back to a comma.
	 */
	private char getDelimiterChar(byte del) {
		if (del == 0) {
			return ',';
		} else if (del == 2) {
			return ' ';
		} else if (del == 1) {
			return '\t';
		}
		return ',';
	}
	
	public void initStreaming(IEssCube otlCube, String ruleFileName, boolean isDataLoad) throws CliException {
		try {
			if (isDataLoad) {
				// Uses the same name before the first dot as getRuleFileInfo. A name with no dot
				// throws an unchecked exception, which this catch does not convert.
				otlCube.beginDataload(true, false, false, ruleFileName.substring(0,ruleFileName.indexOf('.')), 8);
			} else {
				otlCube.beginIncrementalBuildDim();
				// Starts an incremental build and then the stream into the "tmpOtl" outline.
				// endDimBuild later closes both in reverse order.
				otlCube.beginStreamBuildDim(ruleFileName.substring(0,ruleFileName.indexOf('.')), 8, EssCube.ESS_INCDIMBUILD_BUILD, "tmpOtl");
			}
		} catch (EssException e) {
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_INVALID_STREAM_COMMAND", e.getLocalizedMessage());
			CliLogger.getInstance().logException(ce.getErrorMessage(), e);
			throw ce;
		}
	}

	/**
	 * Returns null, or an empty string, when no error file was produced; otherwise it returns a
	 * message that points to the file.
	 */
	public String endStreaming(IEssCube otlCube, String ruleFName, String restructureOption, boolean isDataload )
			throws CliException {
		String outputMesg = null;
		if (isDataload) {
			outputMesg = endDataLoad(otlCube);
		} else {
			outputMesg = endDimBuild(otlCube, ruleFName, restructureOption);
		}
		
		return outputMesg;
	}

	private String endDimBuild(IEssCube otlCube, String ruleFName, String restructureOption) throws CliException {
		StringBuilder sb = new StringBuilder();
		// Code for validate, commit and restructure.
		String curDir = System.getProperty("user.dir");
		// The error file takes the rule's base name, so "Load.rul" gives "Load.err" in the working
		// directory. It is deleted first so that exists() afterwards reflects only this run.
		String errFileNm = ruleFName.substring(0, ruleFName.indexOf('.')) + ".err";
		String errFilePath = curDir + System.getProperty("file.separator") + errFileNm;
		File errFile = new File(errFilePath);
		errFile.delete();
		
		try {
			StringBuffer errorFromEndDimBuild = otlCube.endStreamBuildDim(errFilePath, true);
			CliLogger.getInstance().logInfo("Errors: " + errorFromEndDimBuild.toString());
		} catch (EssException e) {
			// This failure is thrown, and the restructure step below does not run.
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_INVALID_STREAM_COMMAND", e.getLocalizedMessage());
			CliLogger.getInstance().logException(ce.getErrorMessage(), e);
			throw ce;
		} finally {
			if (errFile.exists()) {
				sb.append("Encountered errors while dimension build. Please check file '" + errFilePath + "' for details.");
			}
		}
		//next block for end incremental dimension build
		String otlErrFileNm = "outline.err";
		String otlErrFilePath = curDir + System.getProperty("file.separator") + otlErrFileNm;
		File otlErrFile = new File(otlErrFilePath);
		otlErrFile.delete();
		try {
			// A null, empty or unrecognised option keeps mode 1, the same mode as
			// PRESERVE_ALL_DATA.
			short restructMode = 1;
			if(restructureOption != null && !restructureOption.isEmpty()) {
				if(restructureOption.equalsIgnoreCase("PRESERVE_ALL_DATA"))
					restructMode = 1;
				else if(restructureOption.equalsIgnoreCase("PRESERVE_LEAFLEVEL_DATA"))
					restructMode = 3;
				else if(restructureOption.equalsIgnoreCase("PRESERVE_INPUT_DATA"))
					restructMode = 4;
				else if(restructureOption.equalsIgnoreCase("PRESERVE_NO_DATA"))
					restructMode = 2;
			}
			// Commits "tmpOtl", the outline named in initStreaming, with the chosen restructure
			// mode and writes outline errors to outline.err.
			otlCube.endIncrementalBuildDim(restructMode, "tmpOtl", otlErrFilePath);
		} catch (EssException e) {
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_INVALID_STREAM_COMMAND", e.getLocalizedMessage());
			CliLogger.getInstance().logException(ce.getErrorMessage(), e);
			throw ce;
		} finally {
			if(otlErrFile.exists())
				sb.append("Outline errors while occured while restructure. Please check file '" + otlErrFilePath + "' for details.");
			// Clearing the active cube runs even if the restructure failed; a failure here is only
			// printed, so it cannot hide the CliException.
			try {
				if(otlCube != null)
					otlCube.clearActive();
			} catch (EssException e1) {
				e1.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	private String endDataLoad(IEssCube essCube) throws CliException {
		String[][] records = null;
		try {
			// A null result means no rejected records, so no file is written and the method
			// returns null.
			records = essCube.endDataload();
			if (records != null) {
				String curDir = System.getProperty("user.dir");
				// The file is deleted before writing, so it holds only this load's errors. Any
				// non-null array, even an empty one, creates the file and triggers the message
				// below.
				File f = new File(curDir + System.getProperty("file.separator") + "dataLoad.err");
				f.delete();
				try {
					FileWriter writer = new FileWriter(f);
					// Caps the output at 200 records; for example, 250 rejected records write only
					// the first 200.
					int numOfErrors = Math.min(records.length, 200);
					for(int i = 0 ; i<numOfErrors; i++){
						String[] err = records[i];
						// A three-field record is formatted as code, member and row on one line.
						// Other records write each field on its own line, and every record,
						// including a null one, ends with an extra line separator.
						if (err != null && err.length == 3) {
							String errorMsg = "Error code #" + err[0] + " for Member \"" + err[1] + "\" in row \"" + err[2] + "\"";
							writer.write(errorMsg);
						} else if (err != null) {
							for (int j = 0; j < err.length; j++) {
								writer.write(err[j] + System.getProperty("line.separator"));
							}
						}
						writer.write(System.getProperty("line.separator"));
					}
					writer.close();
				} catch (IOException e) {
					// A write failure is only logged. If the file was created anyway, the caller
					// still gets the pointer message.
					CliLogger.getInstance().logException("Error while writing data load errors to file", e);
				}
				if (f.exists()) {
					return "Encountered errors while loading data. Please check the file '" + f.getAbsolutePath() + "' for details";
				}
			}
		} catch (EssException e) {
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_INVALID_STREAM_COMMAND", e.getLocalizedMessage());
			CliLogger.getInstance().logException(ce.getErrorMessage(), e);
			throw ce;
		} finally {
			try {
				if (essCube != null) {
					essCube.clearActive();
				}
			} catch (EssException e) {
				CliLogger.getInstance().logException(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Sends the string unchanged and lets EssException propagate without wrapping, unlike the
	 * other methods.
	 */
	public void streamData(IEssCube otlCube, String data) throws EssException {		
		otlCube.sendString(data);		
	}

	public EssbaseConnectionInfo createConnection(String url, String user, String pwd, boolean restructureOutline)
			throws CliException {
		EssbaseConnectionInfo conInfo = new EssbaseConnectionInfo();
		try {
			IEssbase ess = IEssbase.Home.create("12.2.1.1");
			// Replaces the last path segment of the URL with "japi", so ".../essbase/rest" becomes
			// ".../essbase/japi". A URL with no slash makes substring throw, and the catch reports
			// that as a connection failure.
			String restUrl = url.substring(0,url.lastIndexOf('/')) + "/japi";
			IEssDomain d1 = ess.signOn(user, pwd, false, null, restUrl);
			IEssOlapServer olapSvr = d1.getOlapServer("EssbaseCluster");
			olapSvr.connect();
			conInfo.setEss(ess);
			conInfo.setOlapSvr(olapSvr);
		} catch (Exception e) {
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_INVALID_STREAM_COMMAND",
					CliUtils.getLocalizedMessage("DIM_BUILD_ESSBASE_CONNECTION_NOT_ESTABLISHED"));
			CliLogger.getInstance().logException(ce.getErrorMessage(), e);
			throw ce;
		}
		return conInfo;
	}
	
	public void closeConnection(EssbaseConnectionInfo connInfo) throws CliException {
		try {
			// Disconnects the server before signing off. Each step is skipped when its object is
			// missing or already closed, so a partly filled connection can still be closed.
			if (connInfo.getOlapSvr() != null && connInfo.getOlapSvr().isConnected()) {
				connInfo.getOlapSvr().disconnect();
			}
			if (connInfo.getEss() != null && connInfo.getEss().isSignedOn()) {
				connInfo.getEss().signOff();
			}
		} catch (EssException e) {
			CliException ce = CliUtils.getCliException(0, "EXCEPTION_INVALID_STREAM_COMMAND",
					CliUtils.getLocalizedMessage("DIM_BUILD_ESSBASE_CONNECTION_NOT_CLOSED"));
			CliLogger.getInstance().logException(ce.getErrorMessage(), e);
			throw ce;
		}

	}

}
