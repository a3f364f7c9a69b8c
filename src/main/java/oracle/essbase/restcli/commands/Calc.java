package oracle.essbase.restcli.commands;

import java.util.Map;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * esscs calc command. This command calculates the database with the specified calculation.
 *
 */

public class Calc extends BaseJobs {
	
	/**
	 * Constructor for {@code Calc} command.
	 */
	public Calc() {
		// The job type is "calc", the same as the command name.
		super("calc", CliConstants.COMMAND_CALC_DESC);
	}

	@Override
	public void addOptions() {
		addOption(CliOptions.APPLICATION);
		addOption(CliOptions.DATABASE);
		addOption(CliOptions.SCRIPT);
	}
	

	@Override
	public boolean validateParameters(Map<String, String> optionToArgMap) throws CliException {
		
		String calcScript = optionToArgMap.get("script");
		
		// Check for wild cards in file name
		CliUtils.checkWildCardsInFileName(calcScript);
		
		CliUtils.isValidFileExtension(calcScript, "csc");

		return true;
	}
	
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs calc -application Sample -db Basic -script calcAll.csc");
		
	}
}
