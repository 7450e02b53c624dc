/*
 * Defines four parameter states and the moves between them. Each constant reports whether it is
 * synchronous and which download mode it uses, and each transition method returns the next state.
 * A transition that a state does not override throws IllegalStateException, so callers may only
 * fire the events that the current state accepts.
 */
package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.framework.device.model.api.DownloadMode;

public enum ParameterState {
	/**
	 * Not synchronous, in IMMEDIATE mode. A successful write keeps this state, a failed write or
	 * switching to on-demand moves to NOTSYNC_DOD, and uploadDownload moves to SYNC_DIM.
	 */
	NOTSYNC_DIM {
		@Override
		public DownloadMode getDownloadMode() {
			return DownloadMode.IMMEDIATE;
		}

		@Override
		protected ParameterState writeVarSuccessful() {
			return this;
		}

		@Override
		protected ParameterState writeVarFailed() {
			return NOTSYNC_DOD;
		}

		@Override
		protected ParameterState uploadDownload() {
			return SYNC_DIM;
		}

		@Override
		protected ParameterState setDownloadOnDemand() {
			return NOTSYNC_DOD;
		}
	},
	/**
	 * Only setDownloadImmediate and uploadDownload leave this state; write results of either kind
	 * keep it unchanged.
	 */
	NOTSYNC_DOD {
		@Override
		public DownloadMode getDownloadMode() {
			return DownloadMode.ON_DEMAND;
		}

		@Override
		protected ParameterState setDownloadImmediate() {
			return NOTSYNC_DIM;
		}

		@Override
		protected ParameterState writeVarFailed() {
			return this;
		}

		@Override
		protected ParameterState writeVarSuccessful() {
			return this;
		}

		@Override
		protected ParameterState uploadDownload() {
			return SYNC_DOD;
		}
	},
	/**
	 * Synchronous, in IMMEDIATE mode. uploadDownload and setDownloadImmediate are not accepted
	 * here and throw.
	 */
	SYNC_DIM {
		@Override
		public boolean isSynchron() {
			return true;
		}

		@Override
		public DownloadMode getDownloadMode() {
			return DownloadMode.IMMEDIATE;
		}

		@Override
		protected ParameterState writeVarSuccessful() {
			return this;
		}

		@Override
		protected ParameterState writeVarFailed() {
			return NOTSYNC_DOD;
		}

		@Override
		protected ParameterState setDownloadOnDemand() {
			return SYNC_DOD;
		}
	},
	/**
	 * Any write, successful or failed, drops this state to NOTSYNC_DOD. For example,
	 * SYNC_DOD.writeVarSuccessful() returns NOTSYNC_DOD, while SYNC_DIM.writeVarSuccessful() stays
	 * SYNC_DIM.
	 */
	SYNC_DOD {
		@Override
		public boolean isSynchron() {
			return true;
		}

		@Override
		public DownloadMode getDownloadMode() {
			return DownloadMode.ON_DEMAND;
		}

		@Override
		protected ParameterState setDownloadImmediate() {
			return SYNC_DIM;
		}

		@Override
		protected ParameterState writeVarFailed() {
			return NOTSYNC_DOD;
		}

		@Override
		protected ParameterState writeVarSuccessful() {
			return NOTSYNC_DOD;
		}
	};

	/**
	 * Only SYNC_DIM and SYNC_DOD override this to return true.
	 */
	public boolean isSynchron() {
		return false;
	}

	public abstract DownloadMode getDownloadMode();

	protected ParameterState setDownloadOnDemand() {
		throw new IllegalStateException();
	}

	protected ParameterState setDownloadImmediate() {
		throw new IllegalStateException();
	}

	protected ParameterState uploadDownload() {
		throw new IllegalStateException();
	}

	protected ParameterState writeVarSuccessful() {
		throw new IllegalStateException();
	}

	protected ParameterState writeVarFailed() {
		throw new IllegalStateException();
	}

};
