/*
 * Holds the outcome of an import or export: a ReturnCode, the object read or written on success,
 * and an optional cause on failure. All constructors are private, so instances come only from the
 * static factories. success stores a result; persistFailed stores SAVE_FAILED with no result or
 * cause; error stores any other code with an optional cause and a null result.
 */
package de.galrivio.sopas.terminalfx.internal.macro.profile;

public class ImportExportResult<T> {

    public enum ReturnCode {
        SUCCESS,
        INVALID_FILEFORMAT,
        IO_ERROR,
        FILE_NOT_FOUND,
        ACCESS_DENIED,
        UNKNOWN_ERROR,
        SAVE_FAILED
    }

    private final ReturnCode m_type;
    private final T m_result;
    private final Throwable m_throwable;


    private ImportExportResult(ReturnCode type) {
        this(type,null,null);
    }

    private ImportExportResult(ReturnCode type, T result) {
        this(type,result,null);
    }

    private ImportExportResult(ReturnCode type, T result, Throwable throwable) {
        m_type = type;
        m_result = result;
        m_throwable = throwable;
    }


    public ReturnCode getType() {
        return m_type;
    }

    public Throwable getCause() {
        return m_throwable;
    }

    /**
     * m_type is never null here, because success and persistFailed pass constants and error
     * dereferences its type before building. So this and isSuccessful always give opposite
     * answers.
     */
    public boolean isError() {
        return !m_type.equals(ReturnCode.SUCCESS);
    }

    public boolean isSuccessful() {
        if (m_type == ReturnCode.SUCCESS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null for every error. A success may also hold null if success(null) was called.
     */
    public T getResult() {
        return m_result;
    }

    public static <T> ImportExportResult<T> success(T result) {
        return new ImportExportResult<T>(ReturnCode.SUCCESS,result);
    }

    public static <T> ImportExportResult<T> persistFailed() {
        return new ImportExportResult<T>(ReturnCode.SAVE_FAILED);
    }

    public static <T> ImportExportResult<T> error(ReturnCode type) {
        return error(type, null);
    }

    /**
     * Refuses SUCCESS so that a success always comes from success(). A null type throws
     * NullPointerException at the equals call.
     */
    public static <T> ImportExportResult<T> error(ReturnCode type, Throwable t) {
        if (type.equals(ReturnCode.SUCCESS)) {
            throw new IllegalArgumentException("Unable to create error with type SUCCESS!");
        }
        return new ImportExportResult<T>(type, null, t);
    }


}
