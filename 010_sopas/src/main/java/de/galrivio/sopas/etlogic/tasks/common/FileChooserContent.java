package de.galrivio.sopas.etlogic.tasks.common;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pojo containing all information to generate a file chooser dialog.
 */
public class FileChooserContent {
	private final String m_title;
	private final File m_initialDirectory;

	private String m_initialFileName;
	private Map<String, List<String>> m_extensionFilters;
	private String m_selectedExtensionFilter;


	/**
	 * A builder for a directory chooser.
	 */
	public static class DirectoryChooserBuilder extends Builder<DirectoryChooserBuilder> {

		/**
		 * Instantiates a new directory chooser builder.
		 */
		public DirectoryChooserBuilder() {
		}

		/**
		 * Creates a new instance of the builder.
		 *
		 * @return the builder
		 */
		public static DirectoryChooserBuilder create() {
			return new DirectoryChooserBuilder();
		}

		@Override
		public FileChooserContent build() {
			return super.build();
		}
	}

	/**
	 * A builder for a file chooser.
	 */
	public static class FileChooserBuilder extends Builder<FileChooserBuilder> {

		/**
		 * Instantiates a new file chooser builder.
		 */
		public FileChooserBuilder() {
		}

		private final Map<String, List<String>> m_extensionFilters = new HashMap<>();
		private String m_selectedFilter;
		private String m_initialFileName;

		/**
		 * Creates a new instance of the builder.
		 *
		 * @return the builder
		 */
		public static FileChooserBuilder create() {
			return new FileChooserBuilder();
		}

		/**
		 * Adds the extension filter.
		 *
		 * @param description the description
		 * @param extensions the extensions
		 * @return the file chooser builder
		 */
		public FileChooserBuilder addExtensionFilter(String description, String... extensions) {
			if (extensions != null && extensions.length > 0) {
				// A repeated description appends to its existing list, skips duplicates and keeps
				// order. For example, ("Images","*.png") then ("Images","*.png","*.jpg") gives
				// [*.png, *.jpg]. Null or empty extensions register nothing, so selecting that
				// description later fails in build.
				List<String> l_extensions = m_extensionFilters.getOrDefault(description, new ArrayList<>());
				m_extensionFilters.putIfAbsent(description, l_extensions);

				for (int i = 0; i < extensions.length; i++) {
					if (!l_extensions.contains(extensions[i]))
						l_extensions.add(extensions[i]);
				}
			}
			return this;
		}

		/**
		 * Sets the selected file filter.
		 *
		 * @param filterDescription the filter description
		 * @return the file chooser builder
		 */
		public FileChooserBuilder select(String filterDescription) {
			m_selectedFilter = filterDescription;
			return this;
		}

		/**
		 * Initial file name.
		 *
		 * @param name the name
		 * @return the file chooser builder
		 */
		public FileChooserBuilder initialFileName(String name) {
			m_initialFileName = name;
			return this;
		}

		@Override
		public FileChooserContent build() {
			FileChooserContent l_build = super.build();
			// A selected filter must name a registered description; null means no selection.
			if (m_selectedFilter != null && !m_extensionFilters.containsKey(m_selectedFilter))
				throw new IllegalArgumentException(String.format("Unable to select filter with name %s! Filter not found!", m_selectedFilter));

			// The builder's map is shared rather than copied, so filters added after build also
			// show up in the built content.
			l_build.setExtensionFilters(m_extensionFilters);
			l_build.setSelectedExtensionFilter(m_selectedFilter);
			l_build.setInitialFileName(m_initialFileName);
			return l_build;
		}
	}

	private FileChooserContent(String title, File initialDirectory) {
		m_title = title;
		m_initialDirectory = initialDirectory;
		m_extensionFilters = new HashMap<>();
	}

	/**
	 * Gets the title.
	 *
	 * @return the title
	 */
	public String getTitle() {
		return m_title;
	}

	/**
	 * Gets the initial directory.
	 *
	 * @return the initial directory
	 */
	public File getInitialDirectory() {
		return m_initialDirectory;
	}

	/**
	 * Gets the initial file name.
	 *
	 * @return the initial file name
	 */
	public String getInitialFileName() {
		return m_initialFileName;
	}

	private void setInitialFileName(String fileName) {
		m_initialFileName = fileName;
	}

	/**
	 * Gets the extension filters.
	 *
	 * @return the filter map
	 */
	public Map<String, List<String>> getExtensionFiltersUnmodifiable() {
		// The map is read-only, but the extension lists inside it are the same mutable lists.
		return Collections.unmodifiableMap(m_extensionFilters);
	}

	private void setExtensionFilters(Map<String, List<String>> filter) {
		m_extensionFilters = filter;
	}

	/**
	 * Gets the selected extension filter.
	 *
	 * @return the selected extension filter
	 */
	public String getSelectedExtensionFilter() {
		return m_selectedExtensionFilter;
	}

	private void setSelectedExtensionFilter(String filter) {
		m_selectedExtensionFilter = filter;
	}

	/**
	 * The self type T lets title and initialDirectory return the concrete builder, so chained
	 * calls keep the subclass methods.
	 */
	private static abstract class Builder<T extends Builder<T>> {
		private String m_title;
		private File m_initialDirectory;

		/**
		 * Initial title.
		 *
		 * @param title the title
		 * @return the builder
		 */
		@SuppressWarnings("unchecked")
		public T title(String title) {
			m_title = title;
			return (T) this;
		}

		/**
		 * Initial directory.
		 *
		 * @param file the file
		 * @return the builder
		 */
		@SuppressWarnings("unchecked")
		public T initialDirectory(File file) {
			m_initialDirectory = file;
			return (T) this;
		}

		/**
		 * Initial directory.
		 *
		 * @param file the file
		 * @return the builder
		 */
		@SuppressWarnings("unchecked")
		public T initialDirectory(Path file) {
			// A null path throws here.
			m_initialDirectory = file.toFile();
			return (T) this;
		}

		/**
		 * Package-private; the subclasses expose build publicly.
		 */
		FileChooserContent build() {
			return new FileChooserContent(m_title, m_initialDirectory);
		}
	}

}
