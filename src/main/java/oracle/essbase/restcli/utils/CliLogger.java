/*
 * Process-wide logger that prefixes each message with the CLI instance id and writes through an
 * ODL logger named oracle.essbase.restcli. getInstance creates the single instance on first use,
 * and logInfo, logDebug and logException map to the info, fine and severe levels.
 */
package oracle.essbase.restcli.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLogger;
import oracle.essbase.restcli.pojo.CliException;

public class CliLogger {

	private Logger logger = ODLLogger.getODLLogger("oracle.essbase.restcli");
	private String instanceId;
	private static CliLogger cliLogger;
	private CliLogger () {
		try {
			instanceId = "ESSCLI_INSTANCE_ID : " + CliUtils.getEssCliInstanceId();
		} catch (CliException e) {
			// The prefix is set before logging the failure, so that log line starts with an empty
			// id rather than null.
			instanceId = "";
			logException("Exception for get instance id ",e);
		}
	}
	
	/**
	 * Created lazily on the first call, without locking.
	 */
	public static CliLogger getInstance(){
		if(cliLogger==null)
			cliLogger = new CliLogger();
		return cliLogger;
	}
	
	public void logInfo(String msg){
		String message = instanceId+", "+msg;
		logger.info(message);
	}

	public void  logDebug(String msg){
		String message = instanceId+", "+msg;
		logger.fine(message);
	}

	public void logException(String msg){
		String message = instanceId+", "+msg;
		logger.severe(message);
	}
	
	public void logException(String msg, Throwable throwable){
		String message = instanceId+", "+msg;
		logger.log(Level.SEVERE, message, throwable);
	}
}
