package de.galrivio.sopas.terminalfx.internal.view.common.fileselection;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container for all the properties of a file chooser.
 */
public class FileChooserContent {
    
    /** title of the file chooser. */
    private final String m_title;
    
    /** initial selected directory. */
    private final File m_initialDirectory;

    /** initial file name. */
    private String m_initialFileName;
    
    /** extension filter for file choosers. */
    private Map<String, List<String>> m_extensionFilters;
    
    /** selected extension filter. */
    private String m_selectedExtensionFilter;
    
    /**
     * Simple Builder for the content of a directory chooser.
     */
    public static class DirectoryChooserBuilder extends ContentBuilder<DirectoryChooserBuilder> {

        /**
         * Constructs a builder for the content.
         * 
         * @return the builder.
         */
        public static DirectoryChooserBuilder create() {
            // This builder sets no filters, no selection and no initial file name, so the content
            // keeps an empty filter map and null values.
            return new DirectoryChooserBuilder();
        }
        
        /*
         * (non-Javadoc)
         * 
         * @see de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FileChooserContent.ContentBuilder#build()
         */
        @Override
        public FileChooserContent build() {
            // Overridden only to make build public. The base method is package-private.
            return super.build();
        }

    }
    
    
    /**
     * Simple Builder for the content of a file chooser.
     */
    public static class FileChooserBuilder extends ContentBuilder<FileChooserBuilder> {

        /** selected extension filter*/
        private String m_selectedFilter;
        
        /** initial file name. */
        private String m_initialFileName;
        
        /** filter list. */
        private final Map<String, List<String>> m_extensionFilters = new HashMap<>();

        /**
         * Constructs a builder for the content.
         * 
         * @return the builder.
         */
        public static FileChooserBuilder create() {
            return new FileChooserBuilder();
        }

        /**
         * Extension filter.
         * 
         * e.g.: 'ptx' for the description "Portable Text Files".
         * 
         * @param description the filter name or description.
         * @param extensions the extensions like '*.txt'
         * @return the builder
         */
        public FileChooserBuilder addExtensionFilter(final String description, final String... extensions) {
            // Null or empty extensions are ignored completely, and the description is not
            // registered either. Selecting that description afterwards makes build() throw.
            if (extensions == null || extensions.length <= 0) {
                return this;
            }

            // Calls with the same description merge into one list. For example, ("Logs", "*.log")
            // followed by ("Logs", "*.log", "*.txt") gives ["*.log", "*.txt"].
            List<String> l_extensions = m_extensionFilters.getOrDefault(description, new ArrayList<>());
            m_extensionFilters.putIfAbsent(description, l_extensions);

            for (int i = 0; i < extensions.length; i++) {
                // Duplicates are dropped, and the first occurrence keeps its position.
                if (!l_extensions.contains(extensions[i])) {
                    l_extensions.add(extensions[i]);
                }
            }

            return this;
        }

        /**
         * Select a filter from the given builder.
         * 
         * @param filterDescription the description of the filter to select.
         * @return the builder
         */
        public FileChooserBuilder select(final String filterDescription) {
            // Checked only in build(). The order relative to addExtensionFilter does not matter.
            this.m_selectedFilter = filterDescription;
            return this;
        }

        /**
         * Sets the initial file name for the file chooser.
         * 
         * @param name the initial file name.
         * @return the builder
         */
        public FileChooserBuilder initialFileName(final String name) {
            m_initialFileName = name;
            return this;
        }

        /**
         * Constructs the {@link FileChooserContent} with the given title, initial directory, selected extension filter
         * and the extension filter list.
         * 
         * @return the content
         * @throws IllegalArgumentException if the selected filter name is not in the filter map.
         */
        @Override
        public FileChooserContent build() {
            FileChooserContent l_build = super.build();
            
            // if selected filter not in map.
            if (m_selectedFilter != null 
                    && !m_extensionFilters.containsKey(m_selectedFilter)) {
                // A null selection is allowed and means no filter is preselected.
                throw new IllegalArgumentException(
                        String.format("Unable to select filter with name %s! Filter not found!", m_selectedFilter));
            }
            
            // The builder's own map is handed over, not copied. Filters added to this builder
            // after build() also appear in the built content.
            l_build.setExtensionFilters(m_extensionFilters);
            l_build.setSelectedExtensionFilter(m_selectedFilter);
            l_build.setInitialFileName(m_initialFileName);
            
            return l_build;
        }

    }

    /**
     * Create the content
     * 
     * @param title the title of the chooser.
     * @param initialDirectory the initial directory of the chooser.
     */
    private FileChooserContent(final String title, final File initialDirectory) {
        // Only the nested builders can create instances. They fill in the filter fields through
        // the private setters after construction.
        this.m_title = title;
        this.m_initialDirectory = initialDirectory;
        this.m_extensionFilters = new HashMap<>();
    }

    /**
     * Returns the title.
     * 
     * @return the m_title
     */
    public String getTitle() {
        return m_title;
    }

    /**
     * Returns the initial directory.
     * 
     * @return the m_initialDirectory
     */
    public File getInitialDirectory() {
        return m_initialDirectory;
    }

    /**
     * Returns a name to an initial selected file.
     *
     * @return the m_initialFileName
     */
    public String getInitialFileName() {
        return m_initialFileName;
    }

    /**
     * Sets a name to an initial selected file.
     *
     * @param fileName the m_initialFileName to set
     */
    private void setInitialFileName(String fileName) {
        this.m_initialFileName = fileName;
    }

    /**
     * Returns a mapped list of extension Filters .
     * 
     * @return the unmodifiable {@link Map} of m_extensionFilters
     */
    public Map<String, List<String>> getExtensionFiltersUnmodifiable() {
        // The view blocks changes to the map, but the lists inside are the same instances the
        // content holds.
        return Collections.unmodifiableMap(m_extensionFilters);
    }

    /**
     * Sets the extension filter.
     * 
     * @param filter the m_extensionFilters to set
     */
    private void setExtensionFilters(final Map<String, List<String>> filter) {
        this.m_extensionFilters = filter;
    }

    /**
     * Returns the name of the selected extension filter, which refers to an entry of the extension filters.
     * 
     * @return the m_selectedExtensionFilter
     */
    public String getSelectedExtensionFilter() {
        return m_selectedExtensionFilter;
    }

    /**
     * Sets the selected extension filter.
     * 
     * @param filter the m_selectedExtensionFilter to set
     */
    private void setSelectedExtensionFilter(final String filter) {
        this.m_selectedExtensionFilter = filter;
    }
    
    /**
     * Simple builder, which can be extended for every kind of chooser content.
     * 
     * @param <T> the builder which extends from this {@link ContentBuilder}
     */
    protected static abstract class ContentBuilder<T extends ContentBuilder<T>> {
        
        /** title of the file chooser. */
        private String m_title;
        
        /** initial selected directory. */
        private File m_initialDirectory;
        
        /**
         * Set the title of the FileChooser.
         * 
         * @param title the title.
         * @return this
         */
        @SuppressWarnings("unchecked")
        public T title(final String title) {
            m_title = title;
            // This cast holds as long as each subclass declares itself as T, as both builders here
            // do.
            return (T) this;
        }

        /**
         * Set the initial directory of the FileChooser. 
         * 
         * @param file the initial directory.
         * @return this
         */
        @SuppressWarnings("unchecked")
        public T initialDirectory(final File file) {
            m_initialDirectory = file;
            return (T) this;
        }

        /**
         * Set the initial directory of the FileChooser.
         * 
         * @param file the initial directory.
         * @return this
         */
        @SuppressWarnings("unchecked")
        public T initialDirectory(Path file) {
            // A null path throws here, whereas the File overload accepts null.
            m_initialDirectory = file.toFile();
            return (T) this;
        }

        /**
         * Create FX FileChooseContent.
         */
        FileChooserContent build() {
            // Only title and initial directory are set here. The subclasses add everything else
            // afterwards.
            return new FileChooserContent(m_title, m_initialDirectory);
        }
        
    }
}
