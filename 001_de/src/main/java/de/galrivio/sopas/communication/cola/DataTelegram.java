package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

/**
 * A telegram addresses its variable either by index or by name, never both.
 */
public final class DataTelegram extends CoLaTelegram {

	/**
	 * Sopas index<br>
	 * Valid if <{@code m_sopasIndex}> >=0 ; -1 if the telegram addresses by name.
	 */
	public final int m_sopasIndex;

	/**
	 * Sopas name <br>
	 * {@code null} if the telegram addresses by index.
	 */
	public final String m_sopasName;

	public final ByteBuffer m_data;

	/**
     * Creates a new telegram that addresses a Sopas variable by index.
     *
     * @param command
     * @param sopasIndex
     *            must be >= 0
     * @param data
     *            can be {@code null}
     * @param subIndex
     *            not used
     */
	public DataTelegram(final Command command, final int sopasIndex, final ByteBuffer data, final int subIndex) {
		// subIndex is ignored.
		this(null, command, sopasIndex, null, data);
	}

	/**
	 * Creates a new telegram that requests a Sopas variable by index or writes such a variable.
	 *
	 * @param command
	 *            COLA command; see {@link Command}
	 * @param sopasIndex
	 *            Subaddress/Sopas Index; Index of variable that is accessed
	 * @param data
	 *            data to write (if any); {@code null} if none.
	 */
	public DataTelegram(final Command command, final int sopasIndex, final ByteBuffer data) {
		this(null, command, sopasIndex, null, data);
	}

    /**
     * Creates a new telegram that requests a Sopas variable by name.
     *
     * @param command
     * @param sopasName
     * @param data
     *            can be {@code null}
     * @param subIndex
     *            not used
     */
	public DataTelegram(final Command command, final String sopasName, final ByteBuffer data, final int subIndex) {
		this(null, command, -1, sopasName, data);
	}

    /**
     * Creates a new telegram that requests a Sopas variable by name.
     *
     * @param command
     * @param sopasName
     * @param data
     *            can be {@code null}
     */
	public DataTelegram(final Command command, final String sopasName, final ByteBuffer data) {
		this(null, command, -1, sopasName, data);
	}

	DataTelegram(final HubAddress hubAddress, final Command command, final String sopasName, final ByteBuffer data) {
		this(hubAddress, command, -1, sopasName, data);
	}

    /**
     * Index-oriented constructor for {@code DataTelegram}.
     *
     * @param hubAddress
     *
     * @param command
     * @param sopasIndex
     *            Sopas index
     * @param data
     */
	public DataTelegram(final HubAddress hubAddress, final Command command, final int sopasIndex, final ByteBuffer data) {
		this(hubAddress, command, sopasIndex, null, data);
	}

	/**
	 * Creates a copy of {@code telegram} that references the given {@code hubAddress}.
	 *
	 * @param telegram
	 *            data telegram to copy
	 * @param hubAddress
	 *            may be {@code null}.
	 */
	DataTelegram(final DataTelegram telegram, final HubAddress hubAddress) {
		this(hubAddress, telegram.m_command, telegram.m_sopasIndex, telegram.m_sopasName, telegram.m_data);
	}

	private DataTelegram(final HubAddress hubAddress, final Command command, final int sopasIndex, final String sopasName,
			final ByteBuffer data) {
		super(hubAddress, command);

		// Invariant: an index of 0 or more with no name, or -1 with a name. Any other negative
		// index fails.
		Assert.evalAssertion((sopasIndex >= 0 && sopasName == null) || (sopasIndex == -1 && sopasName != null));
		Assert.evalAssertion(command != null);

		// Codes ending in 'I' require an index and codes ending in 'N' require a name. Other codes
		// accept either form.
		if (command.isRequestByIndex()) {
			Assert.evalAssertion(sopasIndex >= 0, "Can't create request by index without valid Sopas index");
		} else if (command.isRequestByName()) {
			Assert.evalAssertion(sopasName != null, "Can't create request by name without valid Sopas name");
		}

		if (sopasName != null){
		  // Whitespace-only names are rejected. The first character may be a letter (any Unicode
		  // letter, per Character.isLetter) or '_'.
		  Assert.evalAssertion(sopasName.trim().length() > 0,"Can't use empty String as Sopas name");
		  Assert.evalAssertion((Character.isLetter(sopasName.charAt(0)) || sopasName.charAt(0) == '_'),"Sopas Name must start with a letter");
		}

		m_sopasIndex = sopasIndex;
		m_sopasName = sopasName;
		// data is kept as the given reference, and null means no payload.
		m_data = data;
	}

	@Override
	public String toString() {
		final StringBuffer l_ret = new StringBuffer();
		l_ret.append(super.toString());
		if (m_sopasIndex != -1) {
			l_ret.append("sopasIndex").append('=').append(m_sopasIndex);
		}
		if (m_sopasName != null) {
			l_ret.append("sopasName").append('=').append(m_sopasName);
		}
		if (m_data != null) {
			l_ret.append(" ; ").append("data").append('=').append(m_data);
		}

		return l_ret.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		// Unequal hash codes reject early, so hashCode must cover every field that equals
		// compares.
		if ((obj == null) || (this.hashCode() != obj.hashCode())) {
			return false;
		} else if (!(obj instanceof DataTelegram)) {
			return false;
		} else {
			final DataTelegram l_anotherTelegram = (DataTelegram) obj;
			if (!super.equals(obj)) {
				return false;
			} else if ((m_sopasIndex != l_anotherTelegram.m_sopasIndex) || ((this.m_sopasName != null) ? !this.m_sopasName.equals(l_anotherTelegram.m_sopasName) : l_anotherTelegram.m_sopasName != null)
					|| ((this.m_data != null) ? !this.m_data.equals(l_anotherTelegram.m_data) : l_anotherTelegram.m_data != null)) {
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public int hashCode() {
		int l_ret = super.hashCode();
		// Example: super hash 7 and index 5 give 29*7+5 = 208. A name then adds 37*208 + the
		// name's hash. Overflow wraps silently.
		l_ret = 29 * l_ret + m_sopasIndex;
		if (m_sopasName != null) {
			l_ret = 37 * l_ret + m_sopasName.hashCode();
		}
		if (this.m_data != null) {
			l_ret = 43 * l_ret + m_data.hashCode();
		}
		return l_ret;
	}

}
