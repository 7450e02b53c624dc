package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;

/*  
 * *************************************************************
 * 
 * Description: Diese Klasse kontrolliert das Model	
 * 
 ***************************************************************
 *
 */

public class XYWriterModelController {

	/** Timer for cyclical loading
	 * 
	 */
	private TimerLoadSpectrum timer;

	/** status variable, that check if the timber thread is activ
	 */
	private boolean timerIsActiv = false;
	
	/** is true if the user wants to save the spectrum
	 */
	private boolean saveSpec = false;					

	/** Data object, that contains the x and y vector of the spectrum.
	 */
	private Data data;

	/** Model that is controlled.
	 */	
	private IXYWriterModel xyWriterModel;

	/** Interface to the editElement.
	 */
	private IModelToETXYWriter modelToETXYWriter;

	/** channelManager for the editElement
	 */
	private IVariableManager xyWriterVariableManager = null;

	/** absolute path of the last written spectrum file.
	 */
	private String completeFileName = null;

	private int percentLoadStatus = 0;
		
	/**
	 * Konstruktor
	 * 
	 */
	public XYWriterModelController(IXYWriterModel _xyWriterModel, Data _data, IModelToETXYWriter _editElement) {
		xyWriterModel = _xyWriterModel;
		xyWriterVariableManager = xyWriterModel.getXYWriterChannelManager();
		data = _data;
		modelToETXYWriter = _editElement;
	}
	
	/**
	 * Lädt das Spektum und setzt den Initialen Anfangsbereich. 
	 * </p>
	 * <br>
	 * Die Methode unterteilt sich in zwei Teile. Hier wird entweder die Offline- oder Onlinevariante ausgeführt. Bei der Offline-Variante
	 * wird ein File geladen, bei der Online-Variante das Spektrum über eine Funktion der Sprachanwendungsschicht geladen. 	
	 * 
	 */
	private synchronized void loadSpectrum() {
		/** Lade das Spektrum für die übergebene Environment
		 */ 
		if (modelToETXYWriter.getEnv() != IModelToETXYWriter.ENV_TEST) {
				xyWriterVariableManager.execSpecMethod();
				
				/** get count of values which the device has send to the client.
				 */
				int count = xyWriterVariableManager.getCountOfValues();
	 			
				for (int i = 0; i < count; ++i) {
					data.addData(i, xyWriterVariableManager.getSpecValueAtID(i));
					// The percentage is computed before the value counts as done, so it ends at 99
					// at most. With count 200, the last value is 199*100/200 = 99. A count of 0
					// skips both the loop and the division.
					percentLoadStatus = (i * 100) / count;
				}
		}
		else {
			/** Offline-Modus
			 */
	
			BufferedReader raf = null;
			
			/** read message from file.
			 */
			try {
				raf = new BufferedReader(new FileReader("messdaten.txt"));
				String line = null;
				int index = 0;
	
				while ((line = raf.readLine()) != null) {
					// werte laden	
					if (xyWriterModel.getWave()) {
						// The offline wave axis starts at -100 and steps by 0.15625 per line.
						// Example: line 0 gives -100 and line 640 gives 0.
						data.addData( ( - 100) + (index * 0.15625f), Float.parseFloat(line));
					}
					else {
						data.addData(index, Float.parseFloat(line));
					}
					++index;
				}
				raf.close();
				
			} catch (FileNotFoundException e) {
				System.out.println("Das File wurde nicht gefunden");
				e.printStackTrace();
			} catch (IOException e) {
				System.out.println("Ein Ausgabefehler ist aufgetreten");
				e.printStackTrace();
			} finally {
				if (raf != null) {
					try {
						raf.close();
					}
					catch (IOException e) { }
				}
			}
		
		}
	
		/** speichere das spectrum
		 */
		if (saveSpec) {
			// Saving runs after all values are loaded and before setInitialLoad.
			this.saveSpectrum(System.currentTimeMillis());
		}
	
		data.setInitialLoad();
	
	}

	/** Starte und Stoppe den Cyclischen - Timer.
	 * 
	 * @param _b true, wenn Timer gestartet werden soll
	 */
	public void updateSpectrumCyclically(boolean _b) {
		if (_b) {
			// This guard keeps a second cyclic thread from starting while one is running.
			if (!timerIsActiv) {
				timerIsActiv = true;
				timer = new TimerLoadSpectrum(true);
				timer.start();
			}
		}
		else {
			timerIsActiv = false;
			if (timer != null) {
				timer.setTimerStop();
			}
		}
	
	}

	/** Erzeuge ein neuen Thread
	 * 
	 */
	public synchronized void createLoadThread() {
		TimerLoadSpectrum loadThread = new TimerLoadSpectrum(false);
		loadThread.start();
	}

	private class TimerLoadSpectrum extends Thread {

		/** true: stop the cyclical loading
		 */
		private boolean timerStop = false;
		private boolean cyclically = false;

		public TimerLoadSpectrum(boolean _cyclically) {
			cyclically = _cyclically;
		}

		public void run() {
			startTimer();
		}
	
		private void startTimer() {
			do{
				try {
					if (cyclically) {
						helpLoadSpectrum(true);
						synchronized (this) {
							// The time is in seconds, so the default of 300 waits 300000 ms. A
							// time of 0 waits until notified. The wait ends early on notifyAll
							// from stopCyclicalTimer.
							this.wait(xyWriterModel.getTime() * 1000);
						}
					}
					else {
						helpLoadSpectrum(false);
					}
				} catch (InterruptedException e) {
					// An interrupt does not end a cyclic thread; only the stop flag does.
					System.out.println("Ein Fehler ist beim Laden des Spektrums aufgetreten");
					e.printStackTrace();
				}
			}while (!timerStop && cyclically);
		}
	
		public void setTimerStop() {
			this.timerStop = true;
		}
	}

	/**
	 * Synchronized so that only one load at a time clears and refills the shared data.
	 */
	private synchronized void helpLoadSpectrum(boolean _cycl) {
	
		/** View werden über der aktuellen Ladezustand informiert.
		 */
		if (_cycl) {
			xyWriterModel.informObserver(IXYWriterModel.OBS_SPEC_LOAD_START_CYCL);
		}
		else {
			xyWriterModel.informObserver(IXYWriterModel.OBS_SPEC_LOAD_START);
		}

		/** Daten löschen
		 */
		data.clearData();

		/** Spectrum wird geladen
		 */
		loadSpectrum();

		/** View werden über der aktuellen Ladezustand informiert. 
		 */
		if (_cycl) {
			xyWriterModel.informObserver(IXYWriterModel.OBS_SPEC_LOAD_FINISH_CYCL);
		}
		else {
			xyWriterModel.informObserver(IXYWriterModel.OBS_SPEC_LOAD_FINISH);
		}

		if(!xyWriterModel.isDeviceOnline()) {
				xyWriterModel.informObserver(IXYWriterModel.OBS_DEVICE_IS_OFFLINE);
			}
		
	}

	/**
	 * View informs controller whether the spectrum shall be saved.
	 * @param _b
	 */
	public void setSaveSpec(boolean _b) {
		saveSpec = _b;
	}

	/** Speichert das spektrum. 
	 * 
	 * Jedes Spektrum erhält einen eindeutigen neuen Dateinamen.
	 * </p>
	 * <br>
	 * speichere den Wellenlängenwert und zugehörigen Messwert auf einer Row.
	 * <br>
	 * Die Methode speichert das Spectrum in das übergebene Verzeichniss. Nach dem Speichern
	 * wird der Index des Dateinamens erhöht. 
	 * 
	 */
	private void saveSpectrum(long timeStamp) {
		// Indices 0 to 9999 fit the four-digit pattern, so df.format(7) gives "0007". Once the
		// index passes 9999, the next call stops recording instead of writing.
		if (xyWriterModel.getFileIndex() <= 9999) {
			String[] tokens = xyWriterModel.getFileExtension();
	
			DecimalFormat df = new DecimalFormat("0000");
			File f =
				new File(
					xyWriterModel.getFilePath()
						+ xyWriterModel.getFileName()
						+ "_"
						+ df.format(xyWriterModel.getFileIndex())
						+ "."
						+ tokens[0]);
	
			/** Der Abolute-Pfad zur Datei wird für die Anzeige in das Answendungsfenster 
			 *  als Bestätigung zur Verfügung gestellt. 
			 */
			completeFileName = f.getAbsolutePath();
	
			FileWriter fileWriter = null;
			try {
				/** Schreibt an das Ende des Streams.
				 */
				fileWriter = new FileWriter(f, true);	
	
				/** Generiere das Datum und Uhrzeit-String.
				 */
				GregorianCalendar greCal = new GregorianCalendar();
				greCal.setTimeInMillis(timeStamp);
				
				/** Die Variable speichert dateFormatter als String.
				 */
				DateFormat dafo = DateFormat.getDateInstance(DateFormat.MEDIUM);
				String time = dafo.format(greCal.getTime());
	
				dafo = DateFormat.getTimeInstance();
				time += " / " + dafo.format(greCal.getTime());
	
				/** Speichert das Spektrum im (.spe)-Format.
				 * 
				 * Es wird in der ersten Row, der Spectrumname und das Datum + Zeit geschrieben.
				 * 
				 */
				fileWriter.write(
					xyWriterModel.getNameOfSpectrum() + ", " + time + System.getProperty("line.separator"));
	
				/** Besorgt sich beide Datenstrukturen (List) und iteriert, 
				 *  um die Daten einen nach den andern zu speichern
				 */
				Iterator iX = data.getXIterator();
				Iterator iY = data.getYIterator();
	
				// Only X drives the loop, so Y must hold at least as many entries.
				while (iX.hasNext()) {
					fileWriter.write(
						((Float) iX.next()).floatValue()
							+ ", "
							+ ((Float) iY.next()).floatValue()
							+ System.getProperty("line.separator"));
				}
				fileWriter.close();				
	
			} catch (IOException e) {
				System.out.println(e.getMessage());
				completeFileName = null;
				return;
			}
			finally {
				if (fileWriter != null) {
					 try {
					 	fileWriter.close();
					 }
					catch (IOException e) { }
				 }
			}
	
			/** inkrenetiere den Filecounter.
			 */
			xyWriterModel.setFileIndex(xyWriterModel.getFileIndex() + 1);
		}
		else {
			saveSpec = false;
			// This also clears saveSpec in the controller and drops the last file name.
			xyWriterModel.setCheckboxRec(false);
			xyWriterModel.informObserver(IXYWriterModel.OBS_ERROR_FILENAME9999_REACHED);
		}
	}

	/** Stopt den Thread für den cyclischen Timer.
	 * 
	 */
	public void stopCyclicalTimer() {
		timerIsActiv = false;
		if (timer != null) {
			// The flag must be set before the thread is woken, so the loop condition sees it and
			// exits instead of loading again.
			timer.setTimerStop();
			synchronized(timer) {
				timer.notifyAll();
			}
		}	
	}
	/** View fragt bei Controller nach dem gesamten Pfad der zuletzt
	 * gespeicherten Datei ab.
	 *
	 * @return
	 */
	public String getCompleteFileName() {
		return completeFileName;
	}

	/**
	 * Clears the complete filename
	 */
	public void clearCompleteFileName() {
		completeFileName = null;
	}

	/**
	 * Liefert aktuelle Status des Ladens des Spektrums in Prozent.
	 * @return Status des Ladens des Spektrums,
	 */
	public int getPercentLoadStatus() {
		return percentLoadStatus;
	}
	
	/**
	 * This helps for redirecting the thread.
	 * @param _trueFalse true if this thread is the cyclical thread
	 */
	class LoadSpectrumEvent implements Runnable {
		boolean trueFalse = false;
		
		public LoadSpectrumEvent(boolean _trueFalse) {
			trueFalse = _trueFalse;
		}
		
		public void run() {
			try {
				helpLoadSpectrum(trueFalse);
			}
			finally {
				// The notification sits in finally, so a thread waiting on this object is released
				// even if loading throws.
				synchronized (this) {
					System.out.println(">> Sending notify()");
					this.notifyAll();
				}
			}
		}
	}
}
