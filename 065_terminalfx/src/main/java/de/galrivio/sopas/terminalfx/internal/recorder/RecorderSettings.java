package de.galrivio.sopas.terminalfx.internal.recorder;

import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.common.FileChangeSetting;
import de.galrivio.sopas.terminalfx.internal.common.TimestampSetting;

/**
 * Holds recorder specific settings.
 */
public class RecorderSettings {

    /**
     * Replaced by setTimestampMode at any time; getTimestampMode returns whatever was set last.
     */
    private TimestampSetting m_recorderTimestampSettings;
    private FileChangeSetting.IFileChangeChecker m_fileChangeChecker;

    /**
     * @param terminalSettings the terminal settings to take the recorder settings from.
     */
    public RecorderSettings(final ITerminalSettings terminalSettings) {
        // Delegates so that both constructors create and start the file change checker in the same
        // way.
        this(terminalSettings.getRecorderTimestampSetting(), terminalSettings.getFileChangeSetting());
    }

    /**
     * @param timeStampSetting the timestamp setting of the recorder.
     * @param fileChangeSetting the setting used to create the file change checker.
     */
    public RecorderSettings(final TimestampSetting timeStampSetting, final FileChangeSetting fileChangeSetting) {
        m_recorderTimestampSettings = timeStampSetting;
        // Building the settings already starts checking, because setFileChangeChecker starts every
        // checker it receives.
        setFileChangeChecker(fileChangeSetting.createFileChangeChecker());
    }

    /**
     * @param recorderTimestampSetting the timestamp setting of the recorder.
     */
    public void setTimestampMode(final TimestampSetting recorderTimestampSetting) {
        m_recorderTimestampSettings = recorderTimestampSetting;
    }

    /**
     * @return recorderTimesampSetting.
     */
    public TimestampSetting getTimestampMode() {
        return m_recorderTimestampSettings;
    }

    /**
     * Sets the file change checker and starts checking.
     *
     * @param fileChangeChecker the file change checker.
     */
    public void setFileChangeChecker(final FileChangeSetting.IFileChangeChecker fileChangeChecker) {
        // A null checker fails on the next line. The checker replaced here is not stopped by this
        // method.
        m_fileChangeChecker = fileChangeChecker;
        m_fileChangeChecker.startChecking();
    }

    /**
     * @return fileChangechecker.
     */
    public FileChangeSetting.IFileChangeChecker getFileChangeChecker() {
        return m_fileChangeChecker;
    }

}
