/*
 * Restores device parameters from a backup file onto a connected device and can then invoke a
 * named device method, typically one that saves values permanently. The constructor parses the
 * command line into fields, and process() connects through the superclass, checks the requested
 * method and logs in. It then picks a reader by file extension: files ending in .sopas go through
 * the SPC reader API, and all other files are decrypted and parsed as SDV documents. Both paths
 * compare the device's DeviceIdent name and version with the backup before writing anything. The
 * JVM exit status carries the outcome: 0 on success, the count of parameters that could not be
 * written, or a negative error code from HELP_INFO.
 */
package de.galrivio.sopas.commandline.device;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.fileformat.standard.core.CryptException;
import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.sdv.ZASDVUtils;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceDocument;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceDocumentParser;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Options parsed in the constructor are kept in fields that process() and the restore helpers read
 * later. Many failures end the JVM through System.exit with a code listed in HELP_INFO instead of
 * throwing.
 */
public class ParamRestore extends DeviceTool{
	
	/*******help message *******/
	private static final String HELP_INFO = "Usage: ParamRestore [--ignore-ident] [--ignore-password] -c <XML-connection-settings-file> [-s <sdd-file>] [-u <user[/password]>] -b <sdv-file> -p <save-permanent-method-name>\n" +
            "more options:\n" +
            "  -version\t\tprint version info\n" +
            "  -? -help\t\tprint this help message\n" +
            "\nmeaning of Return-Values:\n" +
            "0=success\n" +
            "  -h\t<hubaddress> If given, the HubAddress will be used for communication\n" +
            "positive=Indicate the number of parameters that could not be restored to device. A list of params that could not be restored is displayed.\n" +
            "negative=Error Codes:\n" +
            "  -1  = SDD-file does not exist at specified location.\n" +            
            "  -2  = XML-connection-settings-file does not exist at specified location.\n"+
            "  -4  = Backup file not given. Please use -b option.\n" +
	    	"  -5  = XML-connection-settings-file not given. Please use -c option.\n"+	
	   		"  -6  = Backup file missing at given location.\n" +
	   		"  -7  = User level does not exist.\n" +
	   		"  -8  = Password missing.\n" +	
	   		"  -9  = Could not connect to device.\n" +
	   		"  -10 = Wrong password.\n" +
	   		"  -11 = Backup not restored.\n" +
	   		"  -14 = UserLevel missing. Please use -u option.\n" +
	   		"  -15 = Cannot load XML-connection-settings-file.\n" +
	   		"  -16 = SDD-file and sensor do not match.\n" +
	   		"  -17 = Device has not been properly disconnected.\n" + 
	   		"  -18 = DeviceIdent doesn't match with the one specified in the SDV.\n"+
	   		"  -19 = Given method ethod does not exist.\n";
            
    		
	/**
	 * Static, so that main and the instance methods share it.
	 */
	private static final Logger LOG = Logger.getLogger(ParamBackup.class.getName());
	
	/**
	 * Set from the -u option, or set to OPERATOR when --ignore-password is given without -u.
	 */
	private DAUserLevel m_userLevel;
	/**
	 * Filled from -u user/password or from a prompt, and replaced by an empty array when nothing
	 * is entered. It is only read when the login is not skipped.
	 */
	private char[] m_password;
	/**
	 * Trimmed value of -p. Null means no method is checked or invoked.
	 */
	private String m_savePermanentMethod;
	/**
	 * Set by --force or -f. When some parameters fail, the method is still invoked before the tool
	 * exits with the failure count.
	 */
	private boolean m_force;
	/**
	 * Skips the login in process() and also lets -u be left out.
	 */
	private boolean m_ignorePassword;
	
	
	
	/*****************MAIN METHOD***************/

	public static void main(String[] args) {
		// An ExitException's status becomes the exit code unchanged. Any other exception is
		// reported as an unrestored backup with code -11.
		try{
			ParamRestore restore = new ParamRestore(args);
			restore.process();
		}catch (ExitException e) {
			System.exit(e.m_status);
		}catch(Exception e){
			LOG.log(Level.SEVERE, "Backup not restored due to: " + e.getMessage() + ". Return with code '-11'.");
			System.exit(-11);
		}
		
	}
	
	/**
	 * Only parses arguments. Invalid input ends the JVM from inside validateCmdOpts, so no partly
	 * configured instance is returned.
	 */
	public ParamRestore(String[] args) throws IOException{
		// *** parse commandline ***
		validateCmdOpts(args);
	}
	
	@Override
	public void process() throws Exception {
        // Any exception from the superclass step is mapped to exit code -9. m_device and
        // m_deviceDescription are only used after this step.
        try{
            super.process();
        }catch(Exception e){
            LOG.log(Level.SEVERE, "Could not connect to device. Return with code '-9'.");
            System.exit(-9);
        }
		
		// Checking the method against the device description before login means a mistyped -p name
		// fails with -19 before any parameter is written.
		if(m_savePermanentMethod != null && m_deviceDescription.getMethod(m_savePermanentMethod) == null){
	    	LOG.log(Level.SEVERE,"Given method does not exist. Will exit with return code -19");
	    	System.exit(-19);
	    }
		// The && short-circuit skips the login under --ignore-password. In that case m_password
		// may still be null and is never turned into a String.
		if(!m_ignorePassword && !m_device.login(m_userLevel, new String(m_password))){
	    	LOG.log(Level.SEVERE, "Wrong password. Return with code '-10'.");
	    	System.exit(-10);
	    }
		
		//check file extension
		if(m_bak.getName().endsWith(".sopas")){  //sopas-file
			this.restoreFromSOPASFile();
		}else{
			this.restoreFromSDVFile();
		}
		// Only reached when every parameter was written. The failure branches disconnect on their
		// own before calling System.exit.
		disconnectDevice();
	}
	
	/**
	 * Restore the parameters from the sopas file
	 * @throws SpcException 
	 * @throws IOException 
	 * @throws DAException 
	 */
	private void restoreFromSOPASFile() throws SpcException, IOException, DAException{
		// The reader is built over the backup file. The meta info lists the devices stored in it,
		// and only the first is restored.
		ISpcReader sopasReader = SpcAccessFactory.getInstance().createSpcAccess().createSpcReader(m_bak);
		ISpcMetaInfo metaInfo = sopasReader.readSpcMetaInfo();
		ISpcDeviceInfo deviceInfo = metaInfo.getDeviceInfos().get(0); //first device by default
		
	    if(deviceInfo == null){
	    	LOG.log(Level.SEVERE, "No device stored in SOPAS file. Return with code '-19'.");
	    	System.exit(-19);
	    }else{
	    	try {//check deviceident
				// DeviceIdent is read once from the device, and its Name and Version children are
				// compared with the values stored in the file.
				IDANode deviceIdentRes = m_device.getVariable("DeviceIdent").read();
				
				String deviceName = deviceInfo.getDeviceName();
				String deviceNameDevice = deviceIdentRes.getChild("Name").getString();
				if(!deviceName.equals(deviceNameDevice)){
					LOG.log(Level.WARNING,"Warning, SOPAS DeviceIdent/Name doesn't match Device (Device=" + deviceIdentRes.getChild("Name").getString()
							+ ", SDV=" + deviceInfo.getDeviceName() + ")");
					// With --ignore-ident a mismatch is only logged as a warning and the restore
					// goes on.
					if(!m_ignoreIdent){
						LOG.log(Level.SEVERE,"Device Name differs from SDV Device Name. Return with code '-18'. When you want to ignore this fact, use '--ignore-ident' option.");
						System.exit(-18);
					}
				}
				
				String deviceVersion = deviceInfo.getDeviceVersion();
				String deviceVersionDevice = deviceIdentRes.getChild("Version").getString();
				if(!deviceVersion.equals(deviceVersionDevice)){
					LOG.log(Level.WARNING,"Warning, SDV DeviceIdent/Version doesn't match Device (Device=" + deviceIdentRes.getChild("Version").getString()
							+ ", SDV=" + deviceInfo.getDeviceVersion() + ")");
					if(!m_ignoreIdent){
						LOG.log(Level.SEVERE,"Device Name differs from SDV Device Name. Return with code '-18'. When you want to ignore this fact, use '--ignore-ident' option.");
						System.exit(-18);
					}
				}
			} catch (DAException ex) {
				throw new IOException("Error reading device ident", ex);
			}
	    }
	    
		//restore sopas file
		long start = System.currentTimeMillis();
		// Writes the stored parameters to the device and returns one conflict per item that could
		// not be written. The elapsed time is logged at FINE level.
		List<ISpcReadingConflict> invalidParameters = sopasReader.readDevice(deviceInfo, m_device, m_deviceDescription);
		long stop = System.currentTimeMillis();
		LOG.log(Level.FINE, "devicestream-parsing took: "+(stop-start)+" ms.");
		
	    int status = 0;
		// Any conflict makes the exit status equal to the conflict count. For example, 3 failed
		// items exit with 3 and the method is skipped unless --force is set.
		if(!invalidParameters.isEmpty()){
			LOG.log(Level.INFO,"Restored SOPAS successfully from "+m_bak.getAbsolutePath()+" to device except following parameters:");
            for (ISpcReadingConflict entry : invalidParameters) {
                LOG.log(Level.INFO,entry.getItemName()+"="+entry.getConflictCause());
            }
			int num = invalidParameters.size(); 
			LOG.log(Level.SEVERE, "Following return code indicates the number of parameters that could not be written. Return with code '"+num+"'.");
			// Under --force the method runs only if the device itself resolves it.
			if(m_force && m_device.getMethod(m_savePermanentMethod) != null){
				LOG.info("Force flag is set to true. Will call the given method allthough some variabled couldn't be written.");
				this.executeMethod();
			}
			
			status = invalidParameters.size();
			// The disconnect must happen here because System.exit never returns to process(),
			// which would otherwise disconnect.
			disconnectDevice();
			System.exit(status);
		}else{
			LOG.log(Level.INFO,"Restored SOPAS successfully from "+m_bak.getAbsolutePath()+" to device.");
			// On full success the method is invoked, and control returns to process(), which
			// disconnects.
			this.executeMethod();
			
		}
	}
	
	
	private void restoreFromSDVFile() throws IOException, FileNotFoundException, CryptException, DocumentFormatException, DAException{
		// The null-argument document is used here only to obtain a decrypted stream.
		DeviceDocument sdvFileReader = new DeviceDocument(null);
		
		// Header information, including the DeviceIdent, is read from the file so the ident can be
		// checked before any parameter is written.
		ZASDVUtils.SDVInformation sdvInfo = ZASDVUtils.getSDVInformation(m_bak);
		
		try {//check deviceident
			IDANode deviceIdentRes = m_device.getVariable("DeviceIdent").read();
			if(!sdvInfo.getDeviceIdent().getName().equals(deviceIdentRes.getChild("Name").getString())){
				LOG.log(Level.WARNING,"Warning, SDV DeviceIdent/Name doesn't match Device (Device=" + deviceIdentRes.getChild("Name").getString()
						+ ", SDV=" + sdvInfo.getDeviceIdent().getName() + ")");
				if(!m_ignoreIdent){
					LOG.log(Level.SEVERE,"Device Name differs from SDV Device Name. Return with code '-18'. When you want to ignore this fact, use '--ignore-ident' option.");
					System.exit(-18);
				}
			}
			if(!sdvInfo.getDeviceIdent().getVersion().equals(deviceIdentRes.getChild("Version").getString())){
				LOG.log(Level.WARNING,"Warning, SDV DeviceIdent/Version doesn't match Device (Device=" + deviceIdentRes.getChild("Version").getString()
						+ ", SDV=" + sdvInfo.getDeviceIdent().getVersion() + ")");
				if(!m_ignoreIdent){
					LOG.log(Level.SEVERE,"Device Name differs from SDV Device Name. Return with code '-18'. When you want to ignore this fact, use '--ignore-ident' option.");
					System.exit(-18);
				}
			}
		} catch (DAException ex) {
			throw new IOException("Error reading device ident", ex);
		}
		
		//read and decrypt file
		FileInputStream devicestream = new FileInputStream(m_bak);
		InputStream decrypted = sdvFileReader.getDecryptedStream(devicestream);
	    
		//parse it
	    DeviceDocumentParser parser = new DeviceDocumentParser(m_device);
	    
		//restore sdv file
		decrypted.reset();
		long start = System.currentTimeMillis();
		// The parser writes values to m_device as it reads them and collects failed parameters as
		// a name-to-cause map.
		parser.parse(decrypted, null);
		long stop = System.currentTimeMillis();
		LOG.log(Level.FINE, "devicestream-parsing took: "+(stop-start)+" ms.");
	  
		int status = 0;
		if(!parser.getInvalidParameters().isEmpty()){
			LOG.log(Level.INFO,"Restored SDV successfully from "+m_bak.getAbsolutePath()+" to device except following parameters:");
	  	  
			// Each failed parameter is logged as name=cause at INFO level.
			for (Map.Entry<String, String> entry : parser.getInvalidParameters().entrySet()) {
				LOG.log(Level.INFO,entry.getKey()+"="+entry.getValue());
			}
			int num = parser.getInvalidParameters().size();
			LOG.log(Level.SEVERE, "Following return code indicates the number of parameters that could not be written. Return with code '"+num+"'.");
			//Execute Method
			if(m_force && m_device.getMethod(m_savePermanentMethod) != null){
				LOG.info("Force flag is set to true. Will call the given method allthough some variabled couldn't be written.");
				this.executeMethod();				
			}
			// Uses the same exit rule as the .sopas path: the map size is the exit status, and the
			// device is disconnected first.
			status = parser.getInvalidParameters().size();
			disconnectDevice();
			System.exit(status);
		}else{
			LOG.log(Level.INFO,"Restored SDV successfully from "+m_bak.getAbsolutePath()+" to device.");
			this.executeMethod();
		}	
	}
	
	
	/**
	 * Does nothing when -p was not given. The method is resolved on the device rather than on the
	 * description, and if it is missing the tool exits with -19. The call uses the method's
	 * default arguments, may block for a long time, and its result is logged through its string
	 * form.
	 */
	private void executeMethod() throws DAException{
		if(m_savePermanentMethod != null){
			IDAMethod savePermanentMethod = m_device.getMethod(m_savePermanentMethod);
			if(savePermanentMethod == null){
				LOG.log(Level.SEVERE, "Method \"" + m_savePermanentMethod+ "\" does not exist. Return with code '-19'.");
				System.exit(-19);
			}
			IDANode spArgs = savePermanentMethod.createArgs();                      
		    LOG.info("Invoking method: " + m_savePermanentMethod + ". This could take a while."); 
			IDANode spResult =   savePermanentMethod.invoke(spArgs);
			LOG.log(Level.INFO, "Executed method on device. Return value is "+spResult);
		}
	}
	
	/********UTIL METHODS********/
	private void validateCmdOpts(String[] args) throws  IOException{
		// Works as a two-step state machine: a flag sets cmdMode, and the next token is consumed
		// as that flag's value. For example, "-c conn.xml -b dev.sdv -u service/pw" fills
		// m_conprops, m_bak and the credentials.
		CmdlineOption cmdMode = CmdlineOption.NOOPTION;
		String[] credentialsArray = null;
		for(String s: args){
			if(cmdMode == CmdlineOption.SDDFILE){
				// The SDD, connection and backup files are each tried first as a filesystem path,
				// then as a classpath resource whose URL path is used.
				m_deviceDescriptionFile = new File(s);
				if(!m_deviceDescriptionFile.exists()){
					URL file = ParamRestore.class.getResource(s);
					if(file != null){
						m_deviceDescriptionFile = new File(file.getFile());
					}else{
						LOG.log(Level.SEVERE, "SDD-file does not exist at specified location: " + s +". Return with code '-1'.");
						System.exit(-1);
					}
				}
			}else if(cmdMode == CmdlineOption.HUBADRESS) {
                try {
                    // Any Throwable while deserialising the hub address ends the tool with a
                    // nonzero code.
                    m_hubAddress = HubAddress.deserialize(s);

                } catch (Throwable ex) {
                    LOG.log(Level.SEVERE, "Cannot parse hubadress: " + s + ". Return with code '-4'.");
                    System.exit(-3);

                }
            } else if(cmdMode == CmdlineOption.CONNECTIONPROPERTIESFILE ){
				m_conprops = new File(s);
				if(!m_conprops.exists()){
					URL file = ParamRestore.class.getResource(s);
					if(file != null){
						m_conprops = new File(file.getFile());
					}else{
						LOG.log(Level.SEVERE, "XML-connection-settings-file does not exist at specified location: " + s +". Return with code '-2'.");
						System.exit(-2);
					}
				}
			}else if(cmdMode == CmdlineOption.BACKUPFILE ){
				m_bak = new File(s);
				if(!m_bak.exists()){
					URL file = ParamRestore.class.getResource(s);
					if(file != null){
						m_bak = new File(file.getFile());
					}else{
						LOG.log(Level.SEVERE, "Backup file missing at given location: " + s + " Return with code '-6'.");
						System.exit(-6);
					}
				}
			}else if(cmdMode == CmdlineOption.USERCREDENTIALS){
				// Splitting on "/" turns "service/pw" into a level and a password, while "service"
				// alone leads to a prompt later. A token with two slashes gives three parts, and
				// the password then ends up empty.
				credentialsArray = s.split("/");
				m_userLevel = resolveUserlevel(credentialsArray[0]);  
				if (m_userLevel == null) {
		        	LOG.log(Level.SEVERE, "User level does not exist. Return with code '-7'.");
		        	System.exit(-7);
		        }
		    }else if(cmdMode == CmdlineOption.SAVEPERMANENT_METHOD){
		    	m_savePermanentMethod = s.trim();
		    }
			
			// After a value is consumed, the same token is still compared with the flags below.
			// Tokens that match no flag are ignored.
			cmdMode = CmdlineOption.NOOPTION;
			if("-?".equals(s) || "-help".equals(s)){
				System.out.println(HELP_INFO);
				System.exit(0);
			}else if("-version".equals(s)){
				System.out.println("ParamRestore 4.0.0");
				System.exit(0);
			}else if("-s".equals(s)){
				cmdMode = CmdlineOption.SDDFILE;
			}else if("--ignore-ident".equals(s)){
				m_ignoreIdent = true;
			}else if("--ignore-password".equals(s)){
				m_ignorePassword=true;
			}else if("--force".equals(s) || "-f".equals(s)){
			   m_force = true;
			}else if("-c".equals(s)){
				cmdMode = CmdlineOption.CONNECTIONPROPERTIESFILE;
			}else if("-b".equals(s)){
				cmdMode = CmdlineOption.BACKUPFILE;
		    }else if("-u".equals(s)){
		    	cmdMode = CmdlineOption.USERCREDENTIALS;	
		   	}else if("-p".equals(s)){
		   		cmdMode = CmdlineOption.SAVEPERMANENT_METHOD;
            }else if("-h".equals(s)){
                cmdMode = CmdlineOption.HUBADRESS;
            }

		}
	    // Only the first missing item in this else-if chain is reported. A password is requested
	    // only when -b, -c and -u are all present.
	    if(m_bak==null){
	    	System.err.println("Backup file not given. Use -b option.");
	    	LOG.log(Level.SEVERE, "Backup file not given. Use -b option. Return with code '-4'.");
	    	System.exit(-4);
	    }else if(m_conprops==null){
	    	LOG.log(Level.SEVERE, "XML-connection-settings-file not given. Please use -c option. Return with code '-5'.");
	    	System.exit(-5);
		} else if (m_userLevel==null) {
	    	if(m_ignorePassword){
	    		// OPERATOR is used as the level when the login is skipped, and it is never checked
	    		// against a password.
	    		m_userLevel = DAUserLevel.OPERATOR;
	    	}else{
	    		LOG.log(Level.SEVERE, "User-Level missing. Please use -u option. Return with code '-14'.");
	    		System.exit(-14);
	    	}
		} else if(m_userLevel != null){
	    	// The credentialsArray was set together with m_userLevel in this branch. With a
	    	// console, the password is read without echo; otherwise the prompt goes to stderr and
	    	// a line is read from stdin, which yields null at end of input.
	    	if(credentialsArray.length == 1){
	    		Console cons;
	    		if((cons=System.console())==null){
	    			System.err.print("Password: ");
	    			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
	    			String r = in.readLine();
	    			if(r!=null){
	    				m_password = r.toCharArray();
	    			}
	    		}else{
	    			m_password=cons.readPassword("Password: ");
	    		}	    		
	    	}else if(credentialsArray.length==2){
	    		m_password = credentialsArray[1].toCharArray();
	    	}
		   	// Null or empty input is normalised to an empty array, so process() can always build a
		   	// String when logging in.
		   	if(m_password==null || m_password.length==0){
		   		m_password = "".toCharArray();
		   	}
	    }
	}
	
	/**
	 * Maps eight level names to the integers 0 to 7, ignoring case, so "Service" and "SERVICE"
	 * both give level 4. An unknown name returns null, which the caller turns into exit code -7.
	 */
	private DAUserLevel resolveUserlevel(String userLevel){
		userLevel = userLevel.toLowerCase(); 
		if("run".equals(userLevel)){
			return DAUserLevel.fromInteger(0);
		} else if("operator".equals(userLevel)){
			return DAUserLevel.fromInteger(1);
		}else if("maintenance".equals(userLevel)){
			return DAUserLevel.fromInteger(2);
		}else if("authorizedclient".equals(userLevel)){
			return DAUserLevel.fromInteger(3);
		}else if("service".equals(userLevel)){
			return DAUserLevel.fromInteger(4);
		}else if("sickservice".equals(userLevel)){
			return DAUserLevel.fromInteger(5);
		}else if("production".equals(userLevel)){
			return DAUserLevel.fromInteger(6);
		}else if("developer".equals(userLevel)){
			return DAUserLevel.fromInteger(7);
		}
		return null;
	}
	

}
