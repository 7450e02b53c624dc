/*
 * Holds device information read from an HTTP interface: an order number and six capability flags
 * on top of the base device info. Values are set only through the nested Builder, whose setters
 * each call checkState and then write straight into the instance it wraps; build hands that
 * instance back as this type. The instance reports itself as HTTP info and returns itself as the
 * HTTP view.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.IHttpDeviceInfo;

/**
 * Special device ident for HTTP interfaces.
 * <p>
 * Additionally contains capabilities of the web Interface.
 */
public class HttpDeviceInfo extends DeviceInfo implements IHttpDeviceInfo {

	/**
	 * Builder for the Interface.
	 */
	public static class Builder extends DeviceInfo.Builder {

		public Builder() {
			// Each setter below casts the base builder's m_ret back to this type to reach the
			// fields declared here, so m_ret must be the instance created here.
			super(new HttpDeviceInfo());
		}

		public  Builder orderNumber(String value) {
			checkState();
			((HttpDeviceInfo) m_ret).m_orderNumber = value;
			return this;
		}

		public Builder msddDownload(boolean value) {
			checkState();
			((HttpDeviceInfo) m_ret).m_hasMsddDownload = value;
			return this;
		}

		public Builder msddUpload(boolean value) {
			checkState();
			((HttpDeviceInfo) m_ret).m_hasMsddUpload = value;
			return this;
		}

		public Builder backupRestore(boolean value) {
			checkState();
			((HttpDeviceInfo) m_ret).m_hasBackupRestore = value;
			return this;
		}

		public Builder configurationPersistence(boolean value) {
			checkState();
			((HttpDeviceInfo) m_ret).m_hasSavePermanent = value;
			return this;
		}

		public Builder applicationReset(boolean value) {
			checkState();
			((HttpDeviceInfo) m_ret).m_hasApplicatioReset = value;
			return this;
		}

		public Builder factoryReset(boolean value) {
			checkState();
			((HttpDeviceInfo) m_ret).m_hasFactoryReset = value;
			return this;
		}

		@Override
		HttpDeviceInfo build() {
			return (HttpDeviceInfo) super.build();
		}

	}

	/**
	 * Starts as an empty string, not null, when orderNumber is never called.
	 */
	private String m_orderNumber = "";
	private boolean m_hasMsddDownload;
	private boolean m_hasMsddUpload;
	private boolean m_hasBackupRestore;
	/**
	 * Set by configurationPersistence and read by hasConfigurationPersistence.
	 */
	private boolean m_hasSavePermanent;
	private boolean m_hasApplicatioReset;
	private boolean m_hasFactoryReset;

	/**
	 * Private, so instances come only from the Builder.
	 */
	private HttpDeviceInfo() {
	}

	@Override
	public String getOrderNumber() {
		return m_orderNumber;
	}

	@Override
	public boolean hasMsddDownload() {
		return m_hasMsddDownload;
	}

	@Override
	public boolean hasMsddUpload() {
		return m_hasMsddUpload;
	}

	@Override
	public boolean hasBackupRestore() {
		return m_hasBackupRestore;
	}

	@Override
	public boolean hasConfigurationPersistence() {
		return m_hasSavePermanent;
	}

	@Override
	public boolean hasApplicationReset() {
		return m_hasApplicatioReset;
	}

	@Override
	public boolean hasFactoryReset() {
		return m_hasFactoryReset;
	}

	@Override
	public boolean isHttpDeviceInfo() {
		return true;
	}

	/**
	 * Returns this instance itself, which matches isHttpDeviceInfo always returning true.
	 */
	@Override
	public IHttpDeviceInfo toHttpDeviceInfo() {
		return this;
	}

}
