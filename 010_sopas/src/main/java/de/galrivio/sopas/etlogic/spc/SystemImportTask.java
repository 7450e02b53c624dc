/*
 * Imports a saved system configuration and its slot devices from an spc archive into a live system
 * device. doWork picks one data source: an spc file it opens itself, a reader the caller passes
 * in, or an attachment already stored on the system. For the first two sources, createAttachments
 * copies the device data of the system and of each matching slot into attachments, and importData
 * then reads those attachments back into the core devices. importData also reads the slotConfig
 * variable to restore each assigned slot's settings, state and image. Slots whose settings already
 * exist in the project lose their assignment, and a warning is shown.
 */
package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.modelcontext.IETSystemSlot;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.system.SlotSettings;
import de.galrivio.sopas.etlogic.system.SlotSettingsContext;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.system.RemoveAssignmentFromSlotTask;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.device.view.attachement.AttachementException;
import de.galrivio.sopas.framework.device.view.attachement.AttachmentAdmin;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.update.repository.ImageSize;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.apiimpl.spc.SpcReader;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfo;
import de.galrivio.sopas.zero.apiimpl.spc.serialisation.Importer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Window;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Produces no value: doWork and execute either return null or throw. The constructors fill fields
 * that doWork and createAttachments share, and doWork replaces some of them when it opens a file
 * itself.
 */
public class SystemImportTask extends DeviceTask<Void> {
  
  private static final ResourceDriver   RES          = ResourceDriver.getResourceDriver(SystemImportTask.class);
  private static final Logger           LOG          = Logger.getLogger(SystemImportTask.class.getName());
  private final IETSystem               m_system;
  /**
   * Must not be set together with m_spcReader; doWork rejects that combination with an
   * IllegalArgumentException.
   */
  private File                          m_spc;
  /**
   * Describes the system itself inside the spc. Its UID selects the slot list from ETSettings, and
   * its data becomes the system attachment.
   */
  private ISpcDeviceInfo                m_spcDeviceInfo;
  private ISpcReader                    m_spcReader;
  /**
   * All device entries of the spc, searched by slot UID in createAttachments; replaced by the
   * file's meta info when a file is given.
   */
  private List<ISpcDeviceInfo>          m_spcDeviceInfos;
  /**
   * Slots of the system as stored in the spc; null means that only the system attachment is
   * written.
   */
  private List<ETSlot>                  m_slots;
  /**
   * Parent window of the duplicate-settings warning; only the reader constructor sets it, so the
   * other constructors leave it null.
   */
  private Window                        m_owner;
  
  /**
   * The constructor is private and cannot be called by other classes. Call one of the other constructors.
   *
   * @param spcReader
   *          only this or the spc file may be set!
   * @param spc
   *          only this or the spcReader may be set!
   */
  private SystemImportTask(IETSystem system,
                           ISpcDeviceInfo spcDeviceInfo,
                           ISpcReader spcReader,
                           List<ISpcDeviceInfo> spcDeviceInfos,
                           List<ETSlot> slots,
                           Window owner,
                           File spc,
                           IMessageBoxHandler messageBoxHandler) {
    super(system,
          RES.getString("deviceimport.single.task.title"),
          true,
          new DeviceImportResultHandler(messageBoxHandler, system));
    m_system = system;
    m_spcReader = spcReader;
    m_spcDeviceInfo = spcDeviceInfo;
    m_spcDeviceInfos = spcDeviceInfos;
    m_slots = slots;
    m_spc = spc;
    m_owner = owner;
  }
  
  
  /**
   * C'tor without a reader.
   */
  public
      SystemImportTask(IETSystem system, File spc, ISpcDeviceInfo spcDeviceInfo,
                       IMessageBoxHandler messageBoxHandler) {
    // For a file only: doWork opens the file and reads the device list and slots itself, so those
    // arguments are passed as null.
    this(system, spcDeviceInfo, null, null, null, null, spc, messageBoxHandler);
  }
  
  
  public SystemImportTask(IETSystem system,
                          ISpcDeviceInfo spcDeviceInfo,
                          ISpcReader spcReader,
                          IMessageBoxHandler messageBoxHandler,
                          List<ISpcDeviceInfo> spcDeviceInfos,
                          List<ETSlot> slots,
                          Window owner) {
    // For a reader the caller already holds, together with the spc's device list and slots; this
    // task never closes that reader.
    this(system,
         spcDeviceInfo,
         spcReader,
         spcDeviceInfos,
         slots,
         owner,
         null,
         messageBoxHandler);
  }
  
  
  public SystemImportTask(IETSystem system, IMessageBoxHandler messageBoxHandler) {
    // Without a file or reader, doWork only re-imports the attachment already stored on the
    // system, and returns without work if there is none.
    this(system, null, null, null, null, null, null, messageBoxHandler);
  }
  
  
  @Override
  public Void doWork() throws Exception {
    // A missing system or ident does not return quietly; it ends in the IllegalArgumentException
    // of the else branch.
    if (m_system != null && m_system.getIdent() != null) {
      String l_deviceName = m_system.getIdent().getName();
      String l_locationName = m_system.getLocationName();
      String l_message = RES.getString("deviceimport.single.task.message");
      // For example, a device named "Ctrl" at location "Hall 1" shows "Ctrl (Hall 1): " followed
      // by the resource message.
      updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);
      // Returns null without importing when nothing can be imported: no device info and no stored
      // attachment, or neither a file nor a reader and no stored attachment.
      if (m_system == null
          || (m_spcDeviceInfo == null && m_system.getAttachment() == null)
          || (m_spc == null && m_spcReader == null && m_system.getAttachment() == null)) {
        return null;
      }
      // This check runs only after the progress message is set, so a misuse still shows the device
      // message first.
      if (m_spc != null && m_spcReader != null) {
        throw new IllegalArgumentException("Either a spc file or a spcreader "
            + "need to be specified, but not both.");
      } else if (m_spc != null) {
        ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();
        // The try-with-resources closes the reader it opened, so attachments and the import must
        // both happen inside this block.
        try (ISpcReader l_spcReader = l_spcAccess.createSpcReader(m_spc)) {
          // Replaces any device list passed to a constructor with the file's own list.
          m_spcDeviceInfos = l_spcReader.readSpcMetaInfo().getDeviceInfos();
          ETSettings l_etSettings = createETSettings(l_spcReader);
          // Takes the slots of the ETSettings device whose UID matches the system. Without a
          // match, m_slots stays as it was, which is null for the file constructor, and no slot
          // attachments are written.
          for (ETDeviceInfo l_etDeviceInfo : l_etSettings.getDevices()) {
            if (l_etDeviceInfo.getUID().equals(m_spcDeviceInfo.getUID())) {
              m_slots = l_etDeviceInfo.getSlots();
              break;
            }
          }
          // Attachments must exist before importData, because importData reads the data back from
          // the system rather than from the reader.
          createAttachments(l_spcReader);
          importData();
        }
      } else if (m_spcReader != null) {
        createAttachments(m_spcReader);
        importData();
      } else if (m_system.getAttachment() != null) {
        // Re-imports the data already attached to the system, without touching the archive.
        importData();
      }
    } else {
      throw new IllegalArgumentException("Ident missing.");
    }
    return null;
  }
  
  
  /**
   * Reads the ET settings contribution of the spc.
   */
  private ETSettings createETSettings(ISpcReader reader) throws JAXBException, IOException, SpcException {
    ETSettings l_settings = null;
    // The ETSettings.xml contribution stream is closed as soon as it has been parsed.
    try (InputStream l_in = reader.openContribution("ETSettings.xml")) {
      l_settings = ETSettings.create(l_in);
    }
    return l_settings;
  }
  
  
  /**
   * Imports the data of the system and its slots from the attachments.
   */
  private void importData() throws Exception {
    // For an unavailable system nothing is imported and the stored conflicts stay unchanged.
    if (!m_system.isAvailable()) {
      return;
    }
    ICoreDevice l_coreDevice = m_system.getCoreDevice();
    // Runs before any data is written to the core device.
    l_coreDevice.ensureMinDownloadUserLevel();
    if (m_system.hasModelContext()) {
      // The model is told about the import on the device's own executor, and the call waits for
      // it. An interruption or failure there is only logged, and the import carries on.
      try {
        m_system
            .getCoreDevice()
            .getDeviceModelExecutor()
            .invokeAndWait(
                           () -> {
                             m_system.getModelContext().getModel().startImportFromFile();
                             return null;
                           });
      } catch (InterruptedException | ExecutionException e) {
        LOG
            .log(Level.SEVERE, "Interrupt while executing the model callback.", e);
      }
    }
    List<ISpcReadingConflict> l_conflicts = new ArrayList<>();
    // Reading conflicts from the system attachment are gathered here and stored on the system at
    // the very end, replacing earlier ones.
    InputStream l_in = m_system.getAttachment();
    if (l_in != null) {
      Importer l_importer = new Importer(m_system.getCoreDevice().getDescription());
      // Only this import reports progress and checks for cancellation; the slot imports further
      // down pass null for both.
      List<ISpcReadingConflict> l_readConflicts = l_importer.importData(l_in,
                                                                        m_system.getCoreDevice()
                                                                            .getFileReadingWrapper(),
                                                                        progressListener(),
                                                                        cancelSupport());
      l_conflicts.addAll(l_readConflicts);
    }
    // Read after the system data was imported. Each child struct describes one slot through its
    // assigned flag, slotId, settingsXml and ident name/version.
    IDANode l_slotConfig = l_coreDevice.getVariable("slotConfig").read();
    List<IDANode> l_slotStructs = l_slotConfig.getChildren();
    List<IDFXSystemSlot> l_slotsWithDuplicateSettings = new ArrayList<>();
    for (int i = 0; i < l_slotStructs.size(); i++) {
      IDANode l_currentField = l_slotStructs.get(i);
      IDANode l_childAssigned = l_currentField.getChild("assigned");
      // Entries that are not assigned are skipped entirely.
      if (l_childAssigned.getBoolean()) {
        String l_slotId = l_currentField.getChild("slotId").getString();
        // Every system slot is compared, so each slot whose id equals slotId is updated.
        for (IDFXSystemSlot l_slot : m_system.getSystemSlots()) {
          if (l_slot.getId().equals(l_slotId)) {
            ETSlotModelContext l_etSlotModelCtx = (ETSlotModelContext) l_slot;
            String l_settingsXml = l_currentField.getChild("settingsXml").getString();
            Unmarshaller l_settingsUnmarshaller = SlotSettingsContext.getContext().createUnmarshaller();
            // The settings XML is parsed with the SlotSettings JAXB context; malformed XML throws
            // out of importData and stops the import.
            SlotSettings l_settings = (SlotSettings) l_settingsUnmarshaller.unmarshal(new StringReader(
                                                                                                       l_settingsXml));
            // A slot that is already assigned is put back to CONFIGURED before its mapping
            // changes, and it ends in COMMUNICATION_SET below.
            if (l_etSlotModelCtx.isAssigned()) {
              l_etSlotModelCtx.getStateMachine().triggerTransition(ModelState.CONFIGURED);
            }
            l_etSlotModelCtx.getCoreDevice().setMapping(l_settings.getHubAddress(),
                                                        l_settings.getSclSettings(),
                                                        l_settings.getAdditionalTimeout());
            IDeviceImageService l_imageRepository = AppContext
                .getBean("DeviceImageService", IDeviceImageService.class);
            IDeviceIdent l_ident = new Ident(l_currentField.getChild("ident/name").getString(), l_currentField
                                                 .getChild("ident/version").getString());
            // The image arrives through a callback and is stored in the normal size.
            l_imageRepository.getImage(l_ident, image -> {
              l_etSlotModelCtx.setImage(image.inSize(ImageSize.NORMAL));
            });
            Project l_project = AppContext.getBean("Project", Project.class);
            // This check runs before the slot's own communication settings are set. Matching slots
            // still get their settings and state here, but lose their assignment after the slot
            // files are imported.
            if (l_project
                .contains(l_settings.getSclSettings(), l_settings.getHubAddress(), true)) {
              l_slotsWithDuplicateSettings.add(l_slot);
            }
            l_etSlotModelCtx.setCommunicationSettings(l_settings.getSclSettings(),
                                                      l_settings.getHubAddress(),
                                                      l_settings.getAdditionalTimeout());
            l_etSlotModelCtx.getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
          }
        }
      }
    }
    /**
     * Import slot files ONLY if slot settings not exists in project
     */
    for (IETSystemSlot s : m_system.getSystemSlots()) {
      if (slotSettingsExistInProject(l_slotsWithDuplicateSettings, s)) {
        continue;
      }
      ETSlotModelContext l_slot = (ETSlotModelContext) s;
      l_in = m_system.getAttachmentForSlot(l_slot.getId());
      if (l_in != null) {
        Importer l_importer = new Importer(l_slot.getCoreDevice().getDescription());
        l_importer.importData(l_in, l_slot.getCoreDevice().getFileReadingWrapper(), null, null);
      }
    }
    // Each duplicate slot is unassigned on this thread, with this task as its progress
    // interceptor.
    for (IDFXSystemSlot l_slot : l_slotsWithDuplicateSettings) {
      RemoveAssignmentFromSlotTask l_removeAssignmentTask = new RemoveAssignmentFromSlotTask(m_system,
                                                                                             l_slot);
      l_removeAssignmentTask.setProgressInterceptor(this);
      l_removeAssignmentTask.doWork();
    }
    // One warning covers all duplicate slots. It is shown on the FX thread, and the import waits
    // until the modal dialog is closed.
    if (!l_slotsWithDuplicateSettings.isEmpty()) {
      FXUtil
          .runLaterAndWait(() -> {
            String l_dialogTitle = getTitle();
            String l_title = RES.getString("SystemSettings.modified.title");
            String l_deviceName = m_system.getIdent().getName();
            String l_locationName = m_system.getLocationName();
            String l_deviceIdentifier = l_deviceName + " (" + l_locationName + ")";
            String l_message = RES.getMessage("SystemSettings.modified.message",
                                              l_deviceIdentifier);
            MessageBox.WarningBuilder.create().owner(m_owner).dialogTitle(l_dialogTitle)
                .title(l_title)
                .message(l_message).build().showModal();
          });
    }
    // Set last, so the stored conflicts come only from the system attachment of this run.
    m_system.setConflictingParameters(l_conflicts);
  }
  
  
  /**
   * Writes the attachment of the system and the attachments of its slots from the spc reader.
   */
  private void createAttachments(ISpcReader spcReader) throws SpcException, AttachementException {
    DeviceInfo l_deviceInfo = (DeviceInfo) m_spcDeviceInfo;
    // The system attachment is built from the spc data named by m_spcDeviceInfo.
    InputStream l_deviceDataIn = ((SpcReader) spcReader).openDeviceData(l_deviceInfo.getData());
    AttachmentAdmin.writeAttachment(m_system, l_deviceDataIn, l_deviceInfo.getData());
    // A null slot list counts as empty, so only the system attachment is written.
    for (ETSlot s : m_slots != null ? m_slots : new ArrayList<ETSlot>()) {
      // Each slot takes the first device entry with the same UID; a slot without one gets no
      // attachment.
      for (ISpcDeviceInfo l_spcDeviceInfo : m_spcDeviceInfos) {
        if (s.getUID().equals(l_spcDeviceInfo.getUID())) {
          l_deviceInfo = (DeviceInfo) l_spcDeviceInfo;
          l_deviceDataIn = ((SpcReader) spcReader).openDeviceData(l_deviceInfo.getData());
          AttachmentAdmin.writeAttachmentForSlot(m_system,
                                                 s.getId(),
                                                 l_deviceDataIn,
                                                 l_deviceInfo.getData());
          break;
        }
      }
    }
  }
  
  
  /**
   * Membership is decided by List.contains, that is, by the slot's equals.
   */
  private boolean slotSettingsExistInProject(List<IDFXSystemSlot> slotsWithDuplicateSettings,
                                             IDFXSystemSlot slot) {
    return slotsWithDuplicateSettings.contains(slot);
  }
  
  
  /**
   * @return the progress listener
   */
  private SpcProgressListener progressListener() {
    return new SpcProgressListener() {
      
      // For example, done 25 of total 100 reports 0.25 of 1.0; a total of 0 reports 0 rather than
      // dividing by zero.
      @Override
      public void progess(IDADevice device, IDACidItem variable, int done, int total) {
        double l_stepProgress = 0;
        if (total != 0) {
          l_stepProgress = (double) done / (double) total;
        }
        updateProgress(l_stepProgress, 1.0);
      }
    };
  }
  
  
  /**
   * @return the cancel callback
   */
  private SpcCancelCallback cancelSupport() {
    return new SpcCancelCallback() {
      
      @Override
      public boolean isCancelled() {
        // Ties the importer's cancellation to this task, so cancelling the task can stop the
        // system data import.
        return SystemImportTask.this.isCancelled();
      }
    };
  }
  
  
  /**
   * execute the task directly
   *
   * @param progressInterceptor
   * @return result
   * @throws Exception
   */
  public Void execute(ITaskProgressSupport progressInterceptor) throws Exception {
    // Runs doWork on the caller's thread with the given interceptor, and the finally block clears
    // the interceptor even when doWork throws.
    try {
      setProgressInterceptor(progressInterceptor);
      return doWork();
    } finally {
      setProgressInterceptor(null);
    }
  }
}
