/*
 * Pairs the CoLa-2 settings inherited from the base class with a byte connection. The private
 * constructor leaves the Builder as the only way to create an instance. The Builder passes a fresh
 * product to the base builder and then stores the connection on it. verify runs the base checks
 * first and then rejects a missing connection.
 */
package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.scl.ByteConnection;

public final class Cola2ByteSettings extends Cola2Settings {

	public static final class Builder extends
			Cola2Settings.Builder<Builder, Cola2ByteSettings> {

		public Builder(final ByteConnection byteConnection) {
			super(new Cola2ByteSettings());

			getProduct().m_byteConnection = byteConnection;
		}
	}

	private ByteConnection m_byteConnection;

	private Cola2ByteSettings() {
	}

	public ByteConnection getByteConnection() {
		return m_byteConnection;
	}

	@Override
	public boolean isCola2ByteVariant() {
		return true;
	}

	@Override
	public Cola2ByteSettings toCola2ByteVariant() {
		return this;
	}

	@Override
	public void verify() {
		super.verify();
		if (m_byteConnection == null) {
			throw new IllegalArgumentException(
					"Byte Connection not specified.");
		}
	}

	@Override
	public int hashCode() {
		int l_ret = super.hashCode();
		l_ret *= 13;
		// Dereferences the connection, so it needs the non-null value that verify demands.
		l_ret += m_byteConnection.hashCode();
		return l_ret;
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		} else if ((obj == null) || !(obj instanceof Cola2ByteSettings)
				|| (hashCode() != obj.hashCode())) {
			return false;
		} else {
			return super.equals(obj)
					&& this.m_byteConnection
							.equals(((Cola2ByteSettings) obj).m_byteConnection);
		}
	}

	@Override
	public String toString() {
		return "Cola2ByteConnection=" + m_byteConnection + "; "
				+ super.toString();
	}

	@Override
	public String getDisplayableValue() {
		return "CoLa-2 Byte Connection"; // TODO Localize
	}

}
