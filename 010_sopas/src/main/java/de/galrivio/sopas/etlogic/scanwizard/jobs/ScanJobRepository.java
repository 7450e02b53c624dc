/*
 * Keeps scan jobs in two observable lists, default jobs read from a bundled classpath resource and
 * all other jobs, and tracks one selected job as the current one. The repository registers itself
 * as listener on each job's selected property, so selecting a job deselects every other selected
 * job in both lists and makes it current. create() builds the repository by loading the defaults
 * in the constructor, then adding the jobs read from the user's file and making sure a job is
 * selected. storeSettings() writes only the global jobs back to that file, and destroy() runs it
 * when Spring disposes the bean. Reading and writing share one JAXBContext, and reading uses a
 * StAX reader with DTDs and external entities turned off.
 */
package de.galrivio.sopas.etlogic.scanwizard.jobs;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.zero.api.scan.settings.SettingsSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.springframework.beans.factory.DisposableBean;

/**
 * The same instance is the ChangeListener added to every job's selectedProperty in addJob, which
 * is how changed() learns about selections.
 */
public final class ScanJobRepository implements IScanJobRepository, ChangeListener<Boolean>, DisposableBean {
	private static final Logger LOG = Logger.getLogger(ScanJobRepository.class.getName());
	
	/**
	 * Name of the user's repository file inside the user app data folder, read by create() and
	 * overwritten by storeSettings().
	 */
	private static final String REPO_FILE = "ScanJobRepository.xml";
	/**
	 * Resolved by Class.getResourceAsStream relative to this class's package, so the resource must
	 * sit next to the class on the classpath.
	 */
	private static final String DEFAULT_REPO_FILE = "defaultScanJobRepository.xml";
	
	/**
	 * Created on first use by getContext() and shared by all instances for both reading and
	 * writing.
	 */
	private static JAXBContext ms_context = null;
	
	/**
	 * Set when a job is selected; a deselection alone never clears it back to null.
	 */
	private final ObjectProperty<ScanJob> m_currentScanJob = new SimpleObjectProperty<ScanJob>(null);
    /**
     * Non-default jobs, with global jobs kept in front of the jobs of other types (see
     * getIndexFor).
     */
    private final ObservableList<ScanJob> m_scanJobs = FXCollections.observableArrayList();
    /**
     * Jobs flagged as default; removeJob refuses them, and the code relies on index 0 being
     * present whenever a fallback selection is needed.
     */
    private final ObservableList<ScanJob> m_defaultScanJobs = FXCollections.observableArrayList();
    
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // Persistence
    // /////////////////////////////////////////////////////////////////////////////////////////////
    
    @XmlRootElement(name = "ScanJobRepository")
    public static class ScanJobRepositoryPersistence {
        /**
         * The wrapper writes the jobs inside a single jobs element; the element refs pick each
         * job's XML element by its subtype's root name, so only the two listed job classes can
         * appear.
         */
        @XmlElementWrapper(name = "jobs", required = true)
        @XmlElementRefs({
            @XmlElementRef(type=DeviceTypeScanJob.class),
            @XmlElementRef(type=CommComponentScanJob.class)
        })
        private final List<ScanJob> m_jobs;
        
        /**
         * JAXB requires this no-arg constructor to create the object when reading.
         */
        public ScanJobRepositoryPersistence() {
        	m_jobs = new ArrayList<>();
        }
        
        /**
         * Copies the jobs into a new list, so a filtered view passed in by storeSettings is fixed
         * at the time of marshalling.
         */
        public ScanJobRepositoryPersistence(List<ScanJob> jobs) {
        	m_jobs = new ArrayList<>(jobs);
        }
    }
    
    /**
     * Private so instances come from create(); a JAXBException while loading the defaults is
     * logged and the repository continues with no default jobs.
     */
    private ScanJobRepository() {
    	// +++ default scan job repository +++
    	List<ScanJob> l_defaults = new ArrayList<>();
    	try {
    		LOG.info("Try to load the default scan job repository");
    		InputStream l_is = ScanJobRepository.class.getResourceAsStream(DEFAULT_REPO_FILE);
    		l_defaults.addAll(loadPersistence(l_is).m_jobs);
    	} catch (JAXBException l_exception) {
    		LOG.severe("Failed to load the default scan job repository: " + l_exception);
    	}

    	// Each default passes through addJob, so it gets the selection listener and, if already
    	// selected, becomes current.
    	for (ScanJob l_job : l_defaults) {
    		addJob(l_job);
    	}
    }
    
    @Override
	public void destroy() throws Exception {
		// Called by Spring on shutdown, so the global jobs are saved without an explicit call.
		storeSettings();
	}
    
	@Override
	public void storeSettings() throws IOException, FileNotFoundException {
		try {
            // The jobs are marshalled into memory first, so the file is only opened once
            // marshalling has succeeded. Each call replaces the whole file.
            JAXBContext l_context = getContext();
            Marshaller l_marchaller = l_context.createMarshaller();
            l_marchaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // Uses the same adapter as loadPersistence, so the written file reads back through the
            // same conversion.
            l_marchaller.setAdapter(new SettingsSerializer.InetAdapter());
            
            // only global scan jobs are stored
            ByteArrayOutputStream l_buffer = new ByteArrayOutputStream();
            l_marchaller.marshal(
            	new ScanJobRepositoryPersistence(
            		m_scanJobs.filtered(p -> p.getType().equals(ScanJob.ScanJobType.GLOBAL_SCANJOB))), 
            	l_buffer);
            
            // IOException from opening or writing the file propagates to the caller; only JAXB
            // failures are caught below and logged.
            try (OutputStream l_file = new FileOutputStream(new File(ETFolders.getUserAppDataFolder(), REPO_FILE))) {
                l_buffer.writeTo(l_file);
            }
        } catch (JAXBException l_exception) {
            LOG.warning("Could not persist ScanJobRepository: " + l_exception);
        }
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
    // IScanJobRepository
    // /////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public ObjectProperty<ScanJob> currentScanJobProperty() {
        return m_currentScanJob;
    }

    @Override
    public void addJob(ScanJob job) {
    	LOG.fine("Add scan job: " + job);

    	// Registered before the job is inserted, so later selections of this job reach changed().
    	job.selectedProperty().addListener(this);

    	if (job.isDefault()) {
    		// The job's isDefault flag alone decides which list it lands in.
    		FXUtil.runLaterAndWait(() -> m_defaultScanJobs.add(job));
    	} else {
    		// global jobs are inserted in front of the jobs of other types
    		FXUtil.runLaterAndWait(() -> m_scanJobs.add(getIndexFor(job), job));
    	}
    	
        // Only project jobs touch the project's modified flag.
        updateProjectModifiedFlag(job);
        
        // Sets current directly because a job that is already selected fires no change event when
        // the listener is added.
        if (job.isSelected()) {
        	FXUtil.runLaterAndWait(() -> m_currentScanJob.set(job));
        }
    }

    /**
     * For a global job, walks back from the end past trailing non-global jobs; for [G1, G2, P1,
     * P2] it checks P2 and P1, stops at G2 and returns 2, so the new job goes between G2 and P1.
     * Any other type returns the size and is appended.
     */
    private int getIndexFor(ScanJob job) {
		int l_index = m_scanJobs.size();
		if(job.getType().equals(ScanJob.ScanJobType.GLOBAL_SCANJOB)) {
			while(l_index > 0 && !m_scanJobs.get(l_index-1).getType().equals(ScanJob.ScanJobType.GLOBAL_SCANJOB)) {
				l_index--;
			}
			
			return l_index;
		}
		
		return l_index;
	}

	@Override
    public void removeJob(ScanJob job) {
    	LOG.fine("Remove global scan job: " + job);

    	if (job.isDefault()) {
    		// Default jobs live in m_defaultScanJobs and are never removed.
    		throw new IllegalArgumentException("Default scan jobs cannot be removed!");
    	}

    	updateProjectModifiedFlag(job);
    	
    	// if the removed job is set to be the latest job selected,
    	// choose the first default one to be in that mode
    	if (job.selectedProperty().get()) {
    		// The first default is selected while the removed job is still listed and listened to,
    		// so changed() deselects the removed job and makes the default current; the listener
    		// is removed only afterwards.
    		FXUtil.runLaterAndWait(() -> m_defaultScanJobs.get(0).selectedProperty().set(true));
    	}
    	
    	job.selectedProperty().removeListener(this);
        FXUtil.runLaterAndWait(() -> m_scanJobs.remove(job));
    }
    
	/**
	 * Gives the new job the old job's type so it is placed in the same group; a default old job is
	 * not in m_scanJobs, so it stays and the new job is just added.
	 */
	public void updateJob(ScanJob oldJob, ScanJob newJob) {
    	LOG.fine("Update scan job " + oldJob.getLabel() + ": " + newJob);

    	newJob.setType(oldJob.getType());
    	
    	if (m_scanJobs.contains(oldJob)) {
    		removeJob(oldJob);
    	}
    	
    	addJob(newJob);
	}
    
    @Override
	public void clearJobsByType(ScanJob.ScanJobType type) {
    	// Each matching job stops being listened to first; if one was selected, selecting the
    	// first default still deselects it, because changed() walks m_scanJobs, where the job
    	// remains until the removeIf below.
    	m_scanJobs.stream().filter(
    			j -> j.getType().equals(type)).forEach(j -> {
		    		// if the removed job is set to be the latest job selected,
		        	// choose the first default one to be in that mode
		    		j.selectedProperty().removeListener(this);
		        	if (j.isSelected()) {
		        		FXUtil.runLaterAndWait(() -> m_defaultScanJobs.get(0).selectedProperty().set(true));
		        	}
    			});

    	FXUtil.runLaterAndWait(() -> m_scanJobs.removeIf(j -> j.getType().equals(type)));
    }

    @Override
    public ObservableList<ScanJob> getJobs() {
        // The live list is returned; jobs added to it directly skip the listener registration done
        // in addJob.
        return m_scanJobs;
    }
    
    @Override
    public ObservableList<ScanJob> getDefaultJobs() {
    	return m_defaultScanJobs;
    }
    
    /**
     * Only a change to true does anything: every other selected job in both lists is set to false,
     * and the job owning the fired property becomes current. Those resulting changes to false
     * re-enter this method and fall through both loops.
     */
    @Override
	public void changed(ObservableValue<? extends Boolean> selectedProperty, Boolean oldValue,
            Boolean newValue) {
		// set all other jobs to false
        for (ScanJob l_job : m_scanJobs) {
            if (newValue && selectedProperty != l_job.selectedProperty() && l_job.selectedProperty().get()) {
                l_job.selectedProperty().set(false);
            } else if (newValue && selectedProperty == l_job.selectedProperty()) {
                m_currentScanJob.set(l_job);
            }
        }
        
        for (ScanJob l_job : m_defaultScanJobs) {
            if (newValue && selectedProperty != l_job.selectedProperty() && l_job.selectedProperty().get()) {
                l_job.selectedProperty().set(false);
            } else if (newValue && selectedProperty == l_job.selectedProperty()) {
                m_currentScanJob.set(l_job);
            }
        }
    }
    
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // XML persistence
    // /////////////////////////////////////////////////////////////////////////////////////////////

    public static ScanJobRepository create() {
        File l_file = new File(ETFolders.getUserAppDataFolder(), REPO_FILE);

        LOG.fine("Check if repository file exists: " + l_file.getAbsolutePath());

        // A file that exists but cannot be opened or parsed is logged and treated like a missing
        // file.
        if (l_file.exists()) {
            try {
            	LOG.fine("Found repository file: " + l_file.getAbsolutePath());
                return create(new FileInputStream(l_file));
            } catch (JAXBException | FileNotFoundException e) {
                LOG.severe("Failed to load the scan job repository from the file " + l_file.getAbsolutePath() + ": " + e);
            }
        } else {
        	LOG.info("The user's scan job repository doesn't exist");
        }
        
        // if the repository can not be loaded then fallback to an empty repository 
        LOG.info("Fallback to an empty scan job repository");

        // The fallback holds only the default jobs.
        ScanJobRepository l_repository = new ScanJobRepository();

        if (l_repository.m_currentScanJob.get() == null) {
        	// Throws IndexOutOfBoundsException if the default resource supplied no job.
        	l_repository.getDefaultJobs().get(0).setSelected(true);
        }

        return l_repository;
    }

    /**
     * The defaults are loaded by the constructor before the user's jobs are added.
     */
    static ScanJobRepository create(InputStream in) throws JAXBException {
        
        ScanJobRepositoryPersistence l_persistence = loadPersistence(in);
        
        ScanJobRepository l_repository = new ScanJobRepository();
        for (ScanJob l_job : l_persistence.m_jobs) {
        	l_repository.addJob(l_job);
        }
        
    	// if a loaded custom job is selected, unselect all default jobs
    	for (ScanJob l_job : l_repository.m_scanJobs) {
    		if (l_job.selectedProperty().get()) {
    			for (ScanJob l_defaultJob : l_repository.m_defaultScanJobs) {
    				l_defaultJob.setSelected(false);
    			}
    			
    			break;
    		}
    	}
        
    	// no job is selected yet: select the first default job
        if (l_repository.m_currentScanJob.get() == null) {
        	l_repository.getDefaultJobs().get(0).setSelected(true);
        }

        return l_repository;
    }
    
    /**
     * Looks up the Project bean through AppContext each time and marks it modified; jobs of other
     * types leave it untouched.
     */
    private void updateProjectModifiedFlag(ScanJob job) {
        if (job.getType().equals(ScanJob.ScanJobType.PROJECT_SCANJOB)) {
            AppContext.getBean("Project", Project.class).setModified(true);
        }
    }
    
    // /////////////////////////////////////////////////////////////////////////////////////////////
    // JAXB
    // /////////////////////////////////////////////////////////////////////////////////////////////

    private static ScanJobRepositoryPersistence loadPersistence(InputStream in) throws JAXBException {
        JAXBContext l_context = getContext();
        Unmarshaller l_unmarchaller = l_context.createUnmarshaller();
        l_unmarchaller.setAdapter(new SettingsSerializer.InetAdapter());
        
        // parse without DTDs and external entities
        XMLInputFactory l_factory = XMLInputFactory.newFactory();
        l_factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        try {
            // The cast expects the document root to be the ScanJobRepository element.
            return (ScanJobRepositoryPersistence)l_unmarchaller.unmarshal(l_factory.createXMLStreamReader(in));
        } catch (XMLStreamException l_exception) {
            // Wrapped so callers deal with JAXBException alone.
            throw new JAXBException(l_exception);
        }
	}
    
    private static JAXBContext getContext() throws JAXBException {
        if (ms_context == null) {
            // Lists both job subclasses so the element refs in ScanJobRepositoryPersistence can
            // resolve them.
            ms_context = JAXBContext.newInstance(ScanJobRepositoryPersistence.class, DeviceTypeScanJob.class, CommComponentScanJob.class);
        }
        
        return ms_context;
    }
    
    private static void createSchema() throws IOException, JAXBException {
		getContext().generateSchema(new SchemaOutputResolver() {

			@Override
			public Result createOutput(String namespaceUri, String suggestedFileName) throws IOException {
				// Writes the schema to ScanJobRepository.xsd in the current working directory for
				// every namespace requested.
				return new StreamResult(new File(".", "ScanJobRepository.xsd"));
			}
		});
    }
    
    public static void main(String[] args) throws IOException, JAXBException {
		createSchema();
	}
}
