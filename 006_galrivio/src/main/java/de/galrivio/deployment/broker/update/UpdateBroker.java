/*
 * Runs one update job. compose builds the executor from a model and optional plugins, chooses a
 * connection class from that executor, and wraps the connection, source and UI in a session.
 * initConnection supplies the communication settings. start then drives the session through
 * locking, login, connection setup, execution and reporting. compose and initConnection must both
 * run before start; otherwise start only prints which pieces are missing. The model, plugin and
 * device description files are temporary copies of the source's control streams.
 */
package de.galrivio.deployment.broker.update;

import de.galrivio.deployment.api.ControlFiles;
import de.galrivio.deployment.broker.BaseSession;
import de.galrivio.deployment.broker.Broker;
import de.galrivio.deployment.broker.Connection;
import de.galrivio.deployment.broker.Session;
import de.galrivio.deployment.broker.Source;
import de.galrivio.deployment.broker.UserInterface;
import de.galrivio.deployment.broker.executer.Executor;
import de.galrivio.deployment.broker.executer.ExecutorBuilder;
import de.galrivio.deployment.broker.i18n.I18NUserInterface;
import de.galrivio.deployment.broker.settings.SettingsScope;
import de.galrivio.deployment.broker.tools.BuilderHelper;
import de.galrivio.deployment.broker.tools.ConnectionBuilder;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UpdateBroker implements Broker{

	private SettingsScope _communicationSettings=null;
	private Session _session=null;
	private Executor _executor=null;
	
	public void start(){
		if( _session!=null && _executor!=null && _communicationSettings!=null ){
			// Runs first so that DESCRIPTIONLIST is already in the communication settings when
			// setupConnection receives them.
			extractInnerDescriptions( _session );
	
			_session.lock( true );
			_session.report( "#start_broker" );
			// The credentials come from the settings keys USER and PASS. With SingleSettingsScope,
			// an unknown key gives "".
			_session.setIdentification( _communicationSettings.get( "USER" ) , _communicationSettings.get( "PASS" ) );
			_session.setupConnection( _communicationSettings );
			_session.configure( true );
			
			boolean res = _executor.execute( _session );
	
			_session.report( "#end_broker" );
			// Disconnecting comes before unlocking, and the executor's result is reported only
			// once the session is unlocked.
			_session.disconnect();
			_session.lock( false );
			_session.reportResult( res );			
		}else{
			System.out.println( "not able to start updatebroker ( session=" + _session + "; executor=" + _executor + " ; commSettings=" + _communicationSettings + ")" );
		}
	}
	
	public void compose( String model , Source source , UserInterface userinterface ){
		String modelString = extractOptionalModelFromSource( model , source );
		URL[] plugins = extractOptionalPlugins( source );
		_executor = ExecutorBuilder.build( modelString , plugins );
		Connection connection = ConnectionBuilder.createConnection( _executor.getConnectionType() );
		_session = new BaseSession( connection , source , new I18NUserInterface( userinterface ) );
	}	
	
	/**
	 * A model path naming an existing file always wins. Otherwise a MODEL control file from the
	 * source, copied to a temporary .xml file, replaces it. Example: "m.xml" is not on disk and
	 * the source has a model, so the temporary file's absolute path is returned. The temporary
	 * copy is made in both cases.
	 */
	private String extractOptionalModelFromSource( String model , Source source  ){
		String modelString = model;
		boolean externModel = new File( model ).exists();
		java.io.File file =BuilderHelper.toFile( source.getControlFileStream( ControlFiles.MODEL ) , ".xml" );
		if( file != null && file.exists() && !externModel ){
			modelString = file.getAbsolutePath();
		}	
		return modelString;
	}
	
	/**
	 * Collects the plugin URLs in order: the source's PLUGIN stream as a temporary .jar, then each
	 * ";"-separated path in the PLADDONS environment variable. For example, "a.jar;b.jar" adds two
	 * URLs, whether or not those files exist. A MalformedURLException stops the loop but keeps the
	 * URLs already added.
	 */
	private URL[] extractOptionalPlugins( Source source  ){
		List< URL > urls = new ArrayList< URL >();
		try {
			java.io.File file = BuilderHelper.toFile( source.getControlFileStream( ControlFiles.PLUGIN ) , ".jar" );
			if( file != null ){
				urls.add( file.toURI().toURL() );
			}
			String addonstr = System.getenv( "PLADDONS" );
			if( addonstr!=null && !addonstr.isEmpty() ){
				String[] addons = addonstr.split( ";" );
				for(String addon : addons ){
					File f = new File( addon );
					urls.add( f.toURI().toURL() );
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return urls.toArray( new URL[ urls.size() ] );
	}
	
	/**
	 * The general config "innerdesctype" sets the temporary file extension and falls back to
	 * ".cid" when empty. The four description streams are tried in order, and the chain stops at
	 * the first missing one, so without a second stream the third and fourth are never read. The
	 * paths are joined with ";", for example "/tmp/any1.cid;/tmp/any2.cid". If the first stream is
	 * missing, nothing is set. This depends on the _communicationSettings field, which start
	 * checks for null before calling here.
	 */
	private void extractInnerDescriptions( Session _session ){
		String innerdesctype = _session.getGeneralConfig( "innerdesctype" );
		if( innerdesctype.isEmpty() )
			innerdesctype=".cid";
		String files=null;
		java.io.File file = BuilderHelper.toFile( _session.getControlFileStream( ControlFiles.DEVICEDESCRIPTION ) , innerdesctype );
		if( file!=null && file.exists() ){
			files = file.getAbsolutePath();
			file = BuilderHelper.toFile( _session.getControlFileStream( ControlFiles.DEVICEDESCRIPTION2 ) , innerdesctype );
			if( file!=null && file.exists() ){
				files+=";"+file.getAbsolutePath();
				file = BuilderHelper.toFile( _session.getControlFileStream( ControlFiles.DEVICEDESCRIPTION3 ) , innerdesctype );
				if( file!=null && file.exists() ){
					files+=";"+file.getAbsolutePath();
					file = BuilderHelper.toFile( _session.getControlFileStream( ControlFiles.DEVICEDESCRIPTION4 ) , innerdesctype );
					if( file!=null && file.exists() )
						files+=";"+file.getAbsolutePath();
				}
			}
		}
		if( files != null ){
			_communicationSettings.set( "DESCRIPTIONLIST" , files );
		}	
	}
	
	public void initConnection( SettingsScope commSettings ){
		_communicationSettings = commSettings;
	}
}
