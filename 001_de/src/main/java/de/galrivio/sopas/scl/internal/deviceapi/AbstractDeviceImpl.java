/*
 * Represents one device reached through an IDeviceContext. Construction resets the login state to
 * RUN, installs the item factory, takes the context's connection and marks the context online.
 * Reads and job batches take the context's transaction pool, gather item identifiers and the
 * largest timeout, execute transactions, and decode the returned bytes with the context's node
 * factory and serializer. The user level and password stored by login and logout are shared with
 * the inner AccessModeHelper, which builds login argument bytes from them, so its output follows
 * whatever was stored last. Connection transitions are forwarded to listeners as online-changed
 * events.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAArrayHelper;
import de.galrivio.sopas.device.api.IDAChannelInfo;
import de.galrivio.sopas.device.api.IDAEvent;
import de.galrivio.sopas.device.api.IDAFlexArrayHelper;
import de.galrivio.sopas.device.api.IDAJob;
import de.galrivio.sopas.device.api.IDALegacyMethodRegister;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAReadFileJob;
import de.galrivio.sopas.device.api.IDAReadVariableJob;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.api.IDAWriteFileJob;
import de.galrivio.sopas.device.api.IDAWriteVariableJob;
import de.galrivio.sopas.device.apiimpl.DADevice;
import de.galrivio.sopas.device.apiimpl.IDAArrayHelperProvider;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.CommunicationLoadClassification;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IConnectionStateListener;
import de.galrivio.sopas.scl.IUserLevelDefinition;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.communication.IOLinkConnection;
import de.galrivio.sopas.scl.internal.communication.ODSeriesConnection;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;
import de.galrivio.sopas.serializer.nodes.FlexArrayHelper;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.definition.IStructType;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.SIntType;
import de.galrivio.sopas.typesystem.staticimpl.StructType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The suppressed warning concerns the single Random below, which is used only once, when the class
 * loads, to seed the UID counter.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("DMI_RANDOM_USED_ONLY_ONCE")
public abstract class AbstractDeviceImpl extends DADevice implements IDAArrayHelperProvider, IConnectionStateListener
{

  private static final Logger LOG = Logger.getLogger(AbstractDeviceImpl.class.getName());

  /**
   * Baseline timeout for transactions. Timeouts from the context's timeout provider can only raise
   * it. It is also the value getExpectedTransferDuration returns when measurement fails.
   */
  protected static final int DEFAULT_TIMEOUT = 2000;

  /**
   * Argument layout for the access-mode call: a signed-int NewMode followed by an unsigned
   * double-int Password. It is built once and shared by all instances, and
   * AccessModeHelper.getLoginArgumentsInto fills it.
   */
  private static final IStructType ACCESSHELPER_ARGUMENT_TYPE = new StructType.Builder()
    .element(new BasicTypeType.Builder(new SIntType.Builder().build()).name("NewMode").build())
    .element(new BasicTypeType.Builder(new UDIntType.Builder().build()).name("Password").build())
    .build();
  /**
   * A single boolean, decoded by AccessModeHelper.evaluateLoginResult.
   */
  private static final IBasicTypeType ACCESSHELPER_RESULT_TYPE = new BasicTypeType.Builder(new BooleanType.Builder().build()).build();

  /**
   * Starts at a random value. Each new instance takes the current value through nextUID, which
   * then increments it, so instances from one class load get consecutive UIDs.
   */
  private static long ms_nextUID = new Random().nextLong();

  private final IDAArrayHelper m_arrayHelper = new ArrayHelper();

  /**
   * Inner-class instance that reads this device's m_currentUserLevel and m_password whenever it
   * builds login arguments.
   */
  private final AccessModeHelper m_accessModeHelper = new AccessModeHelper();

  private final IDeviceContext m_context;

  /**
   * Assigned during field initialization, which runs before either constructor body.
   */
  private final Long m_uid = nextUID();
  private final ISerializer m_serializer;

  //LoginContext members
  protected DAUserLevel m_currentUserLevel;
  /**
   * The password stored with the last successful login; logout sets it to null.
   */
  protected String m_password;
  /**
   * Written only by logout in this class, which sets it false; hasExclusiveAccess returns it.
   */
  protected boolean m_hasExclusiveAccess;
  protected IConnection m_connection;
  /**
   * Must be set through setLoginProvider before login is called, because login dereferences it on
   * every path.
   */
  protected ILoginProvider m_loginProvider;

  /**
   * Measured lazily, on the first getExpectedTransferDuration call made while online with a
   * transaction pool present.
   */
  private final TransferRate m_transferRate;

  /**
   * Creates a new instance of the abstract Device.
   *
   * @param context        The IDeviceContext required for working with a device
   */
  public AbstractDeviceImpl(IDeviceContext context)
  {
    // Runs while m_currentUserLevel is still null, so no user-level event fires here. It only sets
    // RUN, a null password and no exclusive access.
    logout();

    // The item factory gets the context directly, because m_context is not assigned until the next
    // line.
    initialize(new ItemFactory(this, context, context.getRefreshController()));
    m_context = context;
    m_connection = m_context.getConnection();
    // Registers this device so that connectionStateChanged turns connection transitions into
    // online events. The package-private constructor below skips this registration.
    m_connection.addStateChangedListener(this);

    // Sets only the context flag. isOnline also requires the connection itself to be ONLINE.
    this.m_context.setOnlineState(true);
    this.m_serializer = context.getSerializer();

    m_transferRate = new TransferRate(new TransferRate.MeasureProcedureImpl());
  }

  /**
   * Creates a new instance of the abstract Device.
   *
   * @param context The IDeviceContext required for working with a device
   * @param  itemFactory the IDAItemFactory object for creating methods, variables, files etc.
   */
  AbstractDeviceImpl(IDeviceContext context, IDAItemFactory itemFactory)
  {
    logout();

    initialize(itemFactory);
    m_context = context;
    m_connection = m_context.getConnection();
    this.m_context.setOnlineState(true);
    this.m_serializer = context.getSerializer();

    m_transferRate = new TransferRate(new TransferRate.MeasureProcedureImpl());
  }


  /**
   * Set the ILoginProvider to use for logging in to this device.
   *
   * @param loginProvider A new ILoginProvider taking care of logging in to the
   *                      device.
   */
  public void setLoginProvider(ILoginProvider loginProvider)
  {
    m_loginProvider = loginProvider;
  }

  @Override
  public InputStream getCID()
  {
    return null;
  }

  /**
   * Get the expected Transfer duration
   *
   * @param loadClassification load classification or data transfer operation
   * @return the expected transfer rate duration
   */
  public int getExpectedTransferDuration(CommunicationLoadClassification loadClassification)
  {
    // Returns 0 when offline or when no transaction pool exists, and DEFAULT_TIMEOUT when
    // measurement throws. Once the rate is initialized, later calls skip measurement and go
    // straight to the estimate.
    if (m_connection.getState() != IConnection.State.ONLINE)
    {
      LOG.info("Can not measure transfer duration on non-online connection.");
      return 0;
    }
    if (m_context.getTransactionPool() == null)
    {
      LOG.info("Can not measure transfer duration on non-initialized connection.");
      return 0;
    }
    if (!m_transferRate.isInitialized())
    {
      try
      {
        m_transferRate.measureTransferRate(m_context.getTransactionPool());
      }
      catch (MeasurementFailedException e)
      {
        return DEFAULT_TIMEOUT;
      }
      LOG.log(Level.FINER, "measured transfer rate: " + m_transferRate.getValue());
    }

    return m_transferRate.getExpectedTransferDuration(loadClassification);
  }

  @Override
  public IDAVariable getVariable(String p_name)
  {
    // If the name passed in is an alias, super returns an item whose own name differs. For
    // example, a lookup of "A" that yields an item named "B" returns super.getVariable("B")
    // instead.
    IDAVariable l_ret = super.getVariable(p_name);
    if (l_ret != null)
    {
      if (!l_ret.getName().equals(p_name))
      {
        // check for alias name ...
        return super.getVariable(l_ret.getName());
      }
      return l_ret;
    }
    return null;
  }

  @Override
  public IDAMethod getMethod(String p_name)
  {
    // Same alias resolution as getVariable: a name mismatch triggers a second lookup by the item's
    // own name.
    IDAMethod l_ret = super.getMethod(p_name);
    if (l_ret != null)
    {
      if (!l_ret.getName().equals(p_name))
      {
        // check for alias name ...
        return super.getMethod(l_ret.getName());
      }
      return l_ret;
    }
    return null;
  }

  

  @Override
  public IDAEvent getEvent(String p_name)
  {
    // Same alias resolution as getVariable, applied to events.
    IDAEvent l_ret = super.getEvent(p_name);
    if (l_ret != null)
    {
      if (!l_ret.getName().equals(p_name))
      {
        // check for alias name ...
        return super.getEvent(l_ret.getName());
      }
      return l_ret;
    }
    return null;
  }


  @Override
  public IDAChannelInfo getChannelInfo()
  {
    // The anonymous object does not cache anything. Each getter reads the context's device info at
    // call time, so it reflects later changes.
    return new IDAChannelInfo()
    {

      @Override
      public String getHubAddress()
      {
        // The raw hub address is parsed through HubAddress.create and rendered back with toString.
        HubAddress l_hubAddress = HubAddress.create(m_context.getDeviceInfo().getHubAddress());
        return l_hubAddress.toString();
      }

      @Override
      public String getDisplayInfo()
      {
        // Joins the ident's name and version, so name "X" with version "1.0" gives "X / 1.0".
        return m_context.getDeviceInfo().getDeviceIdent().getName() + " / " +
               m_context.getDeviceInfo().getDeviceIdent().getVersion();
      }
    };
  }

  @Override
  public IDALegacyMethodRegister getMethodRegister()
  {
    throw new UnsupportedOperationException("NIY - Not implemented yet");
  }

  @Override
  public Long getUID()
  {
    // Fixed at construction and never changed; hashCode derives from it.
    return m_uid;
  }

  @Override
  public DAUserLevel getUserLevel()
  {
    return m_currentUserLevel;
  }

  @Override
  public boolean isOnline()
  {
    // Both conditions must hold: the transport connection state and the context's online flag.
    return m_connection.getState() == IConnection.State.ONLINE &&
           m_context.getOnlineState();
  }

  /**
   * Sets the online state and notifies listeners if it changed.
   * @param p_isOnline the new online state
   */
  public void setOnlineState(boolean p_isOnline)
  {
    // Fires only on an actual change. The event carries the value read back from the context after
    // setting it.
    if (p_isOnline != m_context.getOnlineState())
    {
      m_context.setOnlineState(p_isOnline);
      fireOnlineChanged(m_context.getOnlineState());
    }
  }

  @Override
  public boolean isSynchron()
  {
    return true;
  }

  @Override
  public void setDeviceMode(DADeviceMode p_mode) throws DAException
  {
    // Always throws; the device mode cannot be changed through this class.
    throw new DAException("The \"notifyModeChange\" method is not accessible for CoLa A/B devices.");
  }

  @Override
  public boolean login(DAUserLevel p_userlevel, String p_password) throws DAException
  {
    // A null level is rejected before any provider or device call is made.
    if (p_userlevel == null)
    {
      throw new NullPointerException();
    }

    Boolean l_result;

    if (m_loginProvider.hasCheckPassword())
    {
      // just check if password is valid
      if (this.m_connection instanceof ODSeriesConnection && p_userlevel == DAUserLevel.OPERATOR)
      {
        // OPERATOR is accepted without a password check
        l_result = true;
      }
      else
      {
        l_result = m_loginProvider.checkPassword(p_userlevel, p_password);
      }
    }
    else
    {
      // 1. transfer the new user level to the device
      // 2. force the previous user level on the device
      try
      {
        // The finally block runs even when setAccessMode throws. The exception still propagates,
        // and the stored level and password stay unchanged. For example, with RUN stored,
        // login(MAINTENANCE, pw) calls setAccessMode(MAINTENANCE, pw) and then run().
        l_result = m_loginProvider.setAccessMode(p_userlevel, p_password);
      }
      finally
      {
        // RUN needs to be forced explicitly
        if (DAUserLevel.RUN.equals(m_currentUserLevel))
        {
          m_loginProvider.run();
        }
        else
        {
          // restore last known user level on device
          m_loginProvider.setAccessMode(m_currentUserLevel, m_password);
        }
      }
    }

    // On failure the stored level and password are left as they were. On success the event fires
    // before the fields are updated, so a listener calling getUserLevel still sees the old level.
    if (l_result)
    {
      if (!p_userlevel.equals(m_currentUserLevel))
      {
        fireUserLevelChanged(p_userlevel);
      }
      m_currentUserLevel = p_userlevel;
      m_password = p_password;
    }

    return l_result;

  }

  @Override
  public void logout()
  {
    // No event when the previous level was null (during construction) or already RUN.
    if (m_currentUserLevel != null && !DAUserLevel.RUN.equals(m_currentUserLevel))
    {
      fireUserLevelChanged(DAUserLevel.RUN);
    }

    m_currentUserLevel = DAUserLevel.RUN;
    m_password = null;
    m_hasExclusiveAccess = false;
  }

  public List<IDANode> read(List<IDAVariable> p_variables) throws DAException
  {
    // An empty list returns at once without needing a transaction pool.
    final int l_count = p_variables.size();
    if (l_count == 0)
    {
      return Collections.emptyList();
    }


    ITransactionPool l_transactionPool = getContext().getTransactionPool();
    if (l_transactionPool == null)
    {
      throw new DAConnectionException("Disconnected.");
    }

    ItemIdentifier[] l_indices = new ItemIdentifier[l_count];
    int l_timeout = DEFAULT_TIMEOUT;
    for (int i = 0; i < l_count; i++)
    {
      
      IDAVariable l_var = p_variables.get(i);
      // Each variable is re-resolved by name through getVariable, so aliases map to the canonical
      // item. The result must be a VariableImpl, otherwise the cast fails.
      VariableImpl l_varImpl = (VariableImpl) getVariable(l_var.getName());
      l_indices[i] = l_varImpl.getIdentifier(l_varImpl.getVariableType().getVariableIndex());
      
      
       // The provider is optional. The whole transaction uses the largest timeout: with the
       // default 2000 and variables reporting 500 and 5000, the timeout is 5000.
       if (getContext().getTimeoutProvider() != null)
      {
        int l_varTimeout = getContext().getTimeoutProvider().getReadVariableTimeout(this, l_var.getName(), DEFAULT_TIMEOUT);
        if (l_varTimeout > l_timeout)
        {
          l_timeout = l_varTimeout;
        }
      }
    }

    ITransaction l_transaction = l_transactionPool.getReadVariablesTransaction(l_indices, l_timeout);
    
     // The index listing is built only when FINEST logging is enabled.
     if (LOG.isLoggable(Level.FINEST))
        {
          StringBuffer l_buf = new StringBuffer("Execute ReadVariablesTransaction for indices:\n");
          for (int i = 0; i < l_indices.length; i++)
          {
            l_buf.append("    Index[" + i + "] = " + l_indices[i] + "\n");
          }
          LOG.log(Level.FINEST, l_buf.toString());
        }


        List<? extends TransactionResult> l_results = l_transaction.execute();
        // The results are checked against the expected count before any are cast. An invalid set
        // is turned into an exception by Util.buildException.
        if (!de.galrivio.sopas.scl.internal.Util.isValid(l_results, l_count))
        {
          throw de.galrivio.sopas.scl.internal.Util.buildException(l_results);
        }
    List<IDANode> l_res = new ArrayList<IDANode>();

    for (int i = 0; i < l_count; i++)
    {
      ByteBuffer l_bytes = new ByteBuffer();
      ((RegularResult) l_results.get(i)).getDataInto(l_bytes);   // we have no need for the encoding here ... so we read bytes
      IDAVariable l_var = p_variables.get(i);
      VariableImpl l_varImpl = (VariableImpl) getVariable(l_var.getName());

      try
      {
      IVariableType l_varType = l_varImpl.getVariableType();
            
        IDANode l_node;

        // When the variable type has a default value, it is passed to the node factory along with
        // the raw bytes.
        if (l_varType.hasDefaultValue())
        {
           
          l_node = getContext().getNodeFactory().createNode(l_varType.getType(), l_bytes, getContext().getSerializer(), l_varType.getDefaultValue());
        }
        else
        {
          l_node = getContext().getNodeFactory().createNode(l_varType.getType(), l_bytes, getContext().getSerializer());
        }
        l_res.add(l_node);

      }
      catch (SerializerException e)
      {
        // One decode failure abandons the whole read. The nodes decoded so far are discarded.
        throw new DAInvalidTypeException(e);
      }

    }

    return l_res;
  }

  @Override
  public void obtainExclusiveAccess() throws DAException
  {
  }

  @Override
  public void releaseExclusiveAccess() throws DAException
  {
  }

  @Override
  public boolean hasExclusiveAccess()
  {
    return m_hasExclusiveAccess;
  }

  /**
   * Returns the context of the device
   *
   * @return the device context
   */
  public IDeviceContext getContext()
  {
    return m_context;
  }

  @Override
  public IDAArrayHelper getArrayHelper()
  {
    return m_arrayHelper;
  }

  @Override
  public IDAFlexArrayHelper getFlexArrayHelper(IDANode node) throws DAInvalidTypeException
  {
    // Wraps the given node in a new helper on every call.
    return new FlexArrayHelper(node);
  }

  /**
   * Returns an accessModeHelper which will be able to provide the correct
   * binary stream in order to login to the device correctly.
   *
   * @return AccessModeHelper
   */
  public IAccessModeHelper getAccessModehelper()
  {
    return m_accessModeHelper;
  }

  /**
   * Returns the connection object of the underlying transport layer.
   *
   * @return The IConnection object for the device
   */
  public IConnection getConnection()
  {
    return m_connection;
  }

  @Override
  public boolean equals(Object p_obj)
  {
    // Identity equality, consistent with hashCode being derived from the per-instance UID.
    return p_obj == this;
  }

  @Override
  public int hashCode()
  {
    // intValue keeps only the low 32 bits of the long UID.
    return getUID().intValue();
  }

  @Override
  protected int[] getListOfUserLevels()
  {
    // Levels 0 and 1 are always added to the defined levels, then the array is sorted and
    // duplicates are kept. For example, defined levels [3, 1] give [0, 1, 3, 1], which sorts to
    // [0, 1, 1, 3].
    IUserLevelDefinition l_userLevelDefinition = this.m_context.getDescription().getUserLevelDefinition();
    int l_idx = 0;
    int[] l_arr = new int[l_userLevelDefinition.listUserLevels().size() + 2];
    l_arr[l_idx++] = 0;
    l_arr[l_idx++] = 1;
    for (Integer l_level : l_userLevelDefinition.listUserLevels())
    {
      l_arr[l_idx++] = l_level.intValue();
    }
    Arrays.sort(l_arr);

    return l_arr;
  }

  private static long nextUID()
  {
    // Returns the current value, and the finally block then increments it: a counter at 41 yields
    // 41 and leaves 42.
    try
    {
      return ms_nextUID;
    }
    finally
    {
      ms_nextUID++;
    }
  }

  /**
   * The {@code AccessModeHelper} builds the login arguments and evaluates
   * the login result for this device.
   */
  final class AccessModeHelper implements IAccessModeHelper
  {

    AccessModeHelper()
    {
    }

    @Override
    public void getLoginArgumentsInto(ByteBuffer b)
    {
      try
      {

        // A fresh argument node is created on every call, from the shared argument type.
        IDANode l_node = m_context.getNodeFactory().createNode(ACCESSHELPER_ARGUMENT_TYPE);

        //we have to calc the md5 value of the private member m_password
        l_node.getChild("NewMode").setNumber((byte) m_currentUserLevel.intValue());
        // When the level value is 1, Password is sent as 0 instead of being derived from the
        // stored password.
        if (m_currentUserLevel.intValue() == 1)
        {
          l_node.getChild("Password").setNumber(0);
        }
        else
        {
          l_node.getChild("Password").setNumber(Util.calcMD5(m_password));
        }

        // Writes into the caller's buffer. On DAException or SerializerException the error is only
        // logged, so the caller gets no exception and the buffer may hold no complete argument.
        m_serializer.serialize(l_node, b, ACCESSHELPER_ARGUMENT_TYPE);

      }
      catch (DAException e)
      {
        LOG.log(Level.SEVERE, e.toString());
      }
      catch (SerializerException e)
      {
        LOG.log(Level.SEVERE, e.toString());
      }
    }

    @Override
    public boolean evaluateLoginResult(ByteBuffer b)
    {
      try
      {
        // Any decode failure is logged and reported as false, the same result as a refused login.
        IDANode l_node = m_context.getNodeFactory().createNode(ACCESSHELPER_RESULT_TYPE);
        m_serializer.deserialize(b, l_node, ACCESSHELPER_RESULT_TYPE);

        return l_node.getBoolean();


      }
      catch (DAException e)
      {
        LOG.log(Level.SEVERE, e.toString());
      }
      catch (SerializerException e)
      {
        LOG.log(Level.SEVERE, e.toString());
      }


      return false;
    }
  }

  @Override
  public void connectionStateChanged(IConnection.State oldState, IConnection.State newState)
  {
    // Only transitions into OFFLINE or ONLINE produce events; other new states are ignored.
    if (oldState != newState)
    {
      // fire the event if the state was changed.
      if (newState == IConnection.State.OFFLINE)
      {
        fireOnlineChanged(false);
      }
      else if (newState == IConnection.State.ONLINE)
      {
        fireOnlineChanged(true);
      }
    }
  }


  @Override
  public Collection<? extends IDAJob> executeJobs(Collection<? extends IDAJob> jobs, DAProgressListener progressListener) throws DAException
  {
    // Jobs are sorted by type into four lists. An unsupported job type throws before any device
    // traffic happens.
    List<IDAWriteVariableJob> l_writeVariableJobs = new ArrayList<>();
    List<IDAReadVariableJob> l_readVariableJobs = new ArrayList<>();
    List<IDAReadFileJob> l_readFilesJobs = new ArrayList<>();
    List<IDAWriteFileJob> l_writeFileJobs = new ArrayList<>();
    boolean l_loginRequired = false;
    int l_timeout = DEFAULT_TIMEOUT;

    for (IDAJob l_job : jobs)
    {
      if (l_job instanceof IDAWriteVariableJob)
      {
        DAUserLevel l_userLevel = ((IDAWriteVariableJob) l_job).getVariable().getUserLevel();
        // A write to a READONLY variable is still queued; it is only logged.
        if (l_userLevel == DAUserLevel.READONLY)
        {
          LOG.warning("Attempt to write readonly variable: " + ((IDAWriteVariableJob)l_job).getVariable().getName() +
                      ". This will lead to an error on the device.");
        }
        // A login is required if any write targets an item whose level compares above RUN. Reads
        // never set the flag.
        l_loginRequired |= (l_userLevel.compareTo(DAUserLevel.RUN) > 0);

        // Only write-variable jobs can raise the timeout, but the resulting value is given to both
        // the download and the upload variable operations.
        l_timeout = calculateTimeout((IDAWriteVariableJob)l_job, l_timeout);

        l_writeVariableJobs.add((IDAWriteVariableJob)l_job);
      }
      else if (l_job instanceof IDAReadVariableJob)
      {
        // reading does not require login
        l_readVariableJobs.add((IDAReadVariableJob)l_job);
      }
      else if (l_job instanceof IDAWriteFileJob)
      {
        l_loginRequired |= (((IDAWriteFileJob)l_job).getFile().getUserLevel().compareTo(DAUserLevel.RUN) > 0);
        l_writeFileJobs.add((IDAWriteFileJob)l_job);
      }
      else if (l_job instanceof IDAReadFileJob)
      {
        // reading does not require login
        l_readFilesJobs.add((IDAReadFileJob)l_job);
      }
      else
      {
        throw new IllegalArgumentException("The job of the type: " + l_job.getClass().getSimpleName() + " is unsupported");
      }
    }

    // The operations are built even for empty lists. The pool check comes after, so a disconnect
    // throws DAConnectionException before any transfer starts.
    VariableDownloadOperation l_vdo = new VariableDownloadOperation(l_writeVariableJobs, l_timeout, progressListener);
    VariableUploadOperation l_vuo = new VariableUploadOperation(l_readVariableJobs, l_timeout, progressListener);
    FileDownloadOperation l_fdo = new FileDownloadOperation(l_writeFileJobs, progressListener);
    FileUploadOperation l_fuo = new FileUploadOperation(l_readFilesJobs, progressListener);

    if (getContext().getTransactionPool() == null)
    {
      throw new DAConnectionException("Disconnected.");
    }

    // The sequence itself is opened with DEFAULT_TIMEOUT. The computed timeout goes only to the
    // variable operations.
    ITransactionSequence l_transactionSequence = getContext().getTransactionPool().getTransactionSequence(DEFAULT_TIMEOUT, l_loginRequired);

    try
    {
      // Fixed order inside one sequence: variable writes, variable reads, file writes, file reads.
      // A failure stops the remaining steps.
      l_transactionSequence.beginSequence();

      l_vdo.doDownload(l_transactionSequence, this);
      l_vuo.doUpload(l_transactionSequence, this);
      l_fdo.doDownload(l_transactionSequence, this);
      l_fuo.doUpload(l_transactionSequence, this);
    }
    catch (SerializerException e)
    {
      // Only the message survives the translation into DA exceptions; the cause is not attached.
      throw new DAInvalidTypeException(e.getMessage());
    }
    catch (Napi4Exception e)
    {
      throw new DAException(e.getMessage());
    }
    finally
    {
      // endSequence always runs, including when beginSequence or any step throws.
      l_transactionSequence.endSequence();
    }

    // Returns the same collection it was given.
    return jobs;
  }

  /**
   * Returns the larger of currentTimeout and the provider's value for this variable. The provider
   * receives an unmodifiable view of the value node to be written.
   */
  private int calculateTimeout(IDAWriteVariableJob variableJob, int currentTimeout)
  {
    if (getContext().getTimeoutProvider() != null)
    {
      int l_nodeTimeout = getContext().getTimeoutProvider().getWriteVariableTimeout(this, variableJob.getVariable().getName(),
                                                                             getContext().getNodeFactory().unmodifiableNode(variableJob.getValue()), DEFAULT_TIMEOUT);
      if (l_nodeTimeout > currentTimeout)
      {
        return l_nodeTimeout;
      }
    }

    return currentTimeout;
  }




  /**
   * Subclasses report which protocol family they belong to. The conversion methods below return
   * this device typed as that family.
   */
  abstract public boolean isColaABDevice();
  abstract public boolean isCola2Device();

  abstract public DeviceImpl  toColaABDevice();
  abstract public Cola2DeviceImpl toCola2Device();


}
