/*
 * Decorates an IODNapiServer so that variables whose name carries a BANKnn suffix can be read and
 * written even when the device is on another bank. Requests for other items, and for bank
 * variables whose bank equals the cached current bank, go straight to the delegate. For the rest,
 * the delegate is briefly re-initialized against the translator's client. The bank is switched
 * through BANK:BANK, the access runs as a synchronous pool transaction, and the previous bank is
 * restored. The delegate then returns to the regular client, and the result is posted to that
 * client through the response worker.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.order.OrderFactory;
import de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper;
import de.galrivio.sopas.communication.sync.transaction.ITransaction;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.RegularResult;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.communication.sync.transaction.TransactionResult;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Makes server aware of the optical data series' memory bank concept, which
 * hides some variables from the runtime and lets users access them only through
 * an explicitly provided bank variable.
 */
public class BankSwitch implements IODNapiServer
{

    /**
     * Used with find(), so the suffix may sit anywhere in the name, not only at its end; for
     * example "AB:CD:BANK07" matches.
     */
    private static final String VARIABLE_ON_BANK_PATTERN = "\\w*:\\w*:BANK\\d{2}";

    /**
     * Device variable whose value selects the active bank: writing it switches banks, and reading
     * it yields the current bank id.
     */
    private static final ItemIdentifier BANK_IDENTIFIER = ItemIdentifier.createInstance("BANK:BANK");

    /**
     * Number of trailing name characters that getBankId turns into a bank id.
     */
    private static final int BANK_IDENTIFIER_LENGTH = 2;

	/**
	 * Passed as the timeout of every bank read, bank write and bank switch transaction built here.
	 */
	private static final int TIMEOUT = 200;

	private final IODNapiServer m_delegate;
	
	private INapi4Client m_regularClient;

	private IPacketConnection m_packetConnection;

	private final Napi4Translator m_napi4Translator = new Napi4Translator();

	private MessageQueue m_messageQueue;

	private ITransactionPool m_transactionPool;
	
	private ResponseWorker m_responseWorker;
	
	/**
	 * Cached id of the bank the device is believed to be on, compared with getBankId results. Null
	 * means unknown and forces a getBank read before the next bank access.
	 */
	private ByteBuffer m_currentBank;

	private String m_fwVersion;
	
	/**
	 * Create decorator instance for server.
	 * 
	 * @param delegate
	 */
	public BankSwitch(IODNapiServer delegate)
	{
		m_delegate = delegate;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.scl.odseries.IODNapiServer#initialize(de.galrivio.sopas.communication.sync.napi4.INapi4Client, de.galrivio.sopas.communication.cola.IPacketConnection, de.galrivio.odseries.ResponseWorker, java.lang.String)
	 */
	public void initialize(INapi4Client client, IPacketConnection packetConnection, ResponseWorker responseWorker, String fwVersion) 
	{
		// The pool's transactions pass through the message queue, which is built on the
		// translator, and the translator is pointed at the delegate; all of this must exist before
		// any bank access.
		m_napi4Translator.setServer(m_delegate);
		m_messageQueue = new MessageQueue(m_napi4Translator);
		m_messageQueue.start();
		m_fwVersion = fwVersion;
		m_transactionPool = new TransactionPool(new OrderFactory(), new LockManager(), m_messageQueue, new AccessModeAdapter());
		m_responseWorker = responseWorker;
		// The bank of a fresh connection is unknown, so the first bank access reads it from the
		// device.
		m_currentBank = null;
		
		// In normal operation the delegate answers the regular client; only the bank accesses swap
		// this temporarily.
		m_delegate.initialize(client, packetConnection, responseWorker, m_fwVersion);
		
		m_regularClient = client;
		m_packetConnection = packetConnection;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.scl.odseries.IODNapiServer#terminate()
	 */
	public void terminate() 
	{
		// Undoes initialize; the queue null check lets terminate run even when initialize never
		// did.
		m_packetConnection = null;
		m_regularClient = null;
		
		m_delegate.terminate();
		m_responseWorker = null;
		m_currentBank = null;
		m_transactionPool = null;
		if (m_messageQueue != null)
		{
			m_messageQueue.stop();
			m_messageQueue = null;
		}
		m_napi4Translator.setServer(null);
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#readVariableRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier)
	 */
	public void readVariableRequest(ItemIdentifier variableIdentifier) throws Napi4Exception
	{
		// The bank path is taken only when the name carries a bank suffix whose id differs from
		// the cache, and a null cache always differs. getBankId is reached only after the pattern
		// check. For example, with the cache equal to getBankId of "X:Y:BANK03", a request for
		// "X:Y:BANK05" goes through readVariable, while one for "X:Y:BANK03" goes to the delegate.
		if (isVariableOnBank(variableIdentifier) && !getBankId(variableIdentifier).equals(m_currentBank))
		{
			// Runs synchronously in this call and may throw Napi4Exception before any response is
			// queued.
			final ByteBuffer l_readResult = readVariable(variableIdentifier);
			
			// The response is sent from the response worker, after the bank has been restored and
			// the delegate re-attached to the regular client.
			m_responseWorker.enqueue(new Runnable() {
				
				public void run() 
				{
					m_regularClient.readVariableResponse(variableIdentifier, l_readResult);
				}
			});
		}
		else
		{
			// A direct access to BANK:BANK through the delegate can change the device bank without
			// touching the cache, so the cache is dropped.
			if (BANK_IDENTIFIER.matches(variableIdentifier))
			{
				// force bank to be read again
				m_currentBank = null;
			}
			
			m_delegate.readVariableRequest(variableIdentifier);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#writeVariableRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier, de.galrivio.sopas.utils.ByteBuffer)
	 */
	public void writeVariableRequest(ItemIdentifier variableIdentifier, ByteBuffer data) throws Napi4Exception
	{
		// Same routing rule as readVariableRequest; the value is written on the target bank and
		// only an acknowledgement is queued.
		if (isVariableOnBank(variableIdentifier) && !getBankId(variableIdentifier).equals(m_currentBank))
		{
			writeVariable(variableIdentifier, data);
			
			m_responseWorker.enqueue(new Runnable() {
				
				public void run() 
				{
					m_regularClient.writeVariableResponse(variableIdentifier);
				}
			});
		}
		else
		{
			if (BANK_IDENTIFIER.matches(variableIdentifier))
			{
				// force bank to be read again
				m_currentBank = null;
			}
			
			m_delegate.writeVariableRequest(variableIdentifier, data);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#methodInvocationRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier, de.galrivio.sopas.utils.ByteBuffer)
	 */
	public void methodInvocationRequest(ItemIdentifier methodIdentifier, ByteBuffer data) throws Napi4Exception
	{
		// Method, abort, polling and event requests are not bank-aware and pass straight through.
		m_delegate.methodInvocationRequest(methodIdentifier, data);
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#terminateMethodRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier)
	 */
	public void terminateMethodRequest(ItemIdentifier methodIdentifier) throws Napi4Exception
	{
		m_delegate.terminateMethodRequest(methodIdentifier);
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#pollAsyncRequest()
	 */
	public void pollAsyncRequest() throws Napi4Exception
	{
		m_delegate.pollAsyncRequest();
	}

	/*
	 * (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#setEventStateRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier, de.galrivio.sopas.utils.ByteBuffer)
	 */
	public void setEventStateRequest(ItemIdentifier eventIdentifier, ByteBuffer data) throws Napi4Exception
	{
		m_delegate.setEventStateRequest(eventIdentifier, data);
	}

	/**
	 * Read variable from bank.
	 * 
	 * @param variableIdentifier
	 * @throws Napi4Exception
	 */
	private ByteBuffer readVariable(ItemIdentifier variableIdentifier) throws Napi4Exception
	{
		// The nested finally blocks unwind in order even when the read throws. First the old bank
		// is restored while the delegate still answers the translator, then the delegate is
		// re-attached to the regular client.
		try
		{
			// reinitialize the delegate with the translator's client
			m_delegate.terminate();
			// With the delegate answering the translator's client, the delegate's responses feed
			// the pool's transactions instead of reaching the regular client.
			m_delegate.initialize(m_napi4Translator.getClient(), m_packetConnection, m_responseWorker, m_fwVersion);
	
			// Stays null if getBank fails, so the finally block then makes no restore attempt.
			ByteBuffer l_oldBank = null;
			try
			{
				if (m_currentBank == null)
				{
					m_currentBank = getBank();
				}
				l_oldBank = m_currentBank;
				
				// Worked case: the cache holds '1' and the variable is on BANK05, giving id '5',
				// so setBank('5') runs. The finally block then sees that old '1' differs from
				// current '5' and calls setBank('1').
				if (!getBankId(variableIdentifier).equals(m_currentBank))
				{
					setBank(getBankId(variableIdentifier));
				}
				
				ITransaction l_readVariableTransaction = 
					m_transactionPool.getReadVariablesTransaction(
							new ItemIdentifier[] { variableIdentifier }, TIMEOUT);
				
				List<? extends TransactionResult> l_result = l_readVariableTransaction.execute();
				
				// evaluate guarantees exactly one regular result, which makes the cast below
				// valid.
				evaluate(l_result);
				
				ByteBuffer l_buf = new ByteBuffer();
				
				((RegularResult)l_result.get(0)).getDataInto(l_buf);
				
				return l_buf;
			}
			finally
			{
				// Also runs when the switch or the read failed; since m_currentBank changes only
				// after a successful switch, a failed switch triggers no restore.
				if (l_oldBank != null && !l_oldBank.equals(m_currentBank))
				{
					// set old bank again
					setBank(l_oldBank);
				}
			}
		}
		finally
		{
			// restore the delegate with the regular client
			m_delegate.terminate();
			m_delegate.initialize(m_regularClient, m_packetConnection, m_responseWorker, m_fwVersion);
		}
	}
	
	/**
	 * Write variable to bank.
	 * 
	 * @param variableIdentifier
	 * @param value
	 * @throws Napi4Exception
	 */
	private void writeVariable(ItemIdentifier variableIdentifier, ByteBuffer value) throws Napi4Exception
	{
		try
		{
			// reinitialize the delegate with the translator's client
			m_delegate.terminate();
			m_delegate.initialize(m_napi4Translator.getClient(), m_packetConnection, m_responseWorker, m_fwVersion);
			
			ByteBuffer l_oldBank = null;
			try
			{
				// Mirrors readVariable: read the bank if unknown, switch, write, switch back, then
				// re-attach the delegate to the regular client.
				if (m_currentBank == null)
				{
					m_currentBank = getBank();
				}
				l_oldBank = m_currentBank;
				
				if (!getBankId(variableIdentifier).equals(m_currentBank))
				{
					setBank(getBankId(variableIdentifier));
				}
				
				ITransaction l_writeVariableTransaction = 
					m_transactionPool.getWriteVariablesTransaction(
							new ItemIdentifier[] { variableIdentifier }, 
							new ByteBuffer[] { value }, TIMEOUT, false);
				
				// A missing or non-regular result raises ConnectException, which still passes
				// through both finally blocks.
				evaluate(l_writeVariableTransaction.execute());			
			}
			finally
			{
				if (l_oldBank != null && !l_oldBank.equals(m_currentBank))
				{
					// set old bank again
					setBank(l_oldBank);
				}
			}
		}
		finally
		{
			// restore the delegate with the regular client
			m_delegate.terminate();
			m_delegate.initialize(m_regularClient, m_packetConnection, m_responseWorker, m_fwVersion);
		}
	}
	
	/**
	 * Set bank using special bank variable.
	 * 
	 * @param bankId
	 * @throws Napi4Exception
	 */
	private void setBank(ByteBuffer bankId) throws Napi4Exception
	{
		// Must run while the delegate answers the translator's client, as it does inside
		// readVariable and writeVariable.
		ITransaction l_switchToBankTransaction = 
			m_transactionPool.getWriteVariablesTransaction(
					new ItemIdentifier[] { BANK_IDENTIFIER }, 
					new ByteBuffer[] { bankId }, TIMEOUT, false);
		
		evaluate(l_switchToBankTransaction.execute());
		
		// The cache is updated only after evaluate succeeds, so on failure it still holds the
		// previous bank.
		m_currentBank = bankId;
	}
	
	/**
	 * Get bank using special bank variable.
	 * 
	 * @return current bank id
	 * @throws Napi4Exception
	 */
	private ByteBuffer getBank() throws Napi4Exception
	{
		// Same precondition as setBank; the raw value of BANK:BANK returned here becomes the
		// cache.
		ITransaction l_switchToBankTransaction = 
			m_transactionPool.getReadVariablesTransaction(
					new ItemIdentifier[] { BANK_IDENTIFIER }, TIMEOUT);
		
		List<? extends TransactionResult> l_result = l_switchToBankTransaction.execute();
		
		evaluate(l_result);
		
		ByteBuffer l_buf = new ByteBuffer();
		
		((RegularResult)l_result.get(0)).getDataInto(l_buf);
		
		return l_buf;
	}
	
	/**
	 * Throws unless there is exactly one result of type 1.
	 * 
	 * @param results
	 * @throws Napi4Exception
	 */
	private void evaluate(List<? extends TransactionResult> results) throws Napi4Exception
	{
		// Any result count other than one, or a non-regular first result, counts as a failed bank
		// access.
		if (results.size() != 1 || results.get(0).getType() != TransactionResult.TYPE_REGULAR)
		{
			throw new ConnectException("Access to bank-based variable failed");
		}
	}
	
	/**
	 * Checks if the variable is located on a bank.
	 * 
	 * @param identifier
	 * @return true if on bank
	 */
	private static boolean isVariableOnBank(ItemIdentifier identifier)
	{
		// Items without a name are never bank variables.
		if (identifier.getName() == null)
		{
			return false;
		}
		
		// Compiled on every call; find() accepts the suffix anywhere in the name.
		Pattern l_pattern = Pattern.compile(VARIABLE_ON_BANK_PATTERN);
		
		return l_pattern.matcher(identifier.getName()).find();
	}
	
	/**
	 * Cuts the first length - {@value #BANK_IDENTIFIER_LENGTH} chars of the 
	 * variable to get the bank name.
	 * 
	 * @param identifier
	 * @return bank name
	 */
	private static ByteBuffer getBankId(ItemIdentifier identifier)
	{
		// Takes the last two characters of the name and drops a leading '0'. So "BANK07" yields
		// the single byte '7', and "BANK12" yields the bytes '1','2'.
		String l_identifier = identifier.getName().substring(identifier.getName().length() - BANK_IDENTIFIER_LENGTH);
		ByteBuffer l_ret = new ByteBuffer();
		if (l_identifier.charAt(0) != '0')
		{
			l_ret.append((byte) l_identifier.charAt(0));
		}
		l_ret.append((byte) l_identifier.charAt(1));
		
		return l_ret;
	}
	
	/**
	 * Handed to TransactionPool to satisfy its constructor. Both login operations throw
	 * UnsupportedOperationException, so any transaction that needs a login fails.
	 */
	private static final class AccessModeAdapter implements IAccessModeHelper
	{

		/*
		 * (non-Javadoc)
		 * @see de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper#evaluateLoginResult(de.galrivio.sopas.utils.ByteBuffer)
		 */
		public boolean evaluateLoginResult(ByteBuffer b)
		{
			throw new UnsupportedOperationException();
		}

		/*
		 * (non-Javadoc)
		 * @see de.galrivio.sopas.communication.sync.transaction.IAccessModeHelper#getLoginArgumentsInto(de.galrivio.sopas.utils.ByteBuffer)
		 */
		public void getLoginArgumentsInto(ByteBuffer b)
		{
			throw new UnsupportedOperationException();
		}
	}
}
