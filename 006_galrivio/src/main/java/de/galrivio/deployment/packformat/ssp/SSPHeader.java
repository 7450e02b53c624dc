/*
 * Collects parsed header lines into a header object. SickServicePack passes each non-empty token
 * list to Builder.appendLine in file order and calls build once the end-of-header marker is
 * reached. The builder keeps one open board at a time, so component lines attach to the most
 * recent board line. The constructor rejects a header that lacks device types, either version,
 * hardware ranges or boards.
 */
package de.galrivio.deployment.packformat.ssp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SSPHeader implements ISSPHeader {
	private final List<String> m_deviceTypes;
	private final Version m_downloaderVersion;
	private final Version m_version;
	private final List<IHwRange> m_hwNumber;
	private final List<IBoard> m_boards;
	
	private SSPHeader(final List<String> deviceTypes, final Version version, final Version downloaderVersion, final List<IHwRange> hwNumber, final List<IBoard> boards) {
		// Builder always passes non-null lists, so for the range and board lists only emptiness is
		// checked.
		if(deviceTypes == null || deviceTypes.isEmpty() || version == null || downloaderVersion == null || hwNumber.isEmpty() || boards.isEmpty()) {
			throw new IllegalArgumentException();
		}
		this.m_deviceTypes = deviceTypes;
		this.m_version = version;
		this.m_downloaderVersion = downloaderVersion;
		this.m_hwNumber = hwNumber;
		this.m_boards = boards;
	}
	
	public List<String> getDeviceTypes() {
		return this.m_deviceTypes;
	}

	public Version getVersion() {
		return this.m_version;
	}

	public Version getDownloaderVersion() {
		return this.m_downloaderVersion;
	}

	public List<IHwRange> getHwUpdateNumber() {
		return this.m_hwNumber;
	}

	public List<IBoard> getBoards() {
		return this.m_boards;
	}

	public String toString() {
		return "SSPHeader{deviceType=" + getDeviceTypes() + "; version=" + getVersion()
			+ "; downloaderVersion=" + getDownloaderVersion() + "; hwUpdateNumber=" + getHwUpdateNumber()
			+ "; boards=" + getBoards() + "}";
	}

	static final class Builder {
		private List<String> m_deviceTypes = new ArrayList<>();
		private Version m_version = null;
		private Version m_downloaderVersion = null;
		private final ArrayList<IHwRange> m_hwNumber = new ArrayList<>();
		private final ArrayList<IBoard> m_boards = new ArrayList<>();
		private Board.Builder m_boardBuilder = null;

		Builder() {
		}

		Builder appendLine(final List<String> line) {
			// Callers must pass a non-empty list, and line.get(1) below also needs a value token,
			// or it throws IndexOutOfBoundsException.
			final String     l_keyword = line.get(0);
			if(l_keyword.equals("deviceType:")) {
				this.m_deviceTypes.add(line.get(1));
			} else if(l_keyword.equals("version:")) {
				// The version and the downloader version may each appear only once, while
				// deviceType and hwUpdateNumber lines accumulate.
				if(this.m_version != null) {
					throw new IllegalArgumentException();
				}
				this.m_version = Version.parse(line.get(1));
			} else if(l_keyword.equals("downloaderVersion:")) {
				if(this.m_downloaderVersion != null) {
					throw new IllegalArgumentException();
				}
				this.m_downloaderVersion = Version.parse(line.get(1));
			} else if(l_keyword.equals("hwUpdateNumber:")) {
				this.m_hwNumber.add(new HwRange.Builder(line).build());
			} else if(l_keyword.equals("board:")) {
				// Starting a new board closes the previous one, so each board receives the
				// component lines that follow it up to the next board line.
				finishBoard();
				this.m_boardBuilder = new Board.Builder(Integer.parseInt(line.get(1)));
			} else if(l_keyword.equals("component:") && this.m_boardBuilder != null) {
				this.m_boardBuilder.append(new Component.Builder(line).build());
			}
			return this;
		}
		
		SSPHeader build() {
			// The last board has no following board line, so it is closed here.
			finishBoard();
			return new SSPHeader(this.m_deviceTypes, this.m_version, this.m_downloaderVersion, Collections.unmodifiableList(this.m_hwNumber), Collections.unmodifiableList(this.m_boards));
		}

		private void finishBoard() {
			if(this.m_boardBuilder != null) {
				this.m_boards.add(this.m_boardBuilder.build());
				this.m_boardBuilder = null;
			}
		}
	}
}
