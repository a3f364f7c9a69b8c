/*
 * Defines the clear command, a job of type clear that takes an application, a database and the
 * optional clearOption and regionSpec. Validation turns the clear option the user typed into the
 * code from the ASO or BSO option tables and enforces that regionSpec comes with PARTIAL_DATA. It
 * then writes the code back into the argument map, which BaseJobs sends as the option parameter.
 */
package oracle.essbase.restcli.commands;

import java.util.Map;

import oracle.essbase.restcli.pojo.CliException;
import oracle.essbase.restcli.utils.CliConstants;
import oracle.essbase.restcli.utils.CliLogger;
import oracle.essbase.restcli.utils.CliOptions;
import oracle.essbase.restcli.utils.CliUtils;

/**
 * esscs clear command. This command clears the contents of a database.
 *
 */

public class Clear extends BaseJobs {
	
	/**
	 * Constructor for {@code Clear} command.
	 */
	public Clear() {
		super("clear", CliConstants.COMMAND_CLEAR_DESC);
		// This runs after the super constructor has already called addOptions, so the footer set
		// here sits alongside the options registered there.
		initialize();
	}

	private void initialize() {
		
		// clearOption and regionSpec are registered as an argument group, which
		// validateInputParameters checks before validateParameters.
		String[] clrOptArgsGrp = {"clearOption", "regionSpec"};
		this.addArgsGroup(clrOptArgsGrp);
		String validClrOptBsoString = CliUtils.getValidValuesOfOptionForHelp(CliConstants.CLEAR_OPTIONS_BSO);
		String validClrOptAsoString = CliUtils.getValidValuesOfOptionForHelp(CliConstants.CLEAR_OPTIONS_ASO);
		String helpFooterMsg = CliUtils.getMessage("HELP_CLEAR_OPTIONS", new String[]{validClrOptBsoString, validClrOptAsoString});
		setHelpFooter("\n" + helpFooterMsg);
	}

	@Override
	public void addOptions() {
		
		addOption(CliOptions.APPLICATION);
		addOption(CliOptions.DATABASE);
		// Both are optional here; validateParameters enforces that regionSpec goes only with
		// PARTIAL_DATA.
		addOption(CliOptions.getOptionalOption(CliOptions.CLEAR_OPTION));
		addOption(CliOptions.getOptionalOption(CliOptions.REGION_SPEC));
	}
	

	@Override
	public boolean validateParameters(Map<String, String> optionToArgMap) throws CliException {
		// regionSpec is only valid with, and required by, the PARTIAL_DATA option.
		if (optionToArgMap.containsKey("clearOption") ){
			String clearOpt = optionToArgMap.get("clearOption");
			
			String clearOptCD = null;
			// The ASO table is searched first and the BSO table only if it has no match. Neither
			// loop stops early, so when several rows match, the last one's code wins.
			for(String[] clrOpt : CliConstants.CLEAR_OPTIONS_ASO) {
				if(clrOpt[0].equalsIgnoreCase(clearOpt)) {
					clearOptCD = clrOpt[2];
				}
			}
			
			if(clearOptCD == null) {
				for(String[] clrOpt : CliConstants.CLEAR_OPTIONS_BSO) {
					if(clrOpt[0].equalsIgnoreCase(clearOpt)) {
						clearOptCD = clrOpt[2];
					}
				}
			}
			
			/* 
			 * LEVEL_ZERO is accepted as an alias of NON_INPUT_BLOCKS.
			 */
			if(clearOptCD == null && clearOpt.equalsIgnoreCase("LEVEL_ZERO")){
				clearOptCD = "NON_INPUT_BLOCKS";
			}
			
			if (clearOptCD == null) {
				CliException ca = CliUtils.getCliException(0, "EXCEPTION_INVALID_VALUE_FOR_OPTION", new String[]{"clearOption"});
				CliLogger.getInstance().logException(ca.getErrorMessage());
				throw ca;
			}
			// The test uses the matched code, not the typed text, so any spelling that maps to
			// PARTIAL_DATA needs regionSpec, and every other code rejects it.
			boolean partialDataOption = clearOptCD.equalsIgnoreCase("PARTIAL_DATA");
			if(optionToArgMap.containsKey("regionSpec")) {
				if(!partialDataOption) {
					CliException ca = CliUtils.getCliException(0, "EXCEPTION_INVALID_OPTION_REGION_SPEC");
					CliLogger.getInstance().logException(ca.getErrorMessage());
					throw ca;
				}
			}
			else if(partialDataOption){
				CliException ca = CliUtils.getCliException(0, "EXCEPTION_MISSING_REGION_SPEC");
				CliLogger.getInstance().logException(ca.getErrorMessage());
				throw ca;	
			}
			// The map passed in is changed in place, so later steps see the code rather than the
			// value the user typed.
			optionToArgMap.put("clearOption", clearOptCD);
		}
		// Without clearOption nothing is checked here, so regionSpec alone is not rejected by this
		// method.
		return true;
	}
	
	@Override
	public void addExampleSyntaxes() {
		addExample("esscs clear -application Sample -db Basic -option ALL_DATA");
		addExample("esscs clear -application ASOSamp -db Basic -option ALL_AGGREGATIONS");
		addExample("esscs clear -application ASOSamp -db Basic -option PARTIAL_DATA -regionspec \"{([Jan],[Sale],[Cash])}\"");
	}
}
