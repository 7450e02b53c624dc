/*
 * Sizes for device images; each adds a WxH suffix to an image name.
 */
package de.galrivio.sopas.framework.sdd.update.repository;

public enum ImageSize {
	NORMAL(64);
	
	private static final String SEPARATOR = "_";
	
	private final int m_size;
	
	private ImageSize(int size) {
		m_size = size;
	}
	
	/**
	 * For example "logo" becomes "logo_64x64", and a null name becomes "null_64x64".
	 */
	public String appendSize(String imageName) {
		return new StringBuilder(String.valueOf(imageName)).append(SEPARATOR).append(fileNameAddition()).toString();
	}
	
	private String fileNameAddition() {
		return new StringBuilder().append(m_size).append("x").append(m_size).toString();
	}
	
	public double getSize() {
		return m_size;
	}

}
