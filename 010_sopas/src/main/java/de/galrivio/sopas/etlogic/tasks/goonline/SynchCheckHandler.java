package de.galrivio.sopas.etlogic.tasks.goonline;

import de.galrivio.sopas.etlogic.tasks.common.DecisionBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.DecisionBoxContent.Builder;
import de.galrivio.sopas.etlogic.tasks.common.DecisionBoxContent.Option;
import de.galrivio.sopas.etlogic.tasks.common.DecisionBoxContent.RememberOption;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.net.URL;

/**
 * A helper class which is able to ask the user for {@link SynchStrategy}.
 * This implementation caches the answer for the lifetime of the instance
 * when the remember option is silent.
 *
 */
public class SynchCheckHandler implements ISynchCheckCallback {

	/** Resource driver for external texts. */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SynchCheckHandler.class);

	/** The URL to the upload icon. */
	private static final URL UPLOAD_ICON = GoOnlineTask.class.getResource("upload.png"); //$NON-NLS-1$
	/** The URL to the download icon. */
	private static final URL DOWNLOAD_ICON = GoOnlineTask.class.getResource("download.png"); //$NON-NLS-1$
	/**
	 * When this task switches to synchronize strategy, then this is the cache for this 
	 * task lifetime of the users decision.
	 */
	private SynchStrategy m_strategy = null;
	/** Option to ask the (end) user if he wishes to silence the "other direction" question.*/
	private final RememberOption m_rememberOption;
	/** The number of items for which the check is required. */
	private int m_items = 0;

	/**
	 * Constructor.
	 * @param items this number of items is used to determine if a remember option is
	 * needed. For n > 1 the remember option will be displayed.
	 */
	public SynchCheckHandler(final int items)  {
		// Each handler gets its own remember option, so silencing applies only to questions asked
		// through this instance.
		m_rememberOption = new RememberOption();
		m_items = items;
	}

	/**
	 * Constructor with a given remember option.
	 * @param items this number of items is used to determine if a remember option is
	 * needed. For n > 1 the remember option will be displayed.
	 * @param rememberOption the remember option
	 */
	SynchCheckHandler(final int items, final RememberOption rememberOption)  {
		this.m_items = items;
		this.m_rememberOption = rememberOption;
	}

	/**
	 * Synchronized so that tasks sharing one handler ask one at a time, and a later caller can
	 * reuse the earlier answer. A cached answer is returned only if the remember option is silent
	 * and an answer exists. Otherwise the question is asked again and the cache is overwritten.
	 */
	@Override
	public synchronized SynchStrategy getSynchStrategy(final String title, final String label, final IMessageBoxHandler msgBoxHandler) {
		if ((m_rememberOption.isSilent() && m_strategy != null)) {
			return m_strategy;
		}
		
		// create synch question
		final Builder<SynchronizeQuestion> l_builder = Builder.create();
		l_builder.dialogTitle(title);
		l_builder.title(RES.getMessage("syncQuestion.title", label)); //$NON-NLS-1$
		l_builder.message(RES.getMessage("syncQuestion.message", label)); //$NON-NLS-1$
		// Upload is preselected, so accepting the default keeps the device's parameters.
		l_builder.defaultOption(SynchronizeQuestion.UPLOAD);
		
		// add upload option
		l_builder.option(new Option<SynchronizeQuestion>(SynchronizeQuestion.UPLOAD, 
				                                         UPLOAD_ICON, 
				                                         RES.getString("syncQuestion.upload.headline"),
				                                         RES.getString("syncQuestion.upload.details")));

		
		// add download option
		l_builder.option(new Option<SynchronizeQuestion>(SynchronizeQuestion.DOWNLOAD, 
				                                         DOWNLOAD_ICON, 
				                                         RES.getString("syncQuestion.download.headline"),
				                                         RES.getString("syncQuestion.download.details")));
		// for n > 1
		if (m_items > 1) {
			l_builder.silentOption(m_rememberOption);
		}

		final DecisionBoxContent<SynchronizeQuestion> l_syncQuestionContent = l_builder.build();

		// send question to message box handler
		SynchronizeQuestion l_syncAnswer = msgBoxHandler.handleAndWait(l_syncQuestionContent);
		// A null answer is treated exactly like CANCEL.
		if (l_syncAnswer == null) {
			l_syncAnswer = SynchronizeQuestion.CANCEL;
		}
		// UPLOAD maps to SILENT_UPLOAD, DOWNLOAD to SILENT_DOWNLOAD, and anything else to
		// NO_ACTION. A cancel is cached too, so once silenced, later devices get NO_ACTION without
		// a question.
		switch(l_syncAnswer) {
			case UPLOAD:
				m_strategy = SynchStrategy.SILENT_UPLOAD;
				break;
			case DOWNLOAD:
				m_strategy = SynchStrategy.SILENT_DOWNLOAD;
				break;
			default:
				m_strategy = SynchStrategy.NO_ACTION;
		}

		return m_strategy;
	}

	/**
	 * Option to ask the (end) user for the strategy which is
	 * used by the {@link GoOnlineTask} when running in synchronize mode.
	 */
	enum SynchronizeQuestion {
		/** Overwrites the configuration parameters in the SPM with the parameters of the device. */
		UPLOAD,
		/** Writes the configuration parameters of the SPM to the device. */
		DOWNLOAD,
		/** Don't synchronize, keep devices and parameter files unchanged. */
		CANCEL;
	}
}
