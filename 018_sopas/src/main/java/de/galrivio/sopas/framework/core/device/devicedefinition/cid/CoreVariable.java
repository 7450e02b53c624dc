package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAEventListener;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DARefreshInstruction;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.DAVariable;
import de.galrivio.sopas.device.apiimpl.interfaces.IDARefreshInstructionListener;
import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.SOPASException;
import de.galrivio.sopas.framework.common.TypeCheckException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.device.communication.CommunicationLoadClassification;
import de.galrivio.sopas.framework.core.device.model.ICoreVariable;
import de.galrivio.sopas.framework.core.device.model.IValueLogListener;
import de.galrivio.sopas.framework.core.device.model.IValueUpdateVerifier;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.definition.IVariableType;
import de.galrivio.sopas.utils.ListenerSupport;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <CODE>CoreVariable</CODE> is an implementation of {@link ICoreVariable}.
 */
public final class CoreVariable extends DAVariable implements ICoreVariable {

   private static final Logger LOG = Logger.getLogger(CoreVariable.class.getName());

   /**
    * Guards this variable's state. When both locks are needed, it is taken after the parameter
    * mutex returned by getAllVarsMutex.
    */
   private final Object m_thisMutex = new Object();
   private final INodeFactory m_nodeFactory = new NodeFactory();

   private final ValueLogListenerSupport m_valueLogListenerSupport;

   /** The <CODE>VariableType</CODE>contained by the CID, where this
    * <CODE>CoreVariable</CODE> is defined. */
   private final IVariableType m_variableType;

   /** The <CODE>ItemIdentifier</CODE> used as parameter for index read/write or method calls on
    * variables. */
   private final ItemIdentifier m_variableIdentifier;

   /** The <CODE>ItemIdentifier</CODE> used as parameter for event servics. */
   private final ItemIdentifier m_eventIdentifier;

   private final DeviceParameter m_parameter;

   /** The default value of this variable. It is builded with the default value
    *  of the {@link IVariableType}. */
   private final IDANode m_defaultValue;

   /** If a variable support hashing */
   private final boolean m_hashValueSupported;

   /** Represents whether this variable is a SyncPermanent variable
    * or a SyncTemporary variable. */
   private final boolean m_syncRelevant;

   /** The <CODE>UserLevel</CODE> of this variable which is used for
    *  reading and writing. */
   private final UserLevel m_userLevel;

   /** The <CODE>UserLevel</CODE> of this variable which is used for
    *  displaying this variable. */
   private final UserLevel m_visibilityUserLevel;

   /** The load class of this variable. */
   private final CommunicationLoadClassification m_loadClass;


   /** A cache for the last modified value. */
   private IDANode m_value;

   /** The timestamp of the last modification of this variable. */
   private long m_timeStamp;


   /** A cache for the uploaded or the event value, which will be asynchron. */
   private IDANode m_tempValue;

   /** The timestamp of the temporary value. */
   private long m_tempTimeStamp;

   /**
    * 0 means no valid hash. Every value change resets it to 0.
    */
   private long m_hashValue;

   /**
    * Stays true until the first setValue, which forces the first commit to be treated as a change.
    */
   private volatile boolean m_hasInitialState = true;
   /**
    * While true, getDownloadValue returns the pending m_tempValue instead of m_value. write sets
    * it only for the duration of the verifier call.
    */
   private volatile boolean m_useTempValueForDownload = false;

   private volatile boolean m_modified;
   private volatile boolean m_synchron;
   private volatile boolean m_consistent;
   private volatile boolean m_available;
   private volatile boolean m_isReplayed;
   private volatile boolean m_writable;
   private volatile boolean m_readOnly;

   /**
    * Must be set before write is called.
    */
   private IValueUpdateVerifier m_valueUpdateVerifier;


   /**
    * Creates a new <CODE>CoreVariable</CODE>.
    *
    * @param parameter
    *            The parameter this CoreVariable belongs to.
    * @param type
    *            The var type for which this CoreVariable is created.
    * @param syncRelevant
    *            Measure, wether the Variable is synchronisation relevant or not.
    * @param hashValueSupported
    *            Measure, wether the Variable support hash downloads or not.
    * @param userLevel
    *            The user level for reading and writing is set during the
    *            creation. (RD_USER_LEVEL / WR_USER_LEVEL)
    * @param visibilityUserLevel
    *            The user level for displaying this variable is set during the
    *            creation. (VIS_USER_LEVEL)
    */
   CoreVariable(DeviceParameter parameter, 
                IVariableType  type,
                boolean        syncRelevant,
                boolean        hashValueSupported,
                UserLevel      userLevel,
                UserLevel      visibilityUserLevel) {
      m_parameter = parameter;
      m_variableType = type;

      m_syncRelevant = syncRelevant;
      m_userLevel = userLevel;
      m_visibilityUserLevel = visibilityUserLevel;
      m_valueLogListenerSupport = new ValueLogListenerSupport();

      m_hashValueSupported = hashValueSupported;
      m_hashValue = 0;

      /* Create the com identifiers for this variable, do this only once when initializing (no exceptions can occur),
       * so we don't have to create the identifiers all the time for using them in index read / write, methodcall etc.
       * communication.*/
      m_variableIdentifier = ItemIdentifierFactory.safeCreate(m_variableType.getName(), m_variableType.getVariableIndex(), m_variableType.getCommunicationName());
      // The event identifier exists only for UNRELIABLE_EVENT variables. Otherwise
      // getEventIdentifier returns null. isEventProvided reads m_variableType, so the type must be
      // assigned before this line.
      m_eventIdentifier = isEventProvided() ? ItemIdentifierFactory.safeCreate(m_variableType.getName(), m_variableType.getEventIndex(), m_variableType.getCommunicationName()) : null;

      // Initialize the load class of this variable
      if (type.getType().isBasicType()) {
         // Basic types count as SIMPLE load and every other type as COMPLEX.
         m_loadClass = CommunicationLoadClassification.SIMPLE;
      } else {
         m_loadClass = CommunicationLoadClassification.COMPLEX;
      }

      m_available = true;
      m_consistent = true;
      m_modified = false;
      m_isReplayed = false;
      m_synchron = false;

      m_writable = true;
      m_readOnly = false;

      /* These two members must be the last in order, otherwise nobody can
       * read the value because they are null. The m_value must be not null,
       * because of that the downloadValue have also there value. */
      m_defaultValue = createValue();
      // m_value starts as the same node as the default. Writes and commits replace the reference
      // rather than changing the node.
      m_value = m_defaultValue;
      m_timeStamp = getCurrentTime();
   }


   /**
    * Returns a copy of the cached value of this <CODE>CoreVariable</CODE>.
    *
    * @return
    *       A copy of the current value of this variable.
    */
   @Override
   public final IDANode read() {
      // Lock order is always the parameter's all-vars mutex first, then m_thisMutex. Keep this
      // order in any method that needs both, or two threads can deadlock.
      synchronized (getAllVarsMutex()) {
         synchronized (m_thisMutex) {
            // Returns a clone so callers cannot change the cached value outside the locks.
            return m_nodeFactory.cloneNode(m_value);
         }
      }
   }

   public byte[] readAsBytes() throws DAException {
      throw new UnsupportedOperationException("Not implemented");
   }


   /**
    * Writes the value of this <CODE>CoreVariable</CODE>. The value update
    * verifier is informed before the value is taken over.
    *
    * @param value
    *           The values to set.
    * @throws DAException If the value update verifier refuses the change.
    */
   public final void write(IDANode value) throws DAException {

      synchronized (getAllVarsMutex()) {

         synchronized (m_thisMutex) {

            // A write to a non-writable or read-only variable is logged and dropped without
            // throwing, so the caller sees the same outcome as a success.
            if (!isWritable()) {
               String l_message = "The variable '" + m_variableType.getName() + "' is not writable.";
               LOG.log(Level.SEVERE, l_message);
               return;
            }

            // An equal value is ignored entirely: no temp value, no verifier call, no timestamp
            // update and no modified flag. value must be non-null, since equals is called on it.
            if (value.equals(m_value)) { 
               LOG.log(Level.FINE, "Value for variable ''{0}'' has not changed.", m_variableType.getName());
               return;
            }

            /* We clone the write values, because we keep them beyond the
             * lifetime of this method call. */
            final IDANode l_newNode = m_nodeFactory.cloneNode(value);

            setTempValue(l_newNode);

            try {
               // The flag is raised before the verifier runs so a download during
               // beforeValueUpdate sends the new value, not the cached one. The finally block
               // lowers it again even when the change is refused.
               m_useTempValueForDownload = true;

               //Reports to the valueupdateverifier to lock this updateflow.
               m_valueUpdateVerifier.beforeValueUpdate(this, l_newNode);
            } catch (SOPASException ex) {
               LOG.log(Level.WARNING, "Change of parameter {0} refused because of {1}", new Object[] { m_variableType.getName(), ex.toString() });
               // A NapiException maps to DAConnectionException, a TypeCheckException to
               // DAInvalidTypeException, and any other refusal to ApplicationException. In every
               // case m_value and the modified flag stay unchanged.
               if (ex instanceof NapiException) {
                  throw new DAConnectionException(ex);
               } else if (ex instanceof TypeCheckException) {
                  throw new DAInvalidTypeException(ex);
               } else {
                  throw new ApplicationException(Resources.getText("APP_UNEXPECTED_EXCEPTION"), ex);
               }
            } finally {
               m_useTempValueForDownload = false;
            }

            // Unlike commit, a successful write always marks the variable modified, whether or not
            // it is sync relevant.
            setValue(m_tempValue, m_tempTimeStamp, true);
            resetTempValue(); // don't hold onto value node objects
            setModified(true);
         }
      }
   }

   /**
    * Creates a <CODE>IDANode</CODE> with the default value.
    *
    * @return
    *         The DANode with the default values.
    */
   public final IDANode createValue() {
      try {
         if (m_variableType.hasDefaultValue()) {
            // A failure here makes the constructor throw IllegalStateException, so a variable
            // whose default cannot be built is never created.
            return m_nodeFactory.createNode(m_variableType.getType(), m_variableType.getDefaultValue());
         } else {
            return m_nodeFactory.createNode(m_variableType.getType());
         }
      } catch (DAException daEx) {
         final String l_message = "The default value of the variable " + getName() + " cannot be created.";
         LOG.log(Level.SEVERE, l_message);
         throw new IllegalStateException(l_message, daEx);
      }
   }

   /**
    * Returns the value which should be sent to the device when the
    * parameter is loaded.
    *
    * @return
    *       The values which should be sent to the device when the parameter
    *       is loaded. Does not provide a copy of the values.
    */
   @Override
   public final IDANode getDownloadValue() {
      // Not synchronized and not a copy: the caller receives the live node.
      if (m_useTempValueForDownload) {
         return m_tempValue;
      } else {
         return m_value;
      }
   }

   /**
    * Sets a variable value (temporary value).
    *
    * @param value Variable value.
    */
   @Override
   public final void setUploadedValue(IDANode value) {
      // Stages the value under m_thisMutex only. It becomes m_value only on commit, carrying the
      // receive time set here.
      if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "Received upload data for " + getName());
      setTempValue(value);
   }

   /**
    * Sets a variable value (temporary value) received by an event.
    *
    * @param value Variable value.
    */
   @Override
   public final void setEventValue(IDANode value) {
      // Same staging as setUploadedValue: the value is taken over only by commit.
      if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "Received event data for {0}", getName());
      setTempValue(value);
   }

   @Override
   public final void commit() {
      synchronized (getAllVarsMutex()) {
         synchronized (m_thisMutex) {
            // Without a value staged by setUploadedValue or setEventValue, commit does nothing but
            // log.
            if (m_tempValue == null) {
               LOG.log(Level.WARNING, "Don't call commit() if the tempValue is null.");
               return;
            }

            // Value log listeners receive every committed value, including one equal to the cached
            // value. They are called before the modified check and while both locks are held.
            m_valueLogListenerSupport.fireNewLogValue(this, m_tempValue, m_tempTimeStamp);


            // The first commit after construction always counts as a change, so the default value
            // is replaced and listeners fire even when the device value equals it. Later commits
            // count only when the value differs.
            boolean l_modified = m_hasInitialState || m_value == null || !m_value.equals(m_tempValue);
            setValue(m_tempValue, m_tempTimeStamp, l_modified);
            resetTempValue(); // don't hold onto value node objects
            // A commit marks only sync-relevant variables as modified. The following setSynchron
            // has no effect on other variables.
            if (isSyncRelevant() && l_modified) {
               setModified(true);
            }

            setSynchron(true);
         }
      }
   }

   private void resetTempValue() {
      m_tempValue = null;
      m_tempTimeStamp = 0;
   }

   private void setTempValue(IDANode value) {
      synchronized (m_thisMutex) {
         m_tempValue = value;
         m_tempTimeStamp = getCurrentTime();
      }
   }

   @Override
   public final void setValue(IDANode node, long timeStamp) {
      synchronized (getAllVarsMutex()) {
         synchronized (m_thisMutex) {
            // node must be non-null, since equals is called on it. The modified flag is not
            // touched here.
            setValue(node, timeStamp, !node.equals(m_value));
         }
      }
   }

   /**
    * When isModified is false the cached node is kept, but the timestamp is still updated and
    * listeners are still notified with the passed node. A real change zeroes the hash, and 0 marks
    * the hash as invalid.
    */
   private void setValue(IDANode node, long timeStamp, boolean isModified) {
      if (isModified) {
        m_value = node;
        setHashValue(0);  // values have changed, set the current hash to zero => "invalid hash"!
      }
      // After this, later commits count as changes only when the value differs. write and the
      // public setValue also clear it.
      m_hasInitialState = false;
      m_timeStamp = timeStamp;
      fireValueChanged(node);
   }

   @Override
   public final boolean checkAndUpdateSyncState() {
      // Takes only m_thisMutex, unlike the other value methods. Compares the cached value with the
      // most recently staged upload or event value.
      synchronized (m_thisMutex) {
         boolean l_isEqual = m_value.equals(m_tempValue);
         setSynchron(l_isEqual);
         return isSynchron();
      }
   }

   /**
    * Gets the current time of the system.
    * @return The current time as long.
    */
   private long getCurrentTime() {
      return System.currentTimeMillis();
   }

   /**
    * Gets the timestamp of the last modification of this parameter.
    *
    * @return the timestamp in milliseconds.
    */
   long getTimeStamp() {
      synchronized (getAllVarsMutex()) {
         synchronized (m_thisMutex) {
            return m_timeStamp;
         }
      }
   }

   /**
    * Returns the loadClassification property of the variable.
    */
   @Override
   public final CommunicationLoadClassification getLoadClass() {
      return m_loadClass;
   }


   /**
    * Returns the variableType of this <CODE>CoreParameter</CODE>.
    *
    * @return
    *       The variableType of this CoreParameter.
    */
   @Override
   public final IVariableType getVariableType() {
      return m_variableType;
   }

   /**
    * Returns the IType of this CoreParameter.
    *
    * @return
    *       The IType of this CoreParameter.
    */
   @Override
   public final ITypeElement getType() {
      return m_variableType.getType();
   }


   /**
    * Returns the default value of this <CODE>CoreParameter</CODE>.
    *
    * @return
    *       The defaultValue as DANode of this CoreParameter.
    */
   IDANode getDefaultValue() {
      // Returns a node created from the stored default rather than the stored node itself.
      return m_nodeFactory.createNode(m_defaultValue);
   }

   public IParameter getParameter() {
      return m_parameter;
   }

   public boolean isEventProvided() {
      // Only UNRELIABLE_EVENT counts as providing an event. Any other event type yields false.
      if (m_variableType.getProvideEvent() == IVariableType.EventType.UNRELIABLE_EVENT) {
         return true;
      }
      return false;
   }

   @Override
   public void addRefreshableListener(IDARefreshInstructionListener listener) {
      getRefreshCalculator().addRefreshInstructionListener(listener);
   }

   @Override
   public void removeRefreshableListener(IDARefreshInstructionListener listener) {
      getRefreshCalculator().removeRefreshInstructionListener(listener);
   }

   @Override
   public DARefreshInstruction getCurrentRefreshInstruction() {
      return getRefreshCalculator().getCurrentRefreshInstruction();
   }

   public List<?> getRefreshListeners() {
      return getRefreshCalculator().getListeners();
   }

   /**
    * Returns the <CODE>UserLevel</CODE> of this variable which is used for reading
    * and writing.
    *
    * @return
    *       The wanted <CODE>UserLevel</CODE> of the this variable.
    */
   public final DAUserLevel getUserLevel() {
      // Converts the core level to the device API level by its integer value.
      return DAUserLevel.fromInteger(m_userLevel.intValue());
   }

   /**
    * Returns the <CODE>UserLevel</CODE> of this variable which is used for reading
    * and writing.
    * 
    * @return the <CODE>UserLevel</CODE> of the this variable.
    */
   @Override
   public final UserLevel getCoreUserLevel() {
      return m_userLevel;
   }

   /**
    * Returns the <CODE>UserLevel</CODE> of this variable which is used for
    * displaying this variable.
    *
    * @return
    *       The wanted <CODE>UserLevel</CODE> of this variable.
    */
   public DAUserLevel getVisibilityUserLevel() {
      return DAUserLevel.fromInteger(m_visibilityUserLevel.intValue());
   }

   /**
    * Returns the <CODE>UserLevel</CODE> of this variable which is used for
    * displaying this variable.
    * 
    * @return the <CODE>UserLevel</CODE> of this variable.
    */
   UserLevel getCoreVisibilityUserLevel() {
      return m_visibilityUserLevel;
   }

   /**
    * Returns a flag which indicates whether the value of this variable is
    * consistent or not.
    *
    * @return <code>true</code>, if this variable is consistent,
    *       otherwise <code>false</code>.
    */
   public final boolean isConsistent() {
      synchronized (m_thisMutex) {
         return m_consistent;
      }
   }

   /**
    * Sets the value of the consistent variable of this class.
    * It should only be called by the management.
    *
    * @param consistent
    *       The value to set.
    */
   final void setConsistent(boolean consistent) {
      synchronized (m_thisMutex) {
         if (m_consistent != consistent) {
            m_consistent = consistent;
            fireConsistentChanged(m_consistent);
         }
      }
   }

   /**
    * Returns whether the variable value was edited during the end user session.
    * Modified variables can be seen as "out of synchron" (from the end user point
    * of view), until they are downloaded.
    *
    * @return
    *       <code>true</code>, if the value of this variable has been modified,
    *       otherwise <code>false</code>.
    */
   public final boolean isModified() {
      synchronized (m_thisMutex) {
         return m_modified;
      }
   }

   /**
    * Sets the value of the modified variable of this class.
    * It should only be called by the management.
    *
    * @param modified
    *       The value to set.
    */
   final void setModified(boolean modified) {
      synchronized (m_thisMutex) {
         // Like the other state setters, this fires only on an actual change, while m_thisMutex is
         // held.
         if (m_modified != modified) {
            m_modified = modified;
            fireModifiedChanged(m_modified);
         }
      }
   }

   @Override
   public final boolean isReplayActive() {
      synchronized (m_thisMutex) {
         return m_isReplayed;
      }
   }

   @Override
   public final void setReplayActive(boolean isReplayed) {
      synchronized (m_thisMutex) {
         if (m_isReplayed != isReplayed) {
            m_isReplayed = isReplayed;
            fireReplayActiveChanged(m_isReplayed);
         }
      }
   }

   /**
    * Returns the synchron flag.
    * <p>
    * If this variable is not {@link #isSyncRelevant() sync relevant} then the
    * synchron flag has no meaning and therefore this method returns
    * <code>true</code>.
    *
    * @return
    *       the synchron flag, or <code>true</code> if this variable is not sync relevant.
    */
   public final boolean isSynchron() {
      synchronized (m_thisMutex) {
         // For variables that are not sync relevant the flag is ignored and always reported as
         // true. setSynchron likewise never changes it.
         return isSyncRelevant() ? m_synchron : true;
      }
   }

   @Override
   public final void setSynchron(boolean synchron) {
      synchronized (m_thisMutex) {
         if (isSyncRelevant() && m_synchron != synchron) {
            m_synchron = synchron;
            fireSynchronChanged(m_synchron);
         }
      }
   }

   /**
    * Returns whether this Variable is writable or not.
    */
   public final boolean isWritable() {
      synchronized (m_thisMutex) {
         // Writable needs both flags, so setWritable(true) leaves the variable locked while it is
         // read-only.
         return m_writable && !m_readOnly;
      }
   }

   /**
    * Set the writable state of this Variable.
    * A state change will trigger a WRITABLE_CHANGED eventfiring.
    */
   final void setWritable(boolean writable) {
      synchronized (m_thisMutex) {
         if (m_writable != writable) {
            m_writable = writable;
            // Listeners receive the combined writable state, not the raw flag just set. Clearing
            // read-only while m_writable is false fires false.
            fireWritableChanged(isWritable());
         }
      }
   }

   /**
    * Set the read-only state of this Variable.
    * A state change will trigger a WRITABLE_CHANGED eventfiring.
    */
   public final void setReadOnly(boolean readOnly) {
      synchronized (m_thisMutex) {
         if (m_readOnly != readOnly) {
            m_readOnly = readOnly;
            fireWritableChanged(isWritable());
         }
      }
   }

   /**
    * Returns whether this Variable is available or not.
    */
   public final boolean isAvailable() {
      synchronized (m_thisMutex) {
         return m_available;
      }
   }

   /**
    * Set the availability state of this Variable.
    * An state change will trigger a AVAILABLE_CHANGED eventfiring.
    */
   final void setAvailable(boolean available) {
      synchronized (m_thisMutex) {
         if (m_available != available) {
            m_available = available;
            fireAvailableChanged(m_available);
         }
      }
   }

   @Override
   public void setValueUpdateVerifier(IValueUpdateVerifier valueUpdateVerifier) {
      m_valueUpdateVerifier = valueUpdateVerifier;
   }

   @Override
   public final boolean isSyncRelevant() {
      return m_syncRelevant;
   }

   @Override
   public final boolean isHashValueSupported() {
      return m_hashValueSupported;
   }

   @Override
   public final long getHashValue() {
      // Without hash support the hash is always reported as 0, and setHashValue ignores new
      // values.
      if (isHashValueSupported()) {
         return m_hashValue;
      }
      return 0;
   }

   @Override
   public final void setHashValue(long hashValue) {
      if (isHashValueSupported()) {
         m_hashValue = hashValue;
      }
   }

   @Override
   public final String getName() {
      return m_variableType.getName();
   }

   @Override
   public final String getFullName() {
      return m_parameter.getFullName();
   }

   @Override
   public ItemIdentifier getVariableIdentifier() {
      return m_variableIdentifier;
   }

   @Override
   public ItemIdentifier getEventIdentifier() {
      return m_eventIdentifier;
   }

   /**
    * Gets the mutex to gather locks for changes over all variables in a parameter.
    * @return the mutex of the parameter
    */
   @Override
   public final Object getAllVarsMutex() {
      return m_parameter.getMutex();
   }

   @Override
   public boolean isFile() {
      return m_parameter.isFile();
   }

   @Override
   public void addValueLogListener(IValueLogListener valueLogListener) {
      m_valueLogListenerSupport.addListener(valueLogListener);
   }

   @Override
   public void removeValueLogListener(IValueLogListener valueLogListener) {
      m_valueLogListenerSupport.removeListener(valueLogListener);
   }

   private static class ValueLogListenerSupport extends ListenerSupport<IValueLogListener> {

      void fireNewLogValue(IDAVariable source, IDANode newValue, long timestamp) {
         Object[] l_listeners = getListenerArray();
         // Listeners are called one after another on the caller's thread. An exception from one
         // stops the rest.
         for (int i = 0; i < l_listeners.length; i++) {
            ((IValueLogListener) l_listeners[i]).newLogValue(source, newValue, timestamp);
         }
      }
   }  

   @Override
   public void addEventListener(DAEventListener listener) {
      // Variables never accept event listeners. Both methods always throw.
      throw new UnsupportedOperationException("Cannot add an event listener to a variable");
   }

   @Override
   public void removeEventListener(DAEventListener listener) {
      throw new UnsupportedOperationException("Cannot remove an event listener from a variable");
   }

   @Override
   public String toString() {
      return "Variable[SVIdx=" + m_variableType.getVariableIndex() + ", Name=" + m_variableType.getName() + "]";
   }
}
