package de.galrivio.sopas.terminalfx.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

//------------------------------------------------------------------------------
/**
 * Parser for application arguments.
 */
public final class SopasTerminalArgumentsParser {
  private static final Logger LOG = Logger.getLogger(SopasTerminalArgumentsParser.class.getName());

  private static final String OPTION_WORKING_DIRECTORY = "-wd";

  private SopasTerminalArgumentsParser() {}

  //------------------------------------------------------------------------------
  /**
   * Parses application arguments.
   * <p>
   * All arguments are optional.
   * </p>
   *
   * @param args Command line arguments of the application
   * @return Parsed arguments
   */
  public static SopasTerminalArguments parseArguments(final String[] args) {
    LOG.setLevel(Level.INFO);

    String l_workingDirectory = null;

    if (args.length > 0) {
      // Scanning stops at the first argument that does not start with "-", and everything after it
      // is ignored.
      for (int i = 0; (i < args.length) && args[i].startsWith("-"); ) {
        // check for option
        final String l_arg = args[i++];
        // The option is matched case-insensitively. "-wd" as the last argument is ignored, unknown
        // options are skipped, and a repeated "-wd" keeps the last value.
        if (l_arg.equalsIgnoreCase(OPTION_WORKING_DIRECTORY) && (i < args.length)) {
          l_workingDirectory = args[i++];
          LOG.log(Level.INFO, "Configure terminal with working directory "+l_workingDirectory);
        }
      }
    }

    return new SopasTerminalArguments(l_workingDirectory);
  }
}
