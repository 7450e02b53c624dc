/*
 * Turns a command-line array into a FWDownloaderArguments object in two passes. The first pass
 * sorts tokens into single-dash options that take a value, double-dash flags and plain words. The
 * second pass maps known option keys onto typed connection settings. Missing required settings
 * print the usage text and end the process, while malformed tokens and unknown user levels throw
 * IllegalArgumentException. The returned object carries a progress listener that prints to
 * standard output, and the logger switch taken from the plain words.
 */
package de.galrivio.sopas.div06.firmwareupdate.standalone;

import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.div06.firmwareupdate.model.IDownloadListener;
import de.galrivio.sopas.div06.firmwareupdate.model.Status;
import de.galrivio.sopas.scl.ColaDialect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArgumentsParser {

    /**
     * Accepted values of the userlevel option, each mapped to the DAUserLevel constant of the same
     * name; the string switch matches them case-sensitively.
     */
    private static final String SERVICE = "service";
    private static final String SICKSERVICE = "sickservice";
    private static final String PRODUCTION = "production";
    private static final String OPERATOR = "operator";
    private static final String DEVELOPER = "developer";
    private static final String AUTHORIZEDCLIENT = "authorizedclient";
    private static final String MAINTENANCE = "maintenance";
    /**
     * Keys of single-dash options, matched exactly against the text after the dash.
     */
    private static final String SSP_LOCATION_OPTION = "ssp";
    private static final String SSD_LOCATION_OPTION = "sdd";
    private static final String IP_ADDRESS_OPTION = "ip";
    private static final String PORT_OPTION = "port";
    private static final String PROTOCOL_OPTION = "protocol";
    private static final String DIALECT_OPTION = "dialect";
    private static final String USER_LEVEL_OPTION = "userlevel";
    private static final String PASSWORD_OPTION = "password";

    /**
     * Parses all arguments and returns a new {@link FWDownloaderArguments} object with all
     * necessary parameters.
     *
     * @param args
     *            Program arguments given by the command line
     * @return {@link FWDownloaderArguments} object with all necessary properties
     */
    public static FWDownloaderArguments parseArguments(String[] args) {

        // A missing or empty array prints the usage text and ends the process with status -1, so
        // no arguments object is returned in that case.
        if (args == null || args.length == 0) {
            System.out.println("You did not specify any arguments.\n" + getUsageInfo());
            System.exit(-1);
        }

        // Example: "-port 2112 --x disableLogger" fills the options map with {port=2112}, the
        // double-dash list with [x] and the plain list with [disableLogger].
        List<String> l_argumentsList = new ArrayList<String>();
        Map<String, String> l_optionsList = new HashMap<String, String>();
        List<String> l_doubleOptsList = new ArrayList<String>();

        for (int i = 0; i < args.length; i++) {

            // Only the first character decides the kind of token; anything not starting with a
            // dash is a plain word.
            switch (args[i].charAt(0)) {
            case '-':

                // A lone "-" is rejected here.
                if (args[i].length() < 2) {
                    throw new IllegalArgumentException("Not a valid argument: " + args[i]);
                }
                // --opt
                if (args[i].charAt(1) == '-') {

                    // "--" with nothing after it is rejected; otherwise the text after both dashes
                    // is stored.
                    if (args[i].length() < 3) {
                        throw new IllegalArgumentException("Not a valid argument: " + args[i]);
                    }
                    l_doubleOptsList.add(args[i].substring(2, args[i].length()));

                }
                else {

                    // A single-dash option always takes the next token as its value, even one that
                    // starts with a dash, so "-ip -port" stores "-port" as the ip value.
                    if (args.length - 1 == i) {
                        throw new IllegalArgumentException("Expected arg after: " + args[i]);
                    }
                    // A repeated option keeps only its last value because put overwrites the key;
                    // i is advanced so the value is not classified again as a token.
                    l_optionsList.put(args[i].substring(1), args[i + 1]);
                    i++;
                }

                break;
            default:
                l_argumentsList.add(args[i]);
                break;
            }
        }

        // -1 and null mark required settings as unset for the check below; the user level falls
        // back to MAINTENANCE and the password to the empty string when those options are absent.
        String l_sspLocation = null;
        String l_sddLocation = null;
        int l_port = -1;
        String l_ipAddress = null;
        CoLaProtocol l_protocol = null;
        ColaDialect l_dialect = null;
        DAUserLevel l_userlevel = DAUserLevel.MAINTENANCE;
        String l_password = "";
        // HashMap iteration order is unspecified, so when several options are bad, which one fails
        // first can vary; unknown keys only print a notice.
        for (String l_key : l_optionsList.keySet()) {
            switch (l_key) {
            case SSP_LOCATION_OPTION:
                l_sspLocation = l_optionsList.get(l_key);
                break;
            case SSD_LOCATION_OPTION:
                l_sddLocation = l_optionsList.get(l_key);
                break;
            case PORT_OPTION:
                // A non-numeric port makes Integer.parseInt throw NumberFormatException out of
                // this method.
                l_port = Integer.parseInt(l_optionsList.get(l_key));
                break;
            case IP_ADDRESS_OPTION:
                l_ipAddress = l_optionsList.get(l_key);
                break;
            case PROTOCOL_OPTION:
                // If findInstance yields null for the given text, the required-settings check
                // below stops the program.
                l_protocol = CoLaProtocol.findInstance(l_optionsList.get(l_key));
                break;
            case DIALECT_OPTION:
                // The text must be accepted by valueOf; the dialect is required here even though
                // the second protocol path in the updater does not use it.
                l_dialect = ColaDialect.valueOf(l_optionsList.get(l_key));
                break;
            case USER_LEVEL_OPTION:
                // Any text other than the seven names above throws, for example "Service" with a
                // capital letter.
                switch (l_optionsList.get(l_key)) {
                case SICKSERVICE:
                    l_userlevel = DAUserLevel.SICKSERVICE;
                    break;
                case SERVICE:
                    l_userlevel = DAUserLevel.SERVICE;
                    break;
                case PRODUCTION:
                    l_userlevel = DAUserLevel.PRODUCTION;
                    break;
                case OPERATOR:
                    l_userlevel = DAUserLevel.OPERATOR;
                    break;
                case DEVELOPER:
                    l_userlevel = DAUserLevel.DEVELOPER;
                    break;
                case AUTHORIZEDCLIENT:
                    l_userlevel = DAUserLevel.AUTHORIZEDCLIENT;
                    break;
                case MAINTENANCE:
                    l_userlevel = DAUserLevel.MAINTENANCE;
                    break;
                default:
                    throw new IllegalArgumentException(l_optionsList.get(l_key) + "is not a valid userlevel");
                }
                break;
            case PASSWORD_OPTION:
                l_password = l_optionsList.get(l_key);
                break;

            default:
                System.out.println("Unrecognizable option: " + l_key);
                break;
            }
        }

        // All six connection settings must be present; a port given explicitly as -1 also counts
        // as missing. Any gap prints usage and exits with status -1.
        if (l_sspLocation == null || l_sddLocation == null || l_port == -1 || l_ipAddress == null || l_protocol == null
                || l_dialect == null) {
            System.out.println(getUsageInfo());
            System.exit(-1);
        }

        FWDownloaderArguments l_args = new FWDownloaderArguments(l_ipAddress, l_port, l_sspLocation, l_sddLocation,
                l_protocol, l_dialect, new IHeadlessFirmwareProgressListener() {
                    // Starts at -1, so the first report is always printed unless its percentage is
                    // itself -1.
                    private int m_percent = -1;

                    @Override
                    public void state(IDownloadListener.Step step, int percent, Status status) {
                        // Prints only when the percentage changes, whatever the step or status:
                        // reports of 10, 10 and 20 print two lines, and a new step at an unchanged
                        // percentage is not shown.
                        if (percent != m_percent) {
                            this.m_percent = percent;
                            System.out.println(
                                    "Step " + step + " " + percent + "% finished. Status is " + status);
                        }
                    }

                    @Override
                    public void message(String message) {
                        System.out.println(message);
                    }
                });

        // The plain word must be exactly disableLogger; it makes the updater switch off the
        // registered loggers before connecting.
        if (l_argumentsList.contains("disableLogger")) {
            l_args.setInternalLoggerEnabled(false);
        }

        // The constructor takes neither value, so both are set here; each always has a value
        // because of the defaults above.
        l_args.setPassword(l_password);
        l_args.setUserLevel(l_userlevel);

        return l_args;
    }

    /**
     * Builds the help text shown before exiting; it lists only the single-dash options and does
     * not mention the disableLogger word.
     */
    private static String getUsageInfo() {
        StringBuilder l_sb = new StringBuilder();
        l_sb.append("\nWrong arguments. Usage:\n");
        l_sb.append("FWDownload.exe\t\t-ip [address] e.g. 192.168.0.1\n");
        l_sb.append("\t\t\t-port [port] e.g. 2112\n");
        l_sb.append("\t\t\t-ssp [SSP location] e.g. C:\\Firmware\\MLG2_1_0_4.spp\n");
        l_sb.append("\t\t\t-sdd [SDD location] e.g. C:\\DeviceDriver\\MLG2_1_0_4.sdd\n");
        l_sb.append("\t\t\t-protocol [CoLa Protocol] e.g. \"Cola AB\" or \"Cola 2\"\n");
        l_sb.append("\t\t\t-dialect [CoLa Dialect] e.g. \"Cola A\" or \"Cola B\"\n");
        l_sb.append("\t\t\t-userlevel [Userlevel] e.g. sickservice\n");
        l_sb.append("\t\t\t-password [Password for userlevel] e.g. \"mySecret\"\n");
        return l_sb.toString();
    }

}
