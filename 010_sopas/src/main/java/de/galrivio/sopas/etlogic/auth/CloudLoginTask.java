package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudLoginResult;
import de.galrivio.sopas.etlogic.auth.cloud.ICloudUserService;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCode;
import de.galrivio.sopas.one.oauthclient.api.flow.AuthorizationCodeFlow;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.Objects;

import javafx.util.Callback;

/**
 * Extension of GlobalTask to perform cloud login.
 *
 */
public class CloudLoginTask extends GlobalTask<ICloudLoginResult> {

  private final static ResourceDriver RES = ResourceDriver.getResourceDriver(CloudLoginTask.class);

  private final ICloudUserService m_cloudLoginService;
  private final CloudLoginValidationHandler m_validationHandler;

  /**
   * Obtains the authorization code as the validation step, before doWork runs, and holds the flow
   * and the code for the login.
   */
  private static class CloudLoginValidationHandler implements IValidationHandler{

    private final Callback<AuthorizationCodeFlow, AuthorizationCode> m_authorizationCodeSupplier;
    private AuthorizationCodeFlow m_authorizationCodeFlow;
    private AuthorizationCode m_authorizationCode;

    public CloudLoginValidationHandler(AuthorizationCodeFlow authorizationCodeFlow, Callback<AuthorizationCodeFlow, AuthorizationCode> authorizationCodeSupplier){
      m_authorizationCodeFlow = Objects.requireNonNull(authorizationCodeFlow,"AuthorizationCodeFlow is null.");
      m_authorizationCodeSupplier = Objects.requireNonNull(authorizationCodeSupplier,"AuthorizationCodeCallback is null.");
    }
    /**
     * Passes the flow to the callback and stores whatever it returns. A null code makes validation
     * fail; a non-null code is kept for getCode.
     */
    @Override
    public boolean isValid() throws InterruptedException {
      m_authorizationCode = m_authorizationCodeSupplier.call(m_authorizationCodeFlow);
      if (m_authorizationCode != null){
        return true;
      }
      return false;
    }
    /**
     * Null until isValid has run and the callback returned a code.
     */
    public AuthorizationCode getCode() {
      return m_authorizationCode;
    }
    public AuthorizationCodeFlow getFlow() {
      return m_authorizationCodeFlow;
    }
  }

  /**
   * Constructor of CloudLoginTask.
   * This Constructor fetches the {@link ICloudUserService} bean from {@link AppContext}.
   *
   * @param msgBoxHandler             the popup window in front, to display info or errors to the user.
   * @param authorizationCode         function, which produces the authorization code.
   */
  public CloudLoginTask(IMessageBoxHandler msgBoxHandler, Callback<AuthorizationCodeFlow, AuthorizationCode> authorizationCode) {
    // Looks the service up by bean name; a bean of another type fails the cast with a
    // ClassCastException.
    this(msgBoxHandler, authorizationCode,(ICloudUserService)AppContext.getBean("CloudUserService"));
  }

    /**
     * Constructor of CloudLoginTask.
     *
     * @param msgBoxHandler             the popup window in front, to display info or errors to the user.
     * @param authorizationCode         function, which produces the authorization code.
     * @param cloudLoginService         {@link ICloudUserService} used for login.
     */
    public CloudLoginTask(IMessageBoxHandler msgBoxHandler, Callback<AuthorizationCodeFlow, AuthorizationCode> authorizationCode, ICloudUserService cloudLoginService) {
        // The title uses getMessage, while the result handler reads the same key with getString.
        this(RES.getMessage("CloudLoginTask.title"),
                new CloudLoginResultHandler(msgBoxHandler),
                newValidator(cloudLoginService,authorizationCode),
                cloudLoginService);
    }
    /**
     * Private constructor to ensure same validationhandler for flow and code.
     */
    private CloudLoginTask(String title, IResultHandler<ICloudLoginResult> resultHandler, CloudLoginValidationHandler validationHandler, ICloudUserService cloudUserService) {
        // The same handler instance is both the task's validator and the source of flow and code
        // in doWork, so the login uses exactly the code obtained during validation.
        super(title, validationHandler, resultHandler);
        m_validationHandler = validationHandler;
        m_cloudLoginService = cloudUserService;
    }

  /**
   * Sends the flow and the code stored by the validation handler to the service.
   */
  @Override
  protected ICloudLoginResult doWork() throws Exception {
      return m_cloudLoginService.login(m_validationHandler.getFlow(),m_validationHandler.getCode());
  }

  /**
   * Runs the login on the calling thread with the given progress support. The finally resets the
   * interceptor to null even when doWork throws.
   */
  public ICloudLoginResult execute(ITaskProgressSupport progressInterceptor) throws Exception {
    try {
      setProgressInterceptor(progressInterceptor);
      // The code comes from the validation (isInvalid), which shows the login dialog on the JavaFX
      // thread; without a code no login is attempted.
      if (m_validationHandler.getCode() == null) {
        throw new IllegalStateException("No authorization code obtained.");
      }
      return doWork();
    } finally {
      setProgressInterceptor(null);
    }
  }

  /**
   * Fails with a NullPointerException on a null service or callback. Each task gets its own flow
   * from the service.
   */
  private static CloudLoginValidationHandler newValidator(ICloudUserService userService, Callback<AuthorizationCodeFlow, AuthorizationCode> authorizationCodeCallback){
    Objects.requireNonNull(userService,"UserService is null.");
    Objects.requireNonNull(authorizationCodeCallback,"AuthorizationCodeCallback is null.");
    return new CloudLoginValidationHandler(userService.newAuthorizationCodeFlow(),authorizationCodeCallback);
  }
}
