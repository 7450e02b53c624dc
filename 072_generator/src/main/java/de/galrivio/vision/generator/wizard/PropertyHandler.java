/*
 * Reads and writes single string entries of a properties file, used to remember paths between
 * wizard runs. A single in-memory Properties object is reloaded from the file on each read, and
 * every write stores the whole object back.
 */
package de.galrivio.vision.generator.wizard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertyHandler {

	private File propertyFile;
	private Properties properties = new Properties();
	
	public PropertyHandler(File propertieFile){
		this.propertyFile = propertieFile;
	}
	
	public void setProperty(String property, String value){		
		try{
			// Opening the stream truncates the file, which is then rewritten with every entry in
			// memory, that is, those loaded by earlier reads plus this one; any failure is
			// silently ignored.
			FileOutputStream out = new FileOutputStream(this.propertyFile);
			this.properties.setProperty(property, value);
			this.properties.store(out, "Properties");
			out.close();
		}catch(Exception e){}
	}
	
	public String getPropertie(String property){

		String result = "";

		try{
			FileInputStream in = new FileInputStream(this.propertyFile);
			this.properties.load(in);
			result = this.properties.getProperty(property);
			in.close();
			// A missing key, an unreadable file or any other error yields an empty string rather
			// than null.
			if(result == null){result = "";}
		}catch(Exception e){}
		
		 return result;
		
	}
	
	// Returns null if the property is missing or the stored path does not exist
	public File getPath(String property){
		
		File path = null;
			
		try{
			FileInputStream in = new FileInputStream(this.propertyFile);
			this.properties.load(in);
			
			// A missing key makes new File(null) throw, and the catch turns that into a null
			// result.
			File sourcePath = new File(this.properties.getProperty(property));
			in.close();
			
			if (sourcePath.exists()){
				path = new File(sourcePath.getAbsolutePath());
			}
			
		}catch(Exception e){
			path = null;	
		}
		
		return path;
	}
	
}
