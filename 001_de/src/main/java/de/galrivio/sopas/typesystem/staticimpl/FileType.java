/*
 * Describes a file entry made of a name and file name fixed by the builder constructor, optional
 * full name, hash name and number strings, a write access reference and a read/write direction.
 * Optional values start from createDefaultProperties() and are overwritten by the builder's
 * setters. build() passes the map to the private constructor.
 */
package de.galrivio.sopas.typesystem.staticimpl;

import de.galrivio.sopas.typesystem.definition.IFileType;
import de.galrivio.sopas.typesystem.definition.IVariableType;

import java.util.Map;

@SuppressWarnings("deprecation")
public final class FileType extends TypeBase implements IFileType {

    public static final class Builder extends TypeBase.Builder<FileType, Builder> {

        public Builder(String name, String fileName) {
            super(FileType.createDefaultProperties());
            getProperties().put("Name", name);
            getProperties().put("FileName", fileName);
        }

        public final Builder fullName(String value) {
            getProperties().put("FullName", value);
            return this;
        }

        public final Builder hashName(String value) {
            getProperties().put("HashName", value);
            return this;
        }

        /**
         * The number is kept as a String, not parsed.
         */
        public final Builder number(String value) {
            getProperties().put("Number", value);
            return this;
        }

        public final Builder writeAccessRef(int value) {
            getProperties().put("WriteAccessRef", value);
            return this;
        }

        @Override
        public FileType build() {
            return new FileType(getProperties());
        }

    }

    static Map<String, ? super Object> createDefaultProperties() {
        Map<String, ? super Object> result = TypeBase.createDefaultProperties();
        result.put("FullName", null);
        result.put("HashName", null);
        result.put("Number", null);
        // WriteAccessRef defaults to 0 as an Integer, which getWriteAccessRef() unboxes; the three
        // string properties default to null.
        result.put("WriteAccessRef", 0);
        // No builder method in this class sets RwDirection, so instances built here report
        // BIDIRECTIONAL.
        result.put("RwDirection", IVariableType.RWDirection.BIDIRECTIONAL);
        return result;
    }

    private FileType(Map<String, ? super Object> properties) {
        super(properties);
    }

    @Override
    public String getName() {
        return (String) getProperties().get("Name");
    }

    @Override
    public String getFullName() {
        return (String) getProperties().get("FullName");
    }

    @Override
    public String getFileName() {
        return (String) getProperties().get("FileName");
    }

    @Override
    public String getHashName() {
        return (String) getProperties().get("HashName");
    }

    @Override
    public String getNumber() {
        return (String) getProperties().get("Number");
    }

    @Override
    public int getWriteAccessRef() {
        return (Integer) getProperties().get("WriteAccessRef");
    }

    @Override
    public IVariableType.RWDirection getRWDirection() {
        // The stored key is spelled "RwDirection" while the method name says RWDirection; any new
        // setter must use the key as stored in createDefaultProperties().
        return (IVariableType.RWDirection) getProperties().get("RwDirection");
    }

}
