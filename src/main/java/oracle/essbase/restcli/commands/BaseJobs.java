package oracle.essbase.restcli.commands;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.Response;

import oracle.essbase.restcli.manager.CommandManager;
import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

/**
 * Base class for Jobs.
 */

public abstract class BaseJobs extends BaseCommand {

	private String jobType;
	
	protected JobDetail jobDetail;

	/**
	 * With this constructor the job type equals the command name.
	 */
	public BaseJobs(String name, String desc) {
		this(name, desc, name);
	}

	public BaseJobs(String name, String desc, String jobType) {
		// All jobs are posted to the "jobs" context.
		super(name, desc,"jobs");
		super.setHttpMethod("Post");
		this.jobType = jobType;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	@Override
	/**
	 * Handles success response of Job Rest API.
	 * Retrieves Job job_ID value and polls the job detail command until the job status is no longer 100.
	 */
	public void handleSuccessResponse(Response response, String responseStr) throws CliException {

		//retrieving job_ID from the response and passing it to the job detail command
		String jobId = JsonUtils.getPropertyValueFromJson(responseStr, "job_ID");
		CliUtils.printLocalizedMessage("JOB_SUBMITTED", new String[]{getName(), jobId});
		CliUtils.printLocalizedMessage("JOB_EXECUTION_IN_PROGRESS");
		jobDetail = new JobDetail(jobId,this);

		do {
			try {
				TimeUnit.SECONDS.sleep(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			System.out.print(".");
			CommandManager.getInstance().parseCommand(jobDetail, new String[0]);
		} while (jobDetail.getJobStatus().equalsIgnoreCase("100"));
	}

	@Override
	public Map<String, Object> getRestParametersMap(Map<String, String> attributeValue) {
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> paramsMap = new HashMap<String, String>();
		String userName = null;
		for (Map.Entry<String, String> entry : attributeValue.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();

			String newKey = null;
			switch (key) {
				// Falls through to share the put. The database option is sent as "db".
				case "application" :
					newKey = "application";
				case "database" :
					newKey = newKey != null ? newKey : "db";
					params.put(newKey, value);
					break;
				// Only used below to build the Deploy catalog path; it is not sent as a parameter.
				case "connectedUserName" : 
					userName = value;
					break;
				case "restructureOption" :
					if (this instanceof Deploy) {
						key = "buildOption";
					}
					paramsMap.put(CliConstants.getLowercaseOptOrJobParamName(key,false), value);
					break;
					
				// For Dataload and DimBuild these become file, rule and user, and blank values are
				// dropped. For other commands a failed type check continues into the following
				// cases and ends in the default, which sends the value under its own name.
				case "rulesFile" : 
				case "fileName" : 
				case "username" : 
					if ((this  instanceof Dataload) || (this instanceof DimBuild)) {
						if (value != null && value.trim().length() != 0) {
							newKey = "fileName".equals(key) ? "file" : "rulesFile".equals(key) ? "rule" : "username".equals(key) ? "user" : key;
							paramsMap.put(newKey, value);
						}
						break;
					}
					// falls through for other commands
				case "threadsCount" :
					if (this instanceof LcmExport) {
						paramsMap.put("threads", value);
						break;
					}
					// falls through
				case "clearOption" :
					if (this instanceof Clear) {
						paramsMap.put("option", value);
						break;
					}
					// falls through
				case "regionSpec" : 
					key = "regionSpec".equals(key) ? "partialDataExpression" : key;
					// falls through
				default :
					paramsMap.put(CliConstants.getLowercaseOptOrJobParamName(key,false), value);
					break;
			}
		}

		if(this instanceof Deploy) {
			// Example: connected user "admin" gives catalogExcelPath "/users/admin".
			String path = "/users/" + userName;
			paramsMap.put("catalogExcelPath", path) ;
		}
		params.put("jobtype", jobType);
		params.put("parameters", paramsMap);
		return params;
	}
}
