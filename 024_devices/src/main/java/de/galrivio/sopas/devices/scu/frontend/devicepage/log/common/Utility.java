/*
 * Prints a class, method and message line to standard output, but only while the static loggerOn
 * is true.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.common;

public class Utility {

	public static boolean loggerOn=true;

	public static void printErrorMessage(Object _class, String _methode, String _message){
		if (loggerOn){
			System.out.println("Klasse: "+_class+" / Methode: "+_methode+" / Fehlermeldung: "+_message);
		}
	}
	
}
