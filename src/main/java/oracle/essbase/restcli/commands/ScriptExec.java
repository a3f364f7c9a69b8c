/*
 * Runs a script file as a job on an application and database. Only the file extension sets the job
 * type: for example "abc.msh" yields "msh" and the type maxl, while "abc.gsh" yields groovy. The
 * extension check runs first, so the switch only sees supported extensions. The job itself is
 * submitted by the BaseJobs superclass.
 */
package oracle.essbase.restcli.commands;

import java.util.Map;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * Class for processing Execute Script command
 * 
 *
 */
public class ScriptExec extends BaseJobs{

	public ScriptExec() {
		super("script", CliConstants.COMMAND_SCRIPT_EXEC_DESC);

		// Application and database are registered together as an argument group, and both are
		// added as options below.
		addArgsGroup(new String[]{"application", "database"});
	}

	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addOptions()
	 */
	@Override
	public void addOptions() {
		addOption(CliOptions.SCRIPT);
		addOption(CliOptions.APPLICATION);
		addOption(CliOptions.DATABASE);
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.BaseCommand#validateParameters(java.util.Map)
	 */
	@Override
	public boolean validateParameters(Map<String,String> parametersMap)
			throws CliException {
		
		String script = parametersMap.get("script");
		
		// This must run before getFileExtension and the switch, because the switch has no error
		// branch of its own.
		CliUtils.isValidFileExtension(script, CliConstants.SUPPORTED_EXTENSIONS_SCRIPT_EXEC);
		
		String ext = CliUtils.getFileExtension(script);
		// The comparison is case-sensitive.
		switch (ext) {
		case "msh":
			setJobType("maxl");
			break;
		case "gsh":
			setJobType("groovy");
			break;
		default:
			//Invalid extension case is handled in isValidFileExtension() method.
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see oracle.essbase.restcli.commands.CliCommand#addExampleSyntaxes()
	 */
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs script -script abc.msh -application Sample -db Basic");
		addExample("esscs script -script abc.gsh -application Sample -db Basic");
	}
}
