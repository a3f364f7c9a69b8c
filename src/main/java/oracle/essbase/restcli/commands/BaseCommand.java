/*
 * Abstract base for CLI commands. It holds a command's name, HTTP method, REST context, two
 * commons-cli option sets, query parameters, argument groups and help text.
 * validateInputParameters runs the shared checks before each command's own hook. processResponse
 * reads the reply body, sorts it by status family and dispatches it to a handler; the client and
 * server error handlers turn it into a CliException.
 */
package oracle.essbase.restcli.commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;
import oracle.essbase.restcli.utils.JsonUtils;

import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public abstract class BaseCommand {

	private String name;

	/**
	 * Holds help, verbose and every option added without an argument; options that take an
	 * argument are left out.
	 */
	private Options defaultOptions = new Options();

	/**
	 * Holds verbose plus every option passed to addOption, with or without an argument. Help is
	 * not in it, so printHelp adds help itself and getRequiredOptionsCount never counts it.
	 */
	private Options withArgNameOptions = new Options();

	private String httpMethod;

	private String restContext;

	/**
	 * Maps long option name to argument name for options that take an argument, kept in the order
	 * the options were added.
	 */
	private Map<String,String> optionNameArgNameMap = new LinkedHashMap<String, String>();
	
	private List<String> qParameters = new ArrayList<String>();

	private List<String[]> argsGroupList = new ArrayList<String[]>();
	
	private List<String> exampleSyntaxes = new ArrayList<String>();
	
	private String description;
	
	private String helpHeader;
	
	private String helpFooter;
	
	private List<String> optionsNameList = new ArrayList<String>();

	public BaseCommand(String name, String description,String restContext) {
		initialize(name, description, restContext);
	}

	/**
	 * addOptions and addExampleSyntaxes are called from here, so a subclass's versions run before
	 * its own field initializers and constructor body. Work that needs subclass state, as in
	 * Clear's initialize, has to follow the super call.
	 */
	private void initialize(String name, String description, String restContext) {
		this.name = name;
		this.description = description;
		this.restContext = restContext;
		// Commands use GET unless they change it, as BaseJobs does with Post.
		httpMethod = "Get";
		defaultOptions.addOption(CliOptions.HELP);
		defaultOptions.addOption(CliOptions.VERBOSE);
		withArgNameOptions.addOption(CliOptions.VERBOSE);
		optionsNameList.add(CliOptions.HELP.getOpt());
		optionsNameList.add(CliOptions.HELP.getLongOpt());
		optionsNameList.add(CliOptions.VERBOSE.getOpt());
		optionsNameList.add(CliOptions.VERBOSE.getLongOpt());
		addOptions();
		addExampleSyntaxes();
	}

	public String getName(){
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Options getDefaultOptions() {
		return defaultOptions;
	}

	public Options getWithArgNameOptions(){
		return withArgNameOptions;
	}

	public String getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(String httpMethod) {
		this.httpMethod = httpMethod;
	}

	public String getRestContext() {
		return restContext;
	}

	public void setRestContext(String restContext) {
		this.restContext = restContext;
	}

	public Map<String,String> getOptionNameArgNameMap() {
		return optionNameArgNameMap;
	}

	public void setOptionNameArgNameMap(Map<String,String> optionNameArgNameMap) {
		this.optionNameArgNameMap = optionNameArgNameMap;
	}

	public List<String> getQueryParameters() {
		return qParameters;
	}

	public void setQueryParameters(List<String> qParameters) {
		this.qParameters = qParameters;
	}

	public boolean hasQueryParameters() {
		return !qParameters.isEmpty();
	}

	/**
	 * An option that takes an argument goes only into withArgNameOptions and the name map; a flag
	 * goes into both option sets.
	 */
	public void addOption (Option option) {
		withArgNameOptions.addOption(option);
		if (option.hasArg()) {
			String optionName = option.getLongOpt();
			String argName = option.getArgName();
			optionNameArgNameMap.put(optionName, argName);
		}
		else {
			defaultOptions.addOption(option);
		}	
		optionsNameList.add(option.getOpt());
		optionsNameList.add(option.getLongOpt());
	}

	public void addQueryParameter(String parameter) {
		qParameters.add(parameter);
	}

	public void addArgsGroup(String[] argsGroup) {
		this.argsGroupList.add(argsGroup);
	}

	public List<String[]> getArgsGroupList() {
		return argsGroupList;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHelpHeader() {
		return helpHeader;
	}

	public void setHelpHeader(String helpHeader) {
		this.helpHeader = helpHeader;
	}

	public String getHelpFooter() {
		return helpFooter;
	}

	public void setHelpFooter(String helpFooter) {
		this.helpFooter = helpFooter;
	}

	
	public List<String> getOptionsNameList() {
		return optionsNameList;
	}

	public void setOptionsNameList(List<String> optionsNameList) {
		this.optionsNameList = optionsNameList;
	}
	
	/**
	 * 
	 * @return number of required arguments for the command
	 */
	public int getRequiredOptionsCount() {
		
		int count = 0;
		for (Option opt : withArgNameOptions.getOptions()) {
			if (opt.isRequired()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Prints help message using the option.
	 */
	public void printHelp () {
		System.out.println();
		HelpFormatter helpFormatter = new HelpFormatter();
		Options helpOptions = new Options();		
		// The help listing is built from withArgNameOptions plus help, so flags and options that
		// take an argument both appear.
		for(Option opt : withArgNameOptions.getOptions()) {
			helpOptions.addOption(opt);
		}
		helpOptions.addOption(CliOptions.HELP);
		String cmdSyntax = CliUtils.getCommandSyntax(this);
		if(description != null && description.trim().length() != 0) {
			System.out.println(description);
			System.out.println();
		}
		
		String exampleSyntax = getExampleSyntax();
		
		// Examples are added after any footer the command set; for example, Clear's list of valid
		// clear options is followed by its three example lines.
		if (exampleSyntax != null) {
			
			String exampleStr = "\nExample : \n" + exampleSyntax;
			if (helpFooter != null) {
				helpFooter = helpFooter + "\n" + exampleStr;
			}
			else {
				helpFooter = exampleStr;
			}
		}
		
		helpFormatter.printHelp(cmdSyntax, helpHeader, helpOptions, helpFooter);
	}
	
	public String getExampleSyntax() {
		StringBuilder syntax = new StringBuilder();

		for(String exampleSyntax : exampleSyntaxes) {
			// Each example becomes one line with a leading space, e.g. [esscs about] gives " esscs
			// about\n"; with no examples the result is an empty string.
			syntax.append(" ").append(exampleSyntax).append("\n");
		}
		return syntax.toString();
	}
	
	public void addExample(String exampleSyntax) {
		this.exampleSyntaxes.add(exampleSyntax);
	}
	
	
	/**
	 * 
	 * @param optionToArgMap
	 * @return true if parameters are valid, false otherwise
	 * @throws CliException
	 */
	public final boolean validateInputParameters(Map<String, String> optionToArgMap) throws CliException {
		
		CliLogger.getInstance().logDebug(name + " : Validating input parameters");
		// Argument groups are checked first; the empty-value check and the command's own
		// validateParameters run only when that check returns true.
		boolean valid = CliUtils.validateArgsGrpParameters(this, optionToArgMap);

		if(valid) {
			// Check for empty values of options
			CliUtils.validateEmptyParameterValues(optionToArgMap);
			valid = validateParameters(optionToArgMap);
		}
		return valid;
	}

	/**
	 * 
	 * @param optionToArgMap
	 * @return true if arguments are valid
	 * @throws CliException 
	 */
	public boolean validateParameters(Map<String, String> optionToArgMap) throws CliException {

		// This default hook accepts everything; commands override it to check or rewrite their own
		// values, as Clear does.
		return true;
	}
	
	public void processResponse(Response response) throws CliException {
		
		MediaType mediaType = response.getMediaType();
		
		String responseStr = "";
		
		// Don't read response entity if it's media type is octet-stream.
		// Because it is a file download. So we can't read it as a string
		if (mediaType != null && !mediaType.equals(MediaType.APPLICATION_OCTET_STREAM_TYPE) && response.hasEntity()) {
			responseStr = response.readEntity(String.class);
		}
		
		CliLogger.getInstance().logDebug(name + " : response - " + responseStr);
		// The hundreds class of the status picks the handler, e.g. 204 goes to
		// handleSuccessResponse, 404 to the client handler, 503 to the server handler, and 302
		// falls to handleOtherResponse.
		Response.Status.Family responseFamily = Response.Status.Family.familyOf(response.getStatus());
		
		switch (responseFamily) {

			case SUCCESSFUL:
				// Got success response
				handleSuccessResponse(response, responseStr);
				break;

			case INFORMATIONAL:
				// Got informational response
				handleInformationResponse(response, responseStr);
				break;

			case CLIENT_ERROR:
				// Got client side error
				handleClientErrorResponse(response, responseStr);
				break;

			case SERVER_ERROR:
				// Got server side error
				handleServerErrorResponse(response, responseStr);
				break;

			default:
				handleOtherResponse(response, responseStr);
				break;
		}
	}

	public abstract void addOptions();

	/**
	 * 
	 * @param response
	 * @param responseStr - HTTP Response body
	 * @throws CliException
	 */
	public abstract void handleSuccessResponse(Response response, String responseStr) throws CliException;
	
	/**
	 * Prints the body and returns without throwing, as handleOtherResponse also does, so
	 * processing carries on normally.
	 */
	public void handleInformationResponse(Response response, String responseStr) {
		System.out.println("Informational response : " + responseStr);
	}
	
	/**
	 * Always throws. The message comes from the HTML body when it contains <html> (any case);
	 * otherwise it is built from the errorMessage and errorCode JSON properties.
	 */
	public void handleClientErrorResponse(Response response, String responseStr) throws CliException {
		String errorMessage = "";

		// Check whether it's HTML response or not.
		if (responseStr.toLowerCase().contains("<html>")) {
			errorMessage = CliUtils.getErrorMessageFromHtmlResponse(response, responseStr);
		}
		else {
			String errMsgResponse = JsonUtils.getPropertyValueFromJson(responseStr, "errorMessage");
			String errorCode = JsonUtils.getPropertyValueFromJson(responseStr, "errorCode");
			errorMessage = CliUtils.getActualErrorMessage(errorCode, errMsgResponse);
		}

		CliException e = CliUtils.getCliException(0, "EXCEPTION_CLIENT_ERROR", errorMessage);

		CliLogger.getInstance().logException(errorMessage);
		throw e;
	}
	
	 public void handleServerErrorResponse(Response response, String responseStr) throws CliException {
		 
		 String searchString = "Exception:";
		 // Takes the text after the last "Exception:", e.g. "IllegalStateException: Cube locked"
		 // gives " Cube locked" with its leading space. Without that marker it uses the HTML
		 // message or the raw body, and it always throws.
		 int pos = responseStr.lastIndexOf(searchString);
		 String serverErrorMsg = "";
		 
		 if (pos > -1) {
			 serverErrorMsg = responseStr.substring(pos + searchString.length()); 
		 }
		 else {
			 // Check whether it's HTML response or not.
			 if (responseStr.toLowerCase().contains("<html>")) {
				 serverErrorMsg = CliUtils.getErrorMessageFromHtmlResponse(response, responseStr);	 
			 }
			 else {
				 serverErrorMsg = responseStr; 
			 }
		 }
		 CliException e = CliUtils.getCliException(0, "EXCEPTION_SERVER_ERROR", serverErrorMsg);
		 CliLogger.getInstance().logException(serverErrorMsg);
		 throw e;
	 }

	public void handleOtherResponse(Response response, String responseStr) {
		System.out.println("Other error : " + responseStr);
	}

	/**
	 * By default the request parameters are empty and the input map is ignored; job commands
	 * override this to build their request body.
	 */
	public Map<String,Object> getRestParametersMap(Map<String, String> attributeValue) {
		Map<String, Object> params = new HashMap<String, Object>();
		return params;
	}

	public abstract void addExampleSyntaxes();
}
