package de.galrivio.sopas.etlogic.cloud.system;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.CloudLoginTask;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudLoginResult;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.cloud.assethub.AssethubSystemSearchResult;
import de.galrivio.sopas.etlogic.cloud.assethub.AssethubSystemSearcher;
import de.galrivio.sopas.etlogic.cloud.assethub.ICollectSelectAssetDialogCallback;
import de.galrivio.sopas.etlogic.cloud.assethub.SelectAssetDialogModel;
import de.galrivio.sopas.etlogic.cloud.consent.ConsentManagementServiceWrapper;
import de.galrivio.sopas.etlogic.cloud.consent.ConsentResult;
import de.galrivio.sopas.etlogic.cloud.consent.ICloudConsentCallback;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.spc.system.SystemConfiguration;
import de.galrivio.sopas.etlogic.spc.system.SystemDeviceInfo;
import de.galrivio.sopas.etlogic.spc.system.SystemInfo;
import de.galrivio.sopas.etlogic.tasks.SaveProjectAsTask;
import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IFileSelectionHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAsset;
import de.galrivio.sopas.one.cloudservices.api.assethub.IAssetHub;
import de.galrivio.sopas.one.cloudservices.api.configcloud2.IConfigCloud2;
import de.galrivio.sopas.one.cloudservices.api.error.CloudException;
import de.galrivio.sopas.one.cloudservices.provider.assethub.model.AssetType;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

import javax.security.auth.login.LoginException;

/**
 * Task that is used to export a complete system to the AssetHub on the ConfigCLoud2
 */
public class ExportProjectToAssethubTask extends GlobalTask<Boolean> {

  // Resource drivers
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportProjectToAssethubTask.class);

  /** Number of progress steps of this task */
  private static final long STEPS = 9L;

  /**
   * Sent as the vendor of every device asset; the system node gets an empty vendor.
   */
  private static final String VENDOR = "SICK AG";
  /**
   * Matched as a substring of the CloudException message text, not of a structured status.
   */
  private static final String SERVERRESPONSE_INDICATOR_ASSET_ALREADY_EXISTS = "(409)";

  /** A reg. expression used to determine if the version matches the semantics or not */
  private static final String ASSETHUB_SEMANTIC_VERSIONING_REGEX =
      "^(0|[1-9]\\d*)\\.(0|[1-9]\\d*)\\.(0|[1-9]\\d*)(?:-((?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*)"
          + "(?:\\.(?:0|[1-9]\\d*|\\d*[a-zA-Z-][0-9a-zA-Z-]*))*))?(?:\\+([0-9a-zA-Z-]+"
          + "(?:\\.[0-9a-zA-Z-]+)*))?$";

  /** A reg. expression used to determine if the version matches the SICK specific semantics or not */
  private static final String ASSETHUB_SICK_VERSIONING_REGEX = "^V?((?<prefix>[ABS])(?!.*\\k<prefix>))?\\d+(\\.\\d+){1,3}"
      + "((?<suffix>[ABS])(?!\\k<suffix>)){0,2}$";

  // Dialog enablers
  private final IMessageBoxHandler m_msgBoxHandler;

  private final ExportProjectToAssethubValidationHandler m_validationHandler;

  /** Access to the devices library of the project */
  private final List<IETDevice> m_devices;

  private final Project m_project;
  private final ICollectSelectAssetDialogCallback m_selectAsset;

  // Clients for cloud service access
  private final IAssetHub m_assethubClient;
  private final IConfigCloud2 m_configcloud2Client;

  private ConsentManagementServiceWrapper m_consentManagementServiceWrapper;

  private ICloudConsentCallback m_consentCallback;

  private final CloudLoginTask m_loginTask;

  public ExportProjectToAssethubTask(
      IMessageBoxHandler msgBoxHandler,
      IFileSelectionHandler fileSelectionHandler,
      List<IETDevice> devices,
      ICollectSystemConfigdataDialogCallback sysconfigDataCollector,
      ICollectSelectAssetDialogCallback selectDialogDataCollector,
      Project project,
      IAssetHub assethubClient,
      IConfigCloud2 configcloud2Client,
      ConsentManagementServiceWrapper consentManagementServiceWrapper,
      ICloudConsentCallback consentCallback,
      CloudLoginTask loginTask) {
    // The validation handler gets the raw message box handler, while the task and the result
    // handler each get their own wrapper with the task title.
    this(new DerivingMessageBoxHandler(msgBoxHandler, RES.getString("ExportProjectToAssethubTask.title")),
        new ExportProjectToAssethubValidationHandler(msgBoxHandler, fileSelectionHandler, sysconfigDataCollector, project),
        fileSelectionHandler,
        devices,
        sysconfigDataCollector,
        selectDialogDataCollector,
        project,
        new ExportProjectToAssethubResultHandler(
            new DerivingMessageBoxHandler(msgBoxHandler, RES.getString("ExportProjectToAssethubTask.title"))),
        assethubClient,
        configcloud2Client,
        consentManagementServiceWrapper,
        consentCallback,
        loginTask);
  }

  private ExportProjectToAssethubTask(
      IMessageBoxHandler msgBoxHandler,
      ExportProjectToAssethubValidationHandler validationHandler,
      IFileSelectionHandler fileSelectionHandler,
      List<IETDevice> devices,
      ICollectSystemConfigdataDialogCallback sysconfigDataCollector,
      ICollectSelectAssetDialogCallback selectDialogDataCollector,
      Project project,
      IResultHandler<Boolean> resultHandler,
      IAssetHub assethubClient,
      IConfigCloud2 configcloud2Client,
      ConsentManagementServiceWrapper consentManagementServiceWrapper,
      ICloudConsentCallback consentCallback,
      CloudLoginTask loginTask) {
    super(RES.getString("ExportProjectToAssethubTask.title"),
        true,
        validationHandler,
        resultHandler);

    m_msgBoxHandler = msgBoxHandler;
    // The same instance is passed to the base task and kept here, so doWork reads the save file
    // chosen during its validation.
    m_validationHandler = validationHandler;
    m_devices = devices;
    m_project = project;
    m_selectAsset = selectDialogDataCollector;
    m_assethubClient = assethubClient;
    m_configcloud2Client = configcloud2Client;
    m_consentManagementServiceWrapper = consentManagementServiceWrapper;
    m_consentCallback = consentCallback;

    m_loginTask = loginTask;
  }

  /**
   * Steps run in a fixed order: save locally, check both services, log in, check consent, then
   * search, update or create. Every early return of false happens before anything is written to
   * the cloud; only the local save has run by then. Requires a prior isValid that returned true,
   * since the save file and the system configuration are only set there.
   */
  @Override
  public Boolean doWork() throws Exception {
    // Ensure systemconfiguration for all following steps
    SystemConfiguration l_systemConfiguration = m_project.getSystemConfiguration().orElseThrow(
        () -> new UnsupportedOperationException("Missing the SystemConfiguration."));

    // Save project
    this.updateMessage(RES.getString("ExportProjectToAssethubTask.taskdisplay.message.saveproject"));
    // Writes the project, including its scan jobs, to the file chosen during validation (the save
    // adds the .sopas extension when the name lacks it and makes that the project's save
    // location). The saved file is uploaded at the end, so this must run first.
    SaveProjectAsTask l_saveTask = new SaveProjectAsTask(
        m_validationHandler.getSaveFile().toFile(),
        m_msgBoxHandler,
        m_project.getDevices(),
        EnumSet.of(SaveProjectAsTask.SaveOption.INCLUDE_PROJECT_SCANJOBS));
    l_saveTask.execute(this);

    // Ensure relevant component reachability
    //
    // Check AssetHub reachability
    this.updateProgress(1, ExportProjectToAssethubTask.STEPS);
    this.updateMessage(RES.getString("ExportProjectToAssethubTask.taskdisplay.message.checkassethub"));

    // Returning false with an info message lets the user retry later without anything having been
    // exported.
    if (!(m_assethubClient.isReachable())) {
      // --- Exit with info msg. It shall be possible to retry this task in a moment by the user.
      MessageBoxContent l_msgBxContent = new MessageBoxContent.InfoBuilder()
          .title(RES.getString("ExportProjectToAssethubTask.errors.unreachableassethub.title"))
          .message(RES.getString("ExportProjectToAssethubTask.errors.unreachableassethub.message")).build();
      m_msgBoxHandler.handle(l_msgBxContent);
      return new Boolean(false);
    }

    // Check ConfigCloud2 reachability
    this.updateProgress(2, ExportProjectToAssethubTask.STEPS);
    this.updateMessage(RES.getString("ExportProjectToAssethubTask.taskdisplay.message.checkcc2"));

    if (!(m_configcloud2Client.isReachable())) {
      // --- Exit with info msg. It shall be possible to retry this task in a moment by the user.
      MessageBoxContent l_msgBxContent = new MessageBoxContent.InfoBuilder()
          .title(RES.getString("ExportProjectToAssethubTask.errors.unreachablecc2.title"))
          .message(RES.getString("ExportProjectToAssethubTask.errors.unreachablecc2.message")).build();
      m_msgBoxHandler.handle(l_msgBxContent);
      return new Boolean(false);
    }

    // Ensure cloud user is logged in
    //
    // Try to login first if not logged in.
    this.updateProgress(3, ExportProjectToAssethubTask.STEPS);
    this.updateMessage(RES.getString("ExportProjectToAssethubTask.taskdisplay.message.checkcloudlogin"));

    ICloudUserService l_userService = (ICloudUserService) AppContext.getBean("CloudUserService");
    if (!(l_userService.isLoggedIn())) {
      try {
        // Any login failure arrives as LoginException and ends the task with an info message.
        waitForLogin();
      } catch (LoginException e) {
        MessageBoxContent l_msgBxContent = new MessageBoxContent.InfoBuilder()
            .title(RES.getString("ExportProjectToAssethubTask.errors.missingcloudlogin.title"))
            .message(RES.getString("ExportProjectToAssethubTask.errors.missingcloudlogin.message"))
            .build();
        m_msgBoxHandler.handle(l_msgBxContent);
        return new Boolean(false);
      }
    }

    // Check cloud consent
    this.updateProgress(4, STEPS);
    this.updateMessage(RES.getString("ExportProjectToAssethubTask.taskdisplay.message.checkconsents"));
    ConsentResult l_consentResult =
        m_consentManagementServiceWrapper.ensureDigitalTwinConsentApproved(m_msgBoxHandler, m_consentCallback, this);
    // This task shows no message of its own here; the consent wrapper receives the message box
    // handler.
    if (!(l_consentResult.isApproved())) {
      return new Boolean(false);
    }

    this.updateProgress(5, ExportProjectToAssethubTask.STEPS);
    this.updateMessage(RES.getString("ExportProjectToAssethubTask.taskdisplay.message.checksystem"));

    // Check if the system exists on the AssetHub
    AssethubSystemSearcher l_searcher = new AssethubSystemSearcher(
        m_assethubClient,
        AppContext.getBean("Project", Project.class).getDevices());
    AssethubSystemSearchResult l_result = l_searcher.searchSystem(l_systemConfiguration);

    // Any answer other than YES falls through to asset selection, which creates a new system node
    // instead of updating the one found.
    if (l_result.exists()) {
      // Question the user if the system should be overwritten
      MessageBoxContent l_systemAlreadyExistsMsg = new MessageBoxContent.QuestionBuilder()
          .title(RES.getString("ExportProjectToAssethubTask.questions.systemalreadyexists.title"))
          .message(RES.getString("ExportProjectToAssethubTask.questions.systemalreadyexists.message"))
          .defaultOption(MessageOption.YES)
          .hideCancel().build();
      MessageOption l_choice = m_msgBoxHandler.handleAndWait(l_systemAlreadyExistsMsg);

      // Update the devices of the system as well as the SOPAS file
      if (l_choice == MessageOption.YES) {
        // Update through SystemSearcher result
        this.updateProgress(6, ExportProjectToAssethubTask.STEPS);
        updateSystem(m_assethubClient, m_configcloud2Client, l_result, m_project.getSaveLocation());
        this.updateProgress(7, ExportProjectToAssethubTask.STEPS);
        return new Boolean(true);
      }
    }

    // Let the user select the target asset
    this.updateProgress(7, ExportProjectToAssethubTask.STEPS);
    this.updateMessage(RES.getString("ExportProjectToAssethubTask.taskdisplay.message.assetselection"));

    // null means the user cancelled asset selection; the export then ends with false.
    SelectAssetDialogModel l_selectAssetDialogModel = m_selectAsset.handleSelectAssetData();

    // Maybe the user don't want to export the system to the ASSETHUB
    if (l_selectAssetDialogModel == null) {
      return new Boolean(false);
    }

    IAsset l_selectedAsset = m_assethubClient.getAsset(l_selectAssetDialogModel.getSelectedUuid().toString());

    // Export all information to the AssetHub (also serves as upload to the CC2)
    this.updateProgress(8, ExportProjectToAssethubTask.STEPS);
    this.updateMessage(RES.getString("ExportProjectToAssethubTask.taskdisplay.message.exportproject"));
    exportSystemToAssetHub(
        m_assethubClient,
        m_configcloud2Client,
        l_systemConfiguration,
        m_project.getSaveLocation(),
        l_selectedAsset);
    this.updateProgress(9, ExportProjectToAssethubTask.STEPS);

    return new Boolean(true);
  }

  /**
   * Ensure that the LoginDialog is finished before moving one.
   *
   * @throws LoginException if waiting for the login dialog was interrupted
   */
  private void waitForLoginDialog() throws LoginException {
    // Written on the JavaFX thread and polled from this worker thread, hence the atomic flag. Must
    // not be called on the JavaFX thread: the sleep loop would block the thread that has to run
    // the runnable, so the loop would never end.
    AtomicBoolean l_validatorFinished = new AtomicBoolean(false);
    Platform.runLater(() -> {
      try {
        m_loginTask.isInvalid();
      } catch (InterruptedException e1) {
        // goal is not achieved
        return;
      } finally {
        // Set in finally so the wait ends whether isInvalid returns, is interrupted or throws.
        l_validatorFinished.set(true);
      }
    });

    try {
      while (!l_validatorFinished.get()) {
        Thread.sleep(500L);
      }
    } catch (InterruptedException e) {
      // Converted so doWork reports it like any other failed login and returns false.
      throw new LoginException("Interrupted Exception while login dialog validator: " + e.getMessage());
    }

  }

  /**
   * Try to login.
   *
   * @throws LoginException in case of problems while logging in or if the login was not successful
   */
  private void waitForLogin() throws LoginException {
    // Wait for the login dialog to finish
    waitForLoginDialog();

    // Execute login task
    try {
      ICloudLoginResult l_result = m_loginTask.execute(this);
      if (!(l_result.isSuccessful())) {
        // This exception is also caught by the catch below and rewrapped, so an unsuccessful login
        // surfaces as "Login failed: Couldn't log in".
        throw new LoginException("Couldn't log in");
      }
    } catch (Exception e) {
      // Checked Exceptions from task processing.
      throw new LoginException("Login failed: " + e.getMessage());
    }
  }

  /**
   * Create a new system instance in the specified client under the specified parent. <br>
   * <br>
   * This will create a System and all devices of the system.
   *
   * @param client the client to use
   * @param configcloud2Client the client used to upload the SOPAS file
   * @param system the system to create
   * @param projectSaveLocation the SOPAS file that should be uploaded
   * @param parent the asset that this system should be created in
   * @throws CloudException if anything goes wrong on the server side or the user doesn't have enough permissions
   */
  private void exportSystemToAssetHub(
      IAssetHub client,
      IConfigCloud2 configcloud2Client,
      SystemConfiguration system,
      File projectSaveLocation,
      IAsset parent)
      throws CloudException {
    // The system node is created first because the devices are its children. A later failure
    // leaves this node in place, since nothing here removes it.
    IAsset l_system = createSystemNode(client, system.getSystemInfo(), parent.getUuid());
    // A fresh map per export, so duplicate tolerance spans only this run.
    Map<String, String> l_uploadedDevices = new HashMap<>();

    // Create the components of the system in the asset hub
    for (SystemDeviceInfo i : system.getSystemDeviceInfos()) {
      // A rethrown CloudException ends this loop early, and the SOPAS file is then not uploaded.
      createDevice(client, i, l_system, l_uploadedDevices);
    }

    // Upload the SOPAS file to the cloud.
    uploadSopasFile(configcloud2Client, l_system, projectSaveLocation);

  }

  /**
   * Handle a common exception that occurs when trying to expose a device that already exists in the hub or parent asset.<br>
   * <br>
   *
   * @param alreadyUploadedInfoEarlier {@code true} if this info was uploaded earlier and we encounter
   *          {@value ExportProjectToAssethubTask#SERVERRESPONSE_INDICATOR_ASSET_ALREADY_EXISTS} now, in this case the
   *          exception is ignored<br>
   *          {@code false} if this information wasn't uploaded earlier. In this case, a conflict is shown to the user.
   * @param e the cloud exception returned by the server
   * @param name the human-readable name of the asset
   * @throws CloudException if the exception does not indicate an already existing asset
   */
  private void handleException(boolean alreadyUploadedInfoEarlier, CloudException e, String name) throws CloudException {
    // Handle common cloud exceptions
    String l_msgString = e.getMessage();

    // Ignore the "(409)" if this is the info was uploaded earlier. We assume that means the metadata has been successfully
    // uploaded earlier and this means multiple instances of that device have been created.
    if (alreadyUploadedInfoEarlier && l_msgString.contains(SERVERRESPONSE_INDICATOR_ASSET_ALREADY_EXISTS)) {

      // Do NOT throw the exception to ignore this
    } else if (l_msgString.contains(SERVERRESPONSE_INDICATOR_ASSET_ALREADY_EXISTS)) {
      // A conflict on information not uploaded earlier is shown to the user and then skipped, not
      // rethrown. The message format receives the device name.
      String l_message = RES.getString("ExportProjectToAssethubTask.assetconflict.message");
      String l_title = RES.getString("ExportProjectToAssethubTask.assetconflict.title");
      MessageBoxContent l_content =
          MessageBoxContent.ErrorBuilder.create().title(l_title)
              .message(String.format(l_message, name)).build();
      m_msgBoxHandler.handleAndWait(l_content);
    } else {
      // Any other cloud error propagates and aborts the calling export or update.
      throw e;
    }
  }

  /**
   * Update the given system. <br>
   * <br>
   * This will delete the devices that exist only on the AssetHub, add all devices that are missing on the AssetHub and
   * upload the SOPAS file.
   *
   * @param client the assethub client used to do the updates
   * @param configcloud2Client the configcloud2 client used to upload the SOPAS file
   * @param result the result of the {@link AssethubSystemSearcher#searchSystem} call that contains the system and the
   *          necessary adjustments
   * @param saveLocation the file that should be uploaded
   * @throws CloudException if anything goes wrong
   */
  private void updateSystem(
      IAssetHub client,
      IConfigCloud2 configcloud2Client,
      AssethubSystemSearchResult result,
      File saveLocation)
      throws CloudException {
    IAsset l_systemAsset = result.getAsset();
    List<IAsset> l_additionalAssets = result.getAdditionalAssethubDevices();
    List<SystemDeviceInfo> l_additionalDeviceInfos = result.getAdditionalSystemConfigurationDevices();
    // A fresh map per update, so duplicate tolerance covers only the devices added in this run.
    Map<String, String> l_alreadyUploaded = new HashMap<>();

    // Delete information from the AssetHub that is not included in the expectation
    for (IAsset asset : l_additionalAssets) {
      // Deletions come before additions. A failing delete aborts before any device is added or the
      // file is uploaded.
      client.deleteAsset(asset);
    }

    // Add information that is not included in the AssetHub but relevant
    for (SystemDeviceInfo info : l_additionalDeviceInfos) {
      createDevice(client, info, l_systemAsset, l_alreadyUploaded);
    }

    // System is successfully updated. SOPAS file needs to be updated as well. Upload to the cloud.
    uploadSopasFile(configcloud2Client, l_systemAsset, saveLocation);

  }

  /**
   * Upload the specified SOPAS file to the specified asset.
   *
   * @param client the client to upload with
   * @param asset the asset to upload the sopas file to
   * @param sopasFile the file to upload
   * @throws CloudException if anything goes wrong (e.g.: if we have no permissions to upload or the asset doesn't exist)
   */
  private void uploadSopasFile(IConfigCloud2 client, IAsset asset, File sopasFile) throws CloudException {
    this.updateProgress(7, STEPS);
    this.updateMessage(RES.getString("ExportProjectToAssethubTask.taskdisplay.message.uploadsopasfile"));
    // Stored under the local file name, for example "Press-A12-yyyyMMdd.sopas".
    client.upload(asset, sopasFile.getName(), sopasFile);

  }

  /**
   * Create a single device in the system machine node. <br>
   * <br>
   *
   * @param assethubClient the client used to create the device
   * @param infos the infos of the device
   * @param parent the parent system of the device
   * @param alreadyHandled an internal mapping from type-id to instance-id of devices that have been handled during the
   *          export-process
   * @throws CloudException if anything goes wrong (e.g.: if we have no permissions to upload or the asset doesn't exist)
   */
  private void createDevice(IAssetHub assethubClient, SystemDeviceInfo infos, IAsset parent, Map<String, String> alreadyHandled)
      throws CloudException {
    // A UID missing from m_devices throws a RuntimeException, which handleException does not
    // handle, so the whole export aborts.
    long l_uid = infos.getUID();
    IETDevice l_device =
        m_devices.stream().filter(d -> d.getUID().longValue() == l_uid).findFirst().orElseThrow(() -> new RuntimeException(
            "The device with UID " + l_uid + " only exists is SystemConfiguration and not in the list of available devices."));
    String l_instanceId = infos.getInstanceId();
    String l_typeId = infos.getTypeId();

    // Name
    //
    // A human readabele name of the device and the specific location
    String l_name = l_device.getIdent().getName() + " (" + l_device.getLocationName() + ")";

    // Version
    //
    // If the version doesn't match a supported versioning, we cannot transmit the version.
    String l_version = l_device.getFirmware().toUpperCase();
    // The firmware is upper-cased first, so "v1.2.3" is checked as "V1.2.3" and matches the SICK
    // pattern. A version matching neither pattern, such as "V2", is sent as null.
    if (!checkValidVersionForAssethub(l_version)) {
      l_version = null;
    }

    // Type
    String l_deviceType = l_device.getType();

    // The version argument may be null when the firmware matched neither pattern.
    try {
      // Create the asset as a Device with the selected entry as the parent
      assethubClient.createChild(
          parent,
          AssetType.DEVICE,
          l_name,
          l_deviceType,
          ExportProjectToAssethubTask.VENDOR,
          l_typeId,
          l_instanceId,
          l_version,
          null);
    } catch (CloudException e) {
      // A 409 is tolerated only when this type id is already a key and this instance id appears
      // among any recorded values. The two lookups are independent and need not come from the same
      // entry.
      boolean l_alreadyHandled = alreadyHandled.containsKey(infos.getTypeId())
          && alreadyHandled.containsValue(infos.getInstanceId());
      // Returns normally for a tolerated or reported conflict, so the loop goes on with the next
      // device. Any other CloudException propagates and stops the export before the SOPAS upload.
      handleException(l_alreadyHandled, e, l_name);
    } finally {
      // Records the device after every attempt, whether it succeeded, conflicted or threw. The map
      // keeps one instance id per type id, so a later device of the same type replaces the earlier
      // value.
      alreadyHandled.put(infos.getTypeId(), infos.getInstanceId());
    }
  }

  /**
   * Check if the specified version matches the semantic versioning or the SICK specific versioning.
   *
   * @param version the version to check
   * @return {@code true} if the version matches {@link #ASSETHUB_SEMANTIC_VERSIONING_REGEX} or
   *         {@link #ASSETHUB_SICK_VERSIONING_REGEX}
   */
  private boolean checkValidVersionForAssethub(String version) {
    // Either pattern is enough, and both must match the whole string. The SICK form allows an
    // optional V, an optional A/B/S prefix letter that does not occur again, 2 to 4 numeric parts,
    // and up to two A/B/S suffix letters with no letter directly repeated. "B1.2.3A" passes and
    // "B1.2B" fails. version must not be null.
    if (!version.matches(ASSETHUB_SEMANTIC_VERSIONING_REGEX) && !(version.matches(ASSETHUB_SICK_VERSIONING_REGEX))) {
      // We have a validation problem with that version and cannot
      // export the version as-is to the cloud.
      return false;
    }
    return true;
  }

  /**
   * Create the system node with the specified name.
   *
   * @param assethubClient the client used to create the system node
   * @param systemInfo the information of the system
   * @param parent the UUID of the parent asset of the system
   * @return the newly created system node
   * @throws CloudException if anything goes wrong (e.g.: if we have no permissions to upload or the asset doesn't exist)
   */
  private IAsset createSystemNode(IAssetHub assethubClient, SystemInfo systemInfo, UUID parent) throws CloudException {
    IAsset l_parent = assethubClient.getAsset(parent.toString());
    String l_name = systemInfo.getName();
    // The system id goes into the slot that createDevice uses for the type id; vendor, type and
    // version stay empty.
    String l_id = systemInfo.getId();

    // Create the asset as a machine system with the selected entry as the parent
    return assethubClient.createChild(
        l_parent,
        AssetType.MACHINE_SYSTEM,
        l_name,
        "",
        "",
        l_id,
        "",
        "",
        null);
  }
}
