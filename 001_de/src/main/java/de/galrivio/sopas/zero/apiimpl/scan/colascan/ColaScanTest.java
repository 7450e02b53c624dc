/*
 * Runs an interactive console session that scans for CoLa devices and lets the user send commands
 * to one chosen result, all through one shared ColaDiscovery instance and one Scanner on
 * System.in. Each pass of the outer loop pauses, prints a banner and reads a command letter. On
 * 's' it runs a blocking scan while a helper thread prints progress dots, then prints the AutoIP
 * and CoLa results and offers a numbered device menu. Each device command reads its own parameters
 * and calls one discovery method: remote scan, remote FindMe, remote network change, local IP
 * change, FindMe or a DX/DP info query. printResult formats one result and serves both the listing
 * and the info query, and setLoggerGlobal runs once before anything else.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;
import de.galrivio.sopas.zero.apiimpl.scan.ScanListenerSupport;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.filter.AcceptAnythingFilter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * This class is used for testing the Scan Commands from the Device Zero API.
 */
public class ColaScanTest {

	/**
	 * Main method.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// All work happens in colaScan, whose outer loop has no exit of its own, so main only ends
		// through System.exit or an exception escaping colaScan.
		colaScan();
	}

	/**
	 * Performs a colaScan. It tries to detect and parse the answers from the
	 * device. It is possible to choose to perform a Remote CoLa-Scan,
	 * Remote-FindME command, Remote Change-IP command and also the
	 * Device-Info-Command
	 * 
	 * @throws UnknownHostException
	 * @throws IOException
	 */
	public static void colaScan() throws UnknownHostException, IOException {
		
		// Runs before the discovery object is built, so records below SEVERE logged during the
		// scans are dropped by the root logger's handlers.
		setLoggerGlobal(Level.SEVERE);

		// A single discovery instance is created before the loops and reused for every scan and
		// every device command in the session.
		ColaDiscovery l_colaScan = new ColaDiscovery(3000, false, true);

		// The same filter is passed to both the local scan and the remote scan, so neither narrows
		// the devices it reports.
		AcceptAnythingFilter l_acceptAnythingFilter = new AcceptAnythingFilter();
		// The command prompt reads whole lines with nextLine, while the device menu and every
		// parameter prompt read single whitespace-separated tokens with next.
		Scanner l_scanner = new Scanner(System.in);

		// Every break out of the menu loop lands back here, so the one-second pause and the banner
		// come before the next command prompt.
		while (true) {
			try {
				// An interrupt during the pause is only printed and the session goes on.
				Thread.sleep(1000);
			} catch (InterruptedException l_ex) {
				l_ex.printStackTrace();
			}

			System.out
					.println("***************************************************************************");
			System.out
					.println("**********************  The new CoLa-Scan  ********************************");
			System.out
					.println("*******************  (c) 2015 The S0P4S Team  *****************************");
			System.out
					.println("***************************************************************************");
			System.out.println();

			// Menu loop: reads one command per pass; after a scan it is left with break so the
			// banner is printed again.
			while (true) {

				System.out
						.println("Press \"s\" to perform a CoLaScan, \"d\" to perform a DX scan or \"e\" to exit...");

				String l_input = null;

				boolean l_inputCorrect = false;
				// Re-reads lines until one is accepted; each rejected line prints a message and
				// waits for the next one.
				while (!l_inputCorrect) {
					l_input = l_scanner.nextLine();
					// matches needs the whole line to equal one of the three letters, so "S", " s"
					// or "scan" are rejected and only lowercase input reaches the checks below.
					if (l_input.matches("d|e|s")) {
						l_inputCorrect = true;
					} else {
						System.out.println("Did not recognize your command.");
					}
				}

				if (l_input.toLowerCase().equals("e")) {
					System.out
							.println("***************************************************************************");
					System.out
							.println("*************************** byebye ****************************************");
					System.out
							.println("***************************************************************************");
					l_scanner.close();
					// The Scanner is closed first, which also closes System.in, and System.exit
					// then ends the JVM; this is the only normal end of the session.
					System.exit(0);
				} else if (l_input.toLowerCase().equals("s")) {

					System.out.println("Multi-Threaded Scan initiated");

					System.out.print("|Scan started|");

					// Start time for the elapsed seconds printed once the scan returns.
					long l_currentTimeMillis = System.currentTimeMillis();

					// Progress thread: prints a dot every 100 ms while the scan blocks this
					// thread, about ten dots per second of scanning.
					Thread l_t = new Thread(new Runnable() {

						@Override
						public void run() {
							while (true) {
								System.out.print(".");
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									// An interrupt while sleeping ends the thread; one that
									// arrives while printing leaves the interrupt flag set, so the
									// next sleep throws at once and the thread still ends.
									return;
								}
							}
						}
					});

					// Started before searchSensors so the dots appear while the blocking scan
					// runs.
					l_t.start();
					// Stays null when searchSensors throws, which the check after the timing
					// output uses to skip the listing.
					AggregatedScanResult l_scanResults = null;
					try {
						// Blocks until the scan for both CoLa variants returns; a new
						// ScanListenerSupport object is created for every scan.
						l_scanResults = l_colaScan.searchSensors(
								l_acceptAnythingFilter,
								new ScanListenerSupport(), ScanManager.ScanType.CoLa1AndCoLa2);
					} catch (Exception e) {
						// Any exception is reduced to its message here and l_scanResults stays
						// null.
						System.out.println("Error: " + e.getMessage());
					} finally {
						// In finally so the dot thread stops on success and on failure alike;
						// without it the dots would keep printing.
						l_t.interrupt();
					}

					// Elapsed time uses integer division and so is truncated: 2999 ms prints as 2
					// seconds and anything under 1000 ms as 0.
					System.out.print("|Scan finished|\nMulti-Threaded Scan took "
							+ ((System.currentTimeMillis() - l_currentTimeMillis) / 1000)
							+ " seconds.\n\n");

					// A failed scan has no results to list. The break returns to the pause and the
					// banner.
					if (l_scanResults == null)
						break;

					System.out
							.println("************************************************");
					// This one map feeds the summary count, the detailed listing and the numbered
					// device menu below.
					Map<String, IColaDiscoveryResult> l_colaScanResults = l_scanResults
							.getColaScanResults();
					System.out.println("******* CoLa Scan found:    "
							+ l_colaScanResults.size() + " device(s) ********");

					Map<MacAddress, IAutoIPResult> l_autoIPResults = l_scanResults
							.getAutoIPResults();

					// The AutoIP block is printed only when the map is present and non-empty; a
					// null map is tolerated here.
					if (l_autoIPResults != null && !l_autoIPResults.isEmpty()) {

						System.out.println("******* AutoIP found:       "
								+ l_autoIPResults.size() + " device(s) ***********");

						for (IAutoIPResult l_autoIPResult : l_autoIPResults
								.values()) {
							System.out
									.println("----------------------------------------------------");
							System.out.println("\t\tDevice:\t\t"
									+ l_autoIPResult.getName());
							System.out.println("\t\tIP:\t\t"
									+ l_autoIPResult.getHostAddress());
							System.out.println("\t\tMAC:\t\t"
									+ l_autoIPResult.getMacAddress());
							System.out.println("\t\tIs reachable:\t\t"
									+ l_autoIPResult.isReachable());
							System.out
									.println("----------------------------------------------------");
						}
					}

					System.out
							.println("************************************************\n\n");

					// Number shown in each detailed block; it advances only after printResult
					// succeeds, so the error message names the position the failing device would
					// have taken.
					int i = 0;
					// Each key is looked up in turn, and a failure while printing one device is
					// caught so the remaining devices are still printed.
					for (String l_macAddress : l_colaScanResults.keySet()) {
						try {
							IColaDiscoveryResult l_iColaScanResult = l_colaScanResults
									.get(l_macAddress);
							printResult(i, l_iColaScanResult);
							i++;
						} catch (Exception e) {
							System.err.println("Cannot parse answer for the "
									+ i + "th device");
						}
					}

					// With no CoLa devices there is nothing to select, so break returns to the
					// pause and banner instead of showing an empty menu.
					if (l_colaScanResults.isEmpty())
						break;

					// Device selection loop: lists devices, reads a number or 'x' and runs one
					// command per pass; every break inside it reaches the break after the loop and
					// so the banner.
					boolean l_exitLoop = false;

					while (!l_exitLoop) {
						System.out
								.println("********************************************************************************************************************************************");
						System.out
								.println("To work with a device, press the Number key (0...x) of the specific device followed by [enter], to go back to the scan press 'x'.");
						int l_count = 0;
						// Menu numbers follow the values() iteration order, the same order toArray
						// uses below, so a typed number picks the device printed next to it while
						// the map is unchanged.
						for (IColaDiscoveryResult l_result : l_colaScanResults
								.values()) {
							boolean l_isEthernet = l_result.isEthernet();
							boolean l_isUSB = l_result.isUSB();
							// Requires that exactly one of the USB and Ethernet flags is set; with
							// XOR, both true or both false evaluate to false.
							Assert.evalAssertion(l_isUSB ^ l_isEthernet);
							String l_sensorType = "unknown connection";
							String l_connectionString = "unknown connection";
							if (l_isEthernet) {
								// The first character of the address text is dropped before it is
								// printed as the connection string.
								l_connectionString = l_result
										.toEthernetScanResult().getIPAddress()
										.toString().substring(1);

								l_sensorType = "Ethernet";
							} else if (l_isUSB) {
								l_connectionString = l_result.toUSBScanResult()
										.getUSBPath();
								l_sensorType = "USB";
							}

							System.out.println("\t " + l_count
									+ "\tDevice '" + l_result.getName()
									+ "' connected via " + l_sensorType + " on "
									+ l_connectionString);

							l_count++;
						}

						System.out
								.println("********************************************************************************************************************************************");

						// next returns one token, so a number or 'x' is read without waiting for
						// anything else on the line.
						String l_next = l_scanner.next();

						try {
							// 'x' in any case sets l_exitLoop and breaks; the break after the loop
							// then returns to the banner.
							if (l_next.trim().toLowerCase().equals("x")) {

								l_exitLoop = true;
								break;
							}

							// A token that is neither 'x' nor an integer throws
							// NumberFormatException, which the catch at the end of this try turns
							// into a message and a new listing.
							int l_parseInt = Integer.parseInt(l_next);
							Collection<IColaDiscoveryResult> l_values = l_colaScanResults
									.values();
							// The array gives index access for the typed number; toArray fills a
							// ColaDiscoveryResult[], so each value must be a ColaDiscoveryResult
							// at runtime or toArray throws ArrayStoreException.
							ColaDiscoveryResult[] l_scanArray = new ColaDiscoveryResult[l_values
									.size()];
							l_scanArray = l_values.toArray(l_scanArray);

							// An index outside the array re-prompts. The continue restarts
							// the device selection loop and prints the list again.
							if (l_parseInt < 0 || l_parseInt >= l_scanArray.length) {
								// With one device the only valid entry is 0, so a dedicated
								// message is printed; otherwise the range is 0 to length minus
								// one, for example 0 to 2 for three devices.
								if (l_scanArray.length == 1) {
									System.err
											.println("Please enter a valid device number (As only one device was found during the scan, you can only enter \"0\")");
								} else {
									System.err
											.println("Please enter a valid device number between 0 and "
													+ (l_scanArray.length - 1));
								}

								continue;
							} else {

								// Each command branch below reads l_scanArray[l_parseInt], which
								// the range check above has made a valid index.
								System.out
										.println("\nFor a remote scan, press 'r'.\nFor changing the IP-Address press 'p'.\nFor the findMe function press 'f'.\nFor the findMe-Remote function press 'b'.\nFor changing the IP-Address remotly press 'n'.\nFor the device info command press 'd'.");

								// The branches that follow are separate if statements, not
								// else-if, and each one tests l_next, so a branch that reassigns
								// l_next changes what the later checks see.
								l_next = l_scanner.next();

								// After this branch l_next holds the interface number text, which
								// parsed as an integer, so none of the later letter checks match
								// it.
								if (l_next.trim().toLowerCase().equals("r")) {

									boolean l_numberCorrect = false;
									int l_remoteScaninterfaceNumber = 0;
									// Re-prompts until the token parses as an int; any int,
									// negatives included, is accepted.
									while (!l_numberCorrect) {

										System.out
												.println("\nPlease type the interface number (e.g. 769) you want to scan:");

										l_next = l_scanner.next();

										try {
											l_remoteScaninterfaceNumber = Integer
													.parseInt(l_next.trim());
											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter a valid interface number.");
										}
									}

									ColaDiscoveryResult l_colaScanResult = l_scanArray[l_parseInt];
									AggregatedScanResult l_searchSensorsRemote = null;
										l_searchSensorsRemote = l_colaScan
												.searchSensorsRemote(
														l_acceptAnythingFilter,
														l_colaScanResult,
														l_remoteScaninterfaceNumber);
									
									// A null result leaves the selection loop, and the break after
									// that loop returns to the banner, so a new scan is needed
									// before another device can be picked.
									if (l_searchSensorsRemote == null) {
										System.out
												.println("No RemoteScan possible. Are the network addresses compatible?");
										break;
									}

									Map<String, IColaDiscoveryResult> l_colaScanResults2 = l_searchSensorsRemote
											.getColaScanResults();

									Set<String> l_keySet = l_colaScanResults2
											.keySet();

									for (String l_macAddress2 : l_keySet) {
										System.out
												.println("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
										// Each remote result is cast to
										// EthernetHubColaDiscoveryResult for its hub accessors; a
										// value of any other type would throw ClassCastException.
										EthernetHubColaDiscoveryResult l_iColaScanResult = (EthernetHubColaDiscoveryResult) l_colaScanResults2
												.get(l_macAddress2);

										System.out.println("HubSensor: "
												+ "\n\tName: "
												+ l_iColaScanResult
														.getApplicationSpecificName()
												+ "\n\tTypeCode: "
												+ l_iColaScanResult
														.getTypeCode()
												+ "\n\tIP-Address: "
												+ l_iColaScanResult
														.toEthernetScanResult()
														.getIPAddress()
														.toString()
														.substring(1)
												+ "\n\tMac Address: "
												+ l_iColaScanResult
														.toEthernetScanResult()
														.getMacAddress());

										// The route is built by appending each RemotePath's
										// toString with no separator between entries.
										List<RemotePath> l_internalAddress = l_iColaScanResult
												.getPathToDevice();

										StringBuilder l_sb = new StringBuilder();
										l_sb.append("\tRoute to device: ");

										for (RemotePath l_path : l_internalAddress) {
											l_sb.append(l_path);
										}
										System.out.println(l_sb.toString());

										System.out.println("\tInterfaces List: ");
										Map<Integer, String> l_scanInterfaces = l_iColaScanResult
												.getScanInterfaces();

										// Interface numbers and names are printed in the map's own
										// iteration order.
										for (Integer l_interfaceNumber : l_scanInterfaces
												.keySet()) {
											System.out
													.println("\t\tInterface number: "
															+ l_interfaceNumber);
											System.out
													.println("\t\tInterface name: "
															+ l_scanInterfaces
																	.get(l_interfaceNumber));
										}
									}

									System.out
											.println("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
									System.out.println();
								}

								// Remote FindMe: reads an interface number, a duration and a
								// target MAC, then sends through the selected device; this branch
								// and 'n' end with continue, so the later letter checks are
								// skipped.
								if (l_next.toLowerCase().equals("b")) {

									boolean l_numberCorrect = false;
									int l_remoteScaninterfaceNumber = 0;

									while (!l_numberCorrect) {

										System.out
												.println("\nPlease type the interface number (e.g. 769) you want to use for findMe remote:");

										l_next = l_scanner.next().trim();

										try {
											l_remoteScaninterfaceNumber = Integer
													.parseInt(l_next);
											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter a valid interface number.");
										}
									}

									l_numberCorrect = false;
									int l_duration = 0;

									// Any int is accepted as the duration here, unlike the local
									// FindMe prompt, which rejects negative values.
									while (!l_numberCorrect) {

										System.out
												.println("\nPlease type the duration of the FindMe command (e.g. 10) in seconds:");

										l_next = l_scanner.next().trim();

										try {
											l_duration = Integer
													.parseInt(l_next);
											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter a valid duration number.");
										}
									}

									l_numberCorrect = false;
									byte[] l_macAddress = new byte[6];

									while (!l_numberCorrect) {

										System.out
												.println("\nPlease type the MAC address of the device you want to send the FindMe command (e.g. 00:11:22:33:44:55):");

										l_next = l_scanner.next().trim();

										try {

											// Groups are parsed as base 16 and narrowed to a byte,
											// so "0A" gives 10 and "FF" gives 255, stored as -1;
											// fewer than six groups leave the remaining bytes
											// zero.
											String[] l_mac = l_next.split(":");

											// A new array on each attempt, so bytes parsed before
											// a rejected group do not carry into the next attempt.
											l_macAddress = new byte[6];
											for (int j = 0; j < l_mac.length; j++) {
												int l_parseInt2 = Integer
														.parseInt(l_mac[j], 16);
												l_macAddress[j] = (byte) l_parseInt2;
											}

											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter a valid MAC address.");
										}
									}

									ColaDiscoveryResult l_colaScanResult = l_scanArray[l_parseInt];

									try {
										boolean l_findMeRemote = l_colaScan
												.findMeRemote(
														l_colaScanResult,
														l_macAddress,
														l_duration,
														l_remoteScaninterfaceNumber);

										// true is reported as delivered and false as no answer; an
										// IOException goes to the catch below.
										if (l_findMeRemote) {
											System.out
													.print("\nDelivered FindMe to device with MAC: ");
											// %02X prints a byte argument as unsigned two-digit
											// hex, so -1 prints FF; every byte but the last is
											// followed by a colon, giving output like
											// 00:11:22:33:44:55.
											for (int j = 0; j < l_macAddress.length; j++) {
												if (j < l_macAddress.length - 1) {
													System.out.format("%02X:",
															l_macAddress[j]);
												} else {
													System.out.format("%02X ",
															l_macAddress[j]);
												}
											}
											System.out
													.print("successfully.\n\n");
										} else {
											System.out
													.print("No answer for FindMe to device with MAC: ");
											for (int j = 0; j < l_macAddress.length; j++) {
												System.out.format("%02X ",
														l_macAddress[j]);
											}
											System.out.println("\n");
										}
									} catch (IOException ex) {
										System.out
												.println("No Remote FindMe possible. "
														+ ex.getMessage());
										// An IOException leaves the selection loop and so returns
										// to the banner, which means a rescan before the next
										// command.
										break;
									}
									// After a send the selection loop repeats and lists the
									// devices again.
									continue;
								}

								// Remote network change: reads an interface number, a target MAC,
								// a new IP, subnet mask, gateway and a DHCP flag, then sends them
								// all through the selected device.
								if (l_next.toLowerCase().equals("n")) {

									boolean l_numberCorrect = false;
									int l_remoteScaninterfaceNumber = 0;

									while (!l_numberCorrect) {

										System.out
												.println("\nPlease type the interface number (e.g. 769) you want to use for changing the IP:");

										l_next = l_scanner.next().trim();

										try {
											l_remoteScaninterfaceNumber = Integer
													.parseInt(l_next);
											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter a valid interface number.");
										}
									}

									l_numberCorrect = false;
									l_numberCorrect = false;
									// This array is allocated once, not per attempt, so on a retry
									// any position not written again keeps the value from the
									// earlier attempt.
									byte[] l_macAddress = new byte[6];

									while (!l_numberCorrect) {

										System.out
												.println("\nPlease type the MAC address of the device you want to send the FindMe command (e.g. 00:11:22:33:44:55):");

										l_next = l_scanner.next().trim();

										try {
											String[] l_mac = l_next.split(":");

											for (int j = 0; j < l_mac.length; j++) {
												int l_parseInt2 = Integer
														.parseInt(l_mac[j], 16);
												l_macAddress[j] = (byte) l_parseInt2;
											}

											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter a valid MAC address.");
										}
									}

									l_numberCorrect = false;
									byte[] l_newIP = new byte[4];
									while (!l_numberCorrect) {
										System.out
												.println("\nPlease type the new IP address (e.g. 192.168.0.1):");

										l_next = l_scanner.next().trim();

										try {
											// The dot is escaped because split takes a regex and a
											// bare "." would match every character; each part is
											// parsed as decimal and narrowed, so 192 is stored as
											// -64.
											String[] l_ip = l_next.split("\\.");
											for (int j = 0; j < l_ip.length; j++) {

												int l_ipPart = Integer
														.parseInt(l_ip[j]);
												l_newIP[j] = (byte) l_ipPart;
											}

											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter a valid IP address.");
										}
									}

									l_numberCorrect = false;
									byte[] l_newSubnet = new byte[4];
									while (!l_numberCorrect) {
										System.out
												.println("\nPlease type the new subnet mask (e.g. 255.255.255.0):");

										l_next = l_scanner.next().trim();

										try {
											String[] l_subnet = l_next
													.split("\\.");
											// A new array on each attempt, so parts from a
											// rejected mask are not kept.
											l_newSubnet = new byte[4];
											for (int j = 0; j < l_subnet.length; j++) {

												int l_subnetPart = Integer
														.parseInt(l_subnet[j]);
												l_newSubnet[j] = (byte) l_subnetPart;
											}

											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter a valid subnet mask.");
										}
									}

									l_numberCorrect = false;
									byte[] l_gateway = new byte[4];
									while (!l_numberCorrect) {
										System.out
												.println("\nPlease type the new gateway address (e.g. 192.168.1.1):");

										l_next = l_scanner.next().trim();

										try {
											String[] l_subnet = l_next
													.split("\\.");

											for (int j = 0; j < l_subnet.length; j++) {
												int l_gatewayPart = Integer
														.parseInt(l_subnet[j]);
												l_gateway[j] = (byte) l_gatewayPart;
											}

											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter a valid gateway address.");
										}
									}

									l_numberCorrect = false;
									boolean l_isDHCPEnabled = false;
									while (!l_numberCorrect) {
										System.out
												.println("\nPlease type 'True' if you want the DHCP client to be enabled, 'False' otherwise:");

										l_next = l_scanner.next().trim();

										try {
											// parseBoolean returns true only for "true" in any
											// case and false for every other token, so this loop
											// ends after the first entry.
											l_isDHCPEnabled = Boolean
													.parseBoolean(l_next);

											l_numberCorrect = true;
										} catch (NumberFormatException e) {
											System.err
													.println("Please enter '1' or '0'.");
										}
									}

									ColaDiscoveryResult l_colaScanResult = l_scanArray[l_parseInt];

									try {
										// null is reported as no answer; otherwise an error code
										// of 0 takes the success branch and any other code the
										// failure branch.
										IIPConfigResult l_setNetworkAddressRemote = l_colaScan
												.setNetworkAddressRemote(
														l_colaScanResult,
														l_macAddress, l_newIP,
														l_newSubnet, l_gateway,
														l_isDHCPEnabled,
														l_remoteScaninterfaceNumber);

										if (l_setNetworkAddressRemote != null) {
											if (l_setNetworkAddressRemote
													.getErrorCode() == 0) {

												System.out
														.println("\nChanged the network parameters correctly to: ");
												System.out
														.print("\tIP Address:\t : ");
												for (int j = 0; j < l_newIP.length; j++) {
													int l_unsignedValue = 0;
													// Restores the unsigned octet: a stored -64 plus 256
													// prints as 192, while non-negative bytes print as
													// they are; the last octet gets no trailing dot.
													if (l_newIP[j] < 0) {
														l_unsignedValue = l_newIP[j] + 256;
													} else {
														l_unsignedValue = l_newIP[j];
													}

													if (j < l_newIP.length - 1) {
														System.out
																.print(l_unsignedValue
																		+ ".");
													} else {
														System.out
																.print(l_unsignedValue);
													}
												}

												System.out
														.print("\n\tSubnetMask:\t : ");

												for (int j = 0; j < l_newSubnet.length; j++) {
													int l_unsignedValue = 0;
													if (l_newSubnet[j] < 0) {
														l_unsignedValue = l_newSubnet[j] + 256;
													} else {
														l_unsignedValue = l_newSubnet[j];
													}

													if (j < l_newSubnet.length - 1) {
														System.out
																.print(l_unsignedValue
																		+ ".");
													} else {
														System.out
																.print(l_unsignedValue);
													}
												}

												System.out
														.print("\n\tGateway:\t : ");
												for (int j = 0; j < l_gateway.length; j++) {
													int l_unsignedValue = 0;
													if (l_gateway[j] < 0) {
														l_unsignedValue = l_gateway[j] + 256;
													} else {
														l_unsignedValue = l_gateway[j];
													}

													if (j < l_gateway.length - 1) {
														System.out
																.print(l_unsignedValue
																		+ ".");
													} else {
														System.out
																.print(l_unsignedValue);
													}
												}

												System.out
														.print("\n\tDHCP enabled:\t : "
																+ l_isDHCPEnabled
																+ "\n");

												System.out
														.println("Errorcode is: \t\t"
																+ l_setNetworkAddressRemote
																		.getErrorCode());
												System.out.println("IP config duration is: \t"
														+ l_setNetworkAddressRemote
																.getConfigDuration());
												System.out.println("UserText is: \t\t"
														+ l_setNetworkAddressRemote
																.getCustomText());
												System.out.println("\n");
											} else {
												System.out
														.println("\nChanging of IP Param was not possible:\n");
												System.out.println("ErrorCode: "
														+ l_setNetworkAddressRemote
																.getErrorCode());
												System.out.println("IP config duration: "
														+ l_setNetworkAddressRemote
																.getConfigDuration());
												System.out.println("UserText: "
														+ l_setNetworkAddressRemote
																.getCustomText());
											}
										} else {
											System.out
													.print("No answer for set network address remotly to device with MAC: ");
											for (int j = 0; j < l_macAddress.length; j++) {
												System.out.format("%02X ",
														l_macAddress[j]);
											}
										}
									} catch (IOException ex) {
										System.out
												.println("No set network address remotly possible. "
														+ ex.getMessage());
										// An IOException leaves the selection loop and so returns
										// to the banner.
										break;
									}
									// After a send the selection loop repeats and lists the
									// devices again.
									continue;
								}

								// Local IP change, only for Ethernet results; a single token
								// carries the IP, the mask and the gateway joined by ':'.
								if (l_next.toLowerCase().equals("p")) {

									ColaDiscoveryResult l_colaScanResult = l_scanArray[l_parseInt];

									if (!l_colaScanResult.isEthernet()) {
										System.out
												.println("Change IP Param does only work on Ethernet devices.");
										continue;
									}

									System.out
											.println("Please enter a new IP Address with subnetmask and default Gateway: (e.g. 192.168.1.2:255.255.255.0:192.168.1.1)");

									String l_newIP = l_scanner.next().trim();

									String[] l_split = l_newIP.split(":");
									// Fewer than three parts re-prompts through the selection
									// loop; parts after the third are ignored.
									if (l_split.length < 3) {
										System.err.println("Please enter IP address, subnet mask and gateway separated by ':'.");
										continue;
									}
									InetAddress l_newIPAddress;
									try {
										// getByName takes a literal address without a lookup but
										// resolves a hostname through DNS; a failure raises
										// UnknownHostException, caught below.
										l_newIPAddress = InetAddress
												.getByName(l_split[0]);

										System.out.println("\nChanging IP for "
												+ l_colaScanResult
														.getApplicationSpecificName()
												+ " to: "
												+ l_newIPAddress.toString()
														.substring(1));

										// The mask and gateway are resolved while the arguments
										// are evaluated, so an unknown mask or gateway aborts
										// before setManualConfiguration runs, after the "Changing
										// IP" line is already printed.
										l_colaScan
												.setManualConfiguration(
														l_colaScanResult,
														l_newIPAddress,
														InetAddress
																.getByName(l_split[1]),
														InetAddress
																.getByName(l_split[2]));

									} catch (UnknownHostException e) {
										System.err.println("Connot parse or find "
												+ l_newIP + ".");
									} catch (DeviceScanException l_ex) {
										System.err.println("IP Changing did not work: "
												+ l_ex.getMessage());
									}
								}

								// Local FindMe, only for Ethernet results; the 'p' branch ends
								// without continue, but l_next still holds "p" there, so neither
								// this check nor the 'd' check matches after it.
								if (l_next.toLowerCase().equals("f")) {

									ColaDiscoveryResult l_colaScanResult = l_scanArray[l_parseInt];

									if (!l_colaScanResult.isEthernet()) {
										System.out
												.println("FindMe does only work on Ethernet devices. For USB use the appropriate CoLa-Method");
										continue;
									}

									try {
										boolean l_numberCorrect = false;
										int l_duration = 1;
										while (!l_numberCorrect) {
											System.out
													.println("Please enter the duration for findMe in seconds (e.g. 20, greater than 0):");

											String l_durationAsString = l_scanner
													.next().trim();

											try {
												l_duration = Integer
														.parseInt(l_durationAsString);
												// Negative values are rejected by throwing into the
												// same catch as a parse error; 0 passes this check.
												if (l_duration < 0)
													throw new NumberFormatException(
															"Number must be > 0");
												l_numberCorrect = true;
											} catch (NumberFormatException e) {
												System.err
														.println("Please enter a valid number for duration (must be greater than 0).");
											}
										}

										System.out
												.println("\nSending FindMe to device "
														+ l_colaScanResult
																.getApplicationSpecificName() +"(Duration: "+ l_duration+"sec).");

										// true is reported as delivered and false as no answer; a
										// DeviceScanException goes to the catch below.
										boolean l_findMe = l_colaScan.findMe(
												l_colaScanResult, l_duration);

										if (l_findMe) {
											System.out
													.print("\nDelivered FindMe to device: "
															+ l_colaScanResult
																	.getApplicationSpecificName()
															+ " successfully\n\n");
										} else {
											System.out
													.print("\nNo answer for FindMe from device: "
															+ l_colaScanResult
																	.getApplicationSpecificName()
															+ ".\n\n");
										}
									} catch (DeviceScanException l_ex) {
										System.err.println("FindMe did not work: "
												+ l_ex.getMessage());
									}
								}
								// Device info query for the selected result; the prompt offers -1
								// for DX, and any other int is passed on as the interface number.
								if (l_next.toLowerCase().equals("d")) {

									ColaDiscoveryResult l_colaScanResult = l_scanArray[l_parseInt];
									try {
										boolean l_numberCorrect = false;
										int l_interfaceNumberAsInt = 1;
										while (!l_numberCorrect) {
											System.out
													.println("Please enter the interface number (-1 for DX):");

											String l_interfaceNumber = l_scanner
													.next().trim();

											try {
												l_interfaceNumberAsInt = Integer
														.parseInt(l_interfaceNumber);
												l_numberCorrect = true;
											} catch (NumberFormatException e) {
												System.err
														.println("Please enter a valid number for the interface number (must be greater or equal to -1).");
											}
										}

										System.out
												.println("\nSending DX/DP to device "
														+ l_colaScanResult
																.getApplicationSpecificName() + "(Interface Number: "+ l_interfaceNumberAsInt+").");

										AggregatedScanResult l_findMe = l_colaScan
												.getDeviceInfoTCP(l_colaScanResult,
														l_interfaceNumberAsInt);

										// An empty map means no reply; more than one result is
										// rejected with continue, so printResult only ever prints
										// a single reply, numbered 0.
										if (l_findMe.getColaScanResults()
												.isEmpty()) {
											System.out
													.println("No answer to DX/DP received");
										} else {

											Map<String, IColaDiscoveryResult> l_colaScanResults2 = l_findMe
													.getColaScanResults();
											Collection<IColaDiscoveryResult> l_values2 = l_colaScanResults2
													.values();

											if (l_values2.size() > 1) {
												System.out
														.println("Error. More than one result found");
												continue;
											}

											for (IColaDiscoveryResult l_iDeviceInfoResult : l_values2) {
												printResult(0, l_iDeviceInfoResult);
											}
										}

									} catch (DAException l_ex) {
										System.err.println("DX/DP did not work: "
												+ l_ex.getMessage()
												+ ".\nError 36 means wrong port number");
									}
								}
							}
						} catch (NumberFormatException e) {
							System.err.println("Please enter a valid number or 'x'.");
						}
					}
					// Reached when the selection loop ends through 'x' or a break; leaves the menu
					// loop so the pause and banner come next.
					break;
				} else if (l_input.toLowerCase().equals("d")) {
				}
			}
		}
	}

	/**
	 * Small helperMethod for printing the Result
	 * 
	 * @param numberOfResult
	 * @param scanResult
	 */
	private static void printResult(int numberOfResult, IColaDiscoveryResult scanResult) {
		// Prints one block per result: the common fields, then Ethernet or USB fields, then
		// identity fields, the interface map and the user-action flags.
		System.out
				.println("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
		StringBuilder l_sb = new StringBuilder();
		boolean l_isEthernet = scanResult.isEthernet();
		boolean l_isUSB = scanResult.isUSB();
		// Same rule as the device menu: exactly one of the USB and Ethernet flags must be set.
		Assert.evalAssertion(l_isUSB ^ l_isEthernet);
		String l_sensorType = "unknown connection";
		if (l_isEthernet) {
			l_sensorType = "Ethernet";
		} else if (l_isUSB) {
			l_sensorType = "USB";
		}

		l_sb.append("Detailed information about: Sensor [")
				.append(numberOfResult)
				.append("] (" + l_sensorType + "): \n\tName: ")
				.append(scanResult.getName()).append("\n\tVersion: ");

		l_sb.append(scanResult.getVersion())
				.append("\n\tTypeCode: ").append(scanResult.getTypeCode())
				.append("\n\tEndianess: ").append(scanResult.getEndianess())
				.append("\n\tAddressingMode: ")
				.append(scanResult.getAddressingMode());

		// Reads the connection flags again instead of using the locals; the Ethernet branch adds
		// the address, the MAC and the Ethernet result's own version after the general version
		// above.
		if (scanResult.isEthernet()) {

			l_sb.append("\n\tIP-Address: ");

			// Drops the first character of the address text, as the device menu does.
			l_sb.append(scanResult.toEthernetScanResult().getIPAddress()
					.toString().substring(1));
			l_sb.append("\n\tMac Address: ");
			l_sb.append(scanResult.toEthernetScanResult().getMacAddress());
			l_sb.append("\n\tVersion: ");
			l_sb.append(scanResult.toEthernetScanResult().getVersion());
		} else if (scanResult.isUSB()) {

			// The USB branch adds the path and the short-packet and timeout settings of both
			// pipes.
			l_sb.append("\n\tUSB Path: ");
			l_sb.append(scanResult.toUSBScanResult().getUSBPath());

			l_sb.append("\n\tIs inputpipe short packet termination enabled: ");
			l_sb.append(scanResult.toUSBScanResult()
					.isInputPipeShortPacketTerminateEnabled());

			l_sb.append("\n\tIs outputpipe short packet termination enabled: ");
			l_sb.append(scanResult.toUSBScanResult()
					.isOutputPipeShortPacketTerminateEnabled());

			l_sb.append("\n\tOutputPipeTransferTimeout: ");
			l_sb.append(scanResult.toUSBScanResult()
					.getOutputPipeTransferTimeout());

			l_sb.append("\n\tInputPipeTransferTimeout: ");
			l_sb.append(scanResult.toUSBScanResult()
					.getInputPipeTransferTimeout());

		}

		// These identity fields are appended for both connection types.
		l_sb.append("\n\tDeviceName: ").append(scanResult.getDeviceName());
		l_sb.append("\n\tProjectName: ").append(scanResult.getProjectName());
		l_sb.append("\n\tSerialNumber: ").append(scanResult.getSerialNumber());
		l_sb.append("\n\tOrderNumber: ").append(scanResult.getOrderNumber());
		l_sb.append("\n\tSDD Upload Available: ").append(scanResult.isSDDAvailable());
		l_sb.append("\n\tIs Reachable: ").append(scanResult.isReachable());

		System.out.println(l_sb.toString());

		System.out.println("\tInterfaces List: ");
		Map<Integer, String> l_scanInterfaces = scanResult.getScanInterfaces();

		// Each interface is printed as a number and name pair in the map's iteration order.
		for (Integer l_interfaceNumber : l_scanInterfaces.keySet()) {
			System.out.println("\t\tInterface number: \t" + l_interfaceNumber);
			System.out.println("\t\tInterface name: \t"
					+ l_scanInterfaces.get(l_interfaceNumber));
		}

		// The user-action flags are printed one per line as returned by the result.
		System.out.println("\tRequired User Actions: ");

		System.out.println("\t\tConfirm Configuration: \t"
				+ scanResult.isConfirmConfiguration());
		System.out.println("\t\tCheck Configuration: \t"
				+ scanResult.isCheckConfiguration());
		System.out.println("\t\tCheck Environment: \t"
				+ scanResult.isCheckEnvironment());
		System.out.println("\t\tCheck App Interfaces: \t"
				+ scanResult.isCheckApplicationInterfaces());
		System.out.println("\t\tCheck Device: \t"
				+ scanResult.isCheckDevice());
		System.out.println("\t\tRun Setup Procedure: \t\t"
				+ scanResult.isRunSetupProcedure());
		System.out.println("\t\tCheck Firmware: \t\t"
				+ scanResult.isCheckFirmware());
		System.out.println("\t\tWait: \t\t" + scanResult.isWait());

		System.out
				.println("------------------------------------------------------------------------------------------------------------------------------------------------------------------------------");
		System.out.println();
	}
	
	/**
	 * Modifies the log level of all registered log handlers.
	 * @param logLevel The log level.
	 */
	private static void setLoggerGlobal(Level logLevel) {

		// The empty name returns the root logger; only its handlers get the new level while the
		// logger's own level stays as it was, so records are still created but these handlers drop
		// anything below logLevel, and handlers on other loggers are not changed.
		Logger l_log = LogManager.getLogManager().getLogger("");

		for (Handler h : l_log.getHandlers()) {

			h.setLevel(logLevel);

		}

	}
}
