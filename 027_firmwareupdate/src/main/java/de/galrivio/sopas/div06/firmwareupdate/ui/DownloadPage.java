package de.galrivio.sopas.div06.firmwareupdate.ui;

import de.galrivio.sopas.dialogs.MessageBox;
import de.galrivio.sopas.div06.firmwareupdate.model.IDownloadListener;
import de.galrivio.sopas.div06.firmwareupdate.model.IDownloadProcedure;
import de.galrivio.sopas.div06.firmwareupdate.model.IFwUpdateModel;
import de.galrivio.sopas.div06.firmwareupdate.model.Status;
import de.galrivio.sopas.resources.ResourceDriver;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.beans.Transient;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * The page displaying the progress of the download procedure.
 */
public final class DownloadPage extends AbstractFirmwareUpdatePage
{
  /**
   * Standard resource driver. Resources shall always be
   * loaded the same way so that they are cached.<br>
   * <em>DO NOT store any message in a static variable!!!</em><br>
   * Call the needed methods on the resource driver directly.
   */
  private final static ResourceDriver RES = ResourceDriver.getResourceDriver(DownloadPage.class);

  /**
   * The preferred size for the labels displaying the icons next to the
   * progress bars.
   */
  private final static Dimension IMAGE_LABEL_SIZE = new Dimension(32, 32);

  /**
   * The preferred {@link Dimension} of the {@link JScrollPane} containing the
   * pane with result information.
   *
   * @see JScrollPane#setPreferredSize(Dimension)
   */
  private final static Dimension SCROLLPANE_SIZE = new Dimension(320, 140);

  /**
   * Id of a {@link MessageBox}.
   */
  private final static String MSGBOX_SILENT_ID =
    DownloadPage.class.getName() + ".ConnectionMightGetLost";

  /**
   * The listener used by this page's instance. It updates the progress bars.
   */
  private final DownloadListener m_downloadListener = new DownloadListener();

  /**
   * The procedure known by this instance and run by this page.
   */
  private final IDownloadProcedure m_procedure;

  /**
   * The progressbar used to display the current erase progress.
   */
  private JProgressBar m_prgErase;

  /**
   * The label showing an icon or nothing. Use this instead of a tick box.
   */
  private JLabel m_lblErase;

  /**
   * The progressbar used to display the current transfer progress.
   */
  private JProgressBar m_prgTransfer;

  /**
   * The label showing an icon or nothing. Use this instead of a tick box.
   */
  private JLabel m_lblTransfer;

  /**
   * The progressbar used to display the current store progress.
   */
  private JProgressBar m_prgStore;

  /**
   * The label showing an icon or nothing. Use this instead of a tick box.
   */
  private JLabel m_lblStore;

  /**
   * The progressbar used to display the current validate progress.
   */
  private JProgressBar m_prgValidate;

  /**
   * The label showing an icon or nothing. Use this instead of a tick box.
   */
  private JLabel m_lblValidate;

  /**
   * The text pane used to display some information about the update progress.
   */
  private JTextPane m_txtResultMessage;

  /**
   * The label showing an icon summing up the update's outcome.
   */
  private JLabel m_lblResultIcon;

  /**
   * <p>
   * The backing field for {@link #isCancelEnabled()}.</p>
   *
   * <p>
   * Cancelling is possible while the transfer is running or after an error.</p>
   */
  private volatile boolean m_cancelEnabled;

  /**
   * <p>
   * The backing field for {@link #isProceedEnabled()}.</p>
   *
   * <p>
   * Moving on from the download page to the next page is allowed if the update
   * procedure has completed. It does not matter if the update was a success.</p>
   */
  private volatile boolean m_proceedEnabled;

  /**
   * <p>
   * The worker running {@link IDownloadProcedure#run(IFwUpdateModel)}.</p>
   *
   * <p>
   * Thread-safe access using {@link #load(int)}, {@link #interrupt()} and
   * an anonymous private {@link Thread} subclass.</p>
   */
  private Thread m_worker;

  /**
   * Creates a new instance.
   *
   * @param model
   *          The {@link IFwUpdateModel} known by this instance and its
   *          sibblings.
   * @param procedure
   *          The {@link IDownloadProcedure} run by this page.
   */
  public DownloadPage(final IFwUpdateModel model, final IDownloadProcedure procedure)
  {
    super(model);
    m_procedure = procedure;
    // A null worker means no download is running; interrupt() then returns true without asking the
    // user.
    m_worker = null;
  }

  /**
   * Enlarges the {@link Dimension} considered ideal by the standard pane by 20
   * pixels in each direction.
   *
   * @see JPanel#getPreferredSize()
   */
  @Override
  @Transient
  public Dimension getPreferredSize()
  {
    // For example, a computed size of 400x300 is reported as 420x320.
    Dimension l_preferredSize = super.getPreferredSize();
    l_preferredSize.setSize(new Dimension(l_preferredSize.width + 20,
        l_preferredSize.height + 20));
    return l_preferredSize;
  }

  /**
   * Creates the controls of this page.
   */
  protected void createControls()
  {
    // Each icon label has a fixed 32x32 preferred size, so its column keeps its width while the
    // label still has no icon.
    m_lblErase = new JLabel();
    m_lblErase.setPreferredSize(IMAGE_LABEL_SIZE);
    m_prgErase = new JProgressBar();
    registerValidatedControl(m_prgErase);
    m_lblTransfer = new JLabel();
    m_lblTransfer.setPreferredSize(IMAGE_LABEL_SIZE);
    m_prgTransfer = new JProgressBar();
    registerValidatedControl(m_prgTransfer);
    m_lblStore = new JLabel();
    m_lblStore.setPreferredSize(IMAGE_LABEL_SIZE);
    m_prgStore = new JProgressBar();
    registerValidatedControl(m_prgStore);
    m_lblValidate = new JLabel();
    m_lblValidate.setPreferredSize(IMAGE_LABEL_SIZE);
    m_prgValidate = new JProgressBar();
    registerValidatedControl(m_prgValidate);
    m_lblResultIcon = new JLabel();
    m_lblResultIcon.setPreferredSize(IMAGE_LABEL_SIZE);
    m_txtResultMessage = new JTextPane();
    m_txtResultMessage.setEditable(false);
    // The result text uses the default label font so it matches the captions. The pane is not
    // opaque, so the panel background shows through.
    m_txtResultMessage.setFont(new JLabel().getFont());
    m_txtResultMessage.setOpaque(false);
  }

  /**
   * Lays out the controls of this page.
   */
  protected void createLayout()
  {
    setTitle(RES.getString("Download.Title"));
    setSubTitle(RES.getString("Download.SubTitle"));

    setLayout(new GridBagLayout());
    // GridBagLayout copies the constraints on each add. That lets this one object be reused, as
    // long as every field that matters is set again before each add.
    GridBagConstraints l_constraints = new GridBagConstraints();

    // neutral
    l_constraints.anchor = GridBagConstraints.LINE_START;
    l_constraints.insets = new Insets(10, 10, 10, 10);

    // first row
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 0;
    l_constraints.gridy = 0;
    l_constraints.fill = GridBagConstraints.BOTH;
    add(new JLabel(RES.getString("Download.EraseCaption")), l_constraints);

    // second column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 1;
    l_constraints.gridy = 0;
    l_constraints.fill = GridBagConstraints.HORIZONTAL;
    add(m_prgErase, l_constraints);

    // third column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 2;
    l_constraints.gridy = 0;
    l_constraints.fill = GridBagConstraints.BOTH;
    add(m_lblErase, l_constraints);

    // second row
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 0;
    l_constraints.gridy = 1;
    l_constraints.fill = GridBagConstraints.BOTH;
    add(new JLabel(RES.getString("Download.TransferCaption")), l_constraints);

    // second column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 1;
    l_constraints.gridy = 1;
    l_constraints.fill = GridBagConstraints.HORIZONTAL;
    add(m_prgTransfer, l_constraints);

    // third column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 2;
    l_constraints.gridy = 1;
    l_constraints.fill = GridBagConstraints.BOTH;
    add(m_lblTransfer, l_constraints);

    // third row
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 0;
    l_constraints.gridy = 2;
    l_constraints.fill = GridBagConstraints.BOTH;
    add(new JLabel(RES.getString("Download.StoreCaption")), l_constraints);

    // second column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 1;
    l_constraints.gridy = 2;
    l_constraints.fill = GridBagConstraints.HORIZONTAL;
    add(m_prgStore, l_constraints);

    // third column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 2;
    l_constraints.gridy = 2;
    l_constraints.fill = GridBagConstraints.BOTH;
    add(m_lblStore, l_constraints);

    // fourth row
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 0;
    l_constraints.gridy = 3;
    l_constraints.fill = GridBagConstraints.BOTH;
    add(new JLabel(RES.getString("Download.ValidateCaption")), l_constraints);

    // second column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 1;
    l_constraints.gridy = 3;
    l_constraints.fill = GridBagConstraints.HORIZONTAL;
    add(m_prgValidate, l_constraints);

    // third column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 2;
    l_constraints.gridy = 3;
    l_constraints.fill = GridBagConstraints.BOTH;
    add(m_lblValidate, l_constraints);

    // now for the result stuff
    JPanel l_resultPanel = new JPanel(new GridBagLayout());
    l_resultPanel.setBorder(BorderFactory.createTitledBorder(RES.getString("Download.DownloadResult")));

    // first column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 0;
    l_constraints.gridy = 0;
    l_constraints.fill = GridBagConstraints.BOTH;
    l_resultPanel.add(m_lblResultIcon, l_constraints);

    // second column
    l_constraints.gridwidth = 1;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 1;
    l_constraints.gridy = 0;

    JScrollPane l_scrollPane = new JScrollPane(m_txtResultMessage,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    l_scrollPane.setPreferredSize(SCROLLPANE_SIZE);
    l_resultPanel.add(l_scrollPane);

    // add that
    l_constraints.gridwidth = 3;
    l_constraints.gridheight = 1;
    l_constraints.gridx = 0;
    l_constraints.gridy = 4;
    l_constraints.fill = GridBagConstraints.BOTH;
    add(l_resultPanel, l_constraints);
  }

  /**
   * NOP. The setup of this page is done on its load.
   */
  protected void load()
  {
    // nop!
  }

  /**
   * Updates the message of the {@link #getModel() model}'s task if it is set.
   */
  private void updateMessage(String message)
  {
    if (null != getModel().getTask())
    {
      getModel().getTask().updateMessage(message);
    }
  }

  /**
   * For reason 1 resets the progress display, creates and starts the worker
   * running the {@link #m_procedure} and displays an informative message box.
   *
   * @see AbstractFirmwareUpdatePage#load(int)
   */
  @Override
  public void load(int reason)
  {
    super.load(reason);

    // Only reason 1 starts a run. Other reasons leave the bars, icons, flags and any running
    // worker untouched.
    if (reason == REASON_PAGE_ACTIVATE)
    {
      updateMessage(RES.getMessage("Download.started", new Object[0]));

      // Icons and bars are cleared so that a repeated run does not show the previous outcome.
      m_lblErase.setIcon(null);
      m_lblTransfer.setIcon(null);
      m_lblStore.setIcon(null);
      m_lblValidate.setIcon(null);
      m_prgErase.setValue(0);
      m_prgTransfer.setValue(0);
      m_prgStore.setValue(0);
      m_prgValidate.setValue(0);
      // Both flags are cleared before the worker starts, so from here on they change only through
      // events of the new run.
      m_cancelEnabled = false;
      m_proceedEnabled = false;
      m_worker = new Thread()
      {
        @Override
        public void run()
        {
          // The listener is attached on the worker thread and detached in finally. Once run
          // returns or throws, no further events reach this page.
          m_procedure.addListener(m_downloadListener);
          try
          {
            m_procedure.run(getModel());
          }
          finally
          {
            m_procedure.removeListener(m_downloadListener);
            // m_worker is cleared under the page's lock, the same lock interrupt() holds.
            // interrupt() therefore sees either the running worker or null.
            synchronized (DownloadPage.this)
            {
              m_worker = null;
            }
          }
        }
      };
      // While this lock is held, the worker cannot clear m_worker in its finally block.
      synchronized (this)
      {
        m_worker.start();
      }

      // The worker is started before this box is shown, so the procedure runs whether or not the
      // box waits for the user.
      MessageBox.showInfo(this, RES.getString("Download.Message.ConnectionMightGetLost"), null,
          MSGBOX_SILENT_ID);
    }
  }

  /**
   * NOP.
   */
  protected void store()
  {
    // nop!
  }

  /**
   * This page has no help item.
   */
  public String getHelpItemId()
  {
    return null;
  }

  /**
   * Asks the user whether a running download shall be cancelled and interrupts
   * the worker unless option 8 is chosen.
   *
   * @return <code>false</code> if the user declined, <code>true</code> otherwise.
   */
  public boolean interrupt()
  {
    // The question is asked while the lock is held. A worker that finishes in the meantime waits
    // in its finally block until the user answers.
    synchronized (this)
    {
      if (null != m_worker)
      {
        int l_result = MessageBox.showQuestion(this,
            RES.getString("Download.CancelQuestion"), false, MessageBox.NO,
            null, null);
        // With No the worker keeps running, and false tells the caller to stay on this page.
        if (MessageBox.NO == l_result)
        {
          return false;
        }
        // Thread.interrupt() only signals the worker; the procedure decides when to stop. m_worker
        // is cleared only once run has returned.
        m_worker.interrupt();
      }
      return true;
    }
  }

  /**
   * Creates a detailed error message (including line breaks) for an error
   * {@link Status}.
   *
   * @param status
   *          The {@link Status} of the failure.
   * @return An error message.
   */
  private static String createErrorMessage(final Status status)
  {
    // The result is the status text, a blank line, Line1, a blank line, then Line2.
    return resolveError(status) + "\n\n" +
      RES.getString("Download.Result.Error.Line1") + "\n\n" +
      RES.getString("Download.Result.Error.Line2");

  }

  /**
   * Maps a failure status to its localized text. An unlisted status falls back to the
   * undefined-error text followed by " [" + status + "]". A null status throws a
   * NullPointerException there.
   */
  private static String resolveError(final Status status)
  {
    if (status == Status.FU_NOK_CHECKSUM_ERROR)
    {
      return RES.getString("Download.Error.NOK_Checksum_error");
    }
    if (status == Status.FU_NOK_FLASH_MEMORY_ERROR)
    {
      return RES.getString("Download.Error.NOK_Flash_memory_error");
    }
    if (status == Status.FU_NOK_IMAGE_TOO_LARGE)
    {
      return RES.getString("Download.Error.NOK_Image_too_large");
    }
    if (status == Status.FU_NOK_INCOMPATIBLE_PRODUCT_CODE)
    {
      return RES.getString("Download.Error.NOK_Incompatible_device_type");
    }
    if (status == Status.FU_NOK_INCONSISTENT_FIRMWARE)
    {
      return RES.getString("Download.Error.NOK_Inconsistent_firmware");
    }
    if (status == Status.FU_NOK_INVALID_BOARD_INDEX)
    {
      return RES.getString("Download.Error.NOK_Invalid_board_index");
    }
    if (status == Status.FU_NOK_INVALID_COMPONENT_INDEX)
    {
      return RES.getString("Download.Error.NOK_Invalid_component_index");
    }
    if (status == Status.FU_NOK_INVALID_VERSION_STRING)
    {
      return RES.getString("Download.Error.NOK_Invalid_version_string");
    }
    if (status == Status.FU_NOK_INVALID_BLOCK_LENGTH)
    {
      return RES.getString("Download.Error.NOK_Invalid_block_length");
    }
    if (status == Status.FU_NOK_SEQUENCE_NUMBER_TOO_LARGE)
    {
      return RES.getString("Download.Error.NOK_Sequence_number_too_large");
    }
    if (status == Status.FU_NOK_FW_WRITE_ERROR)
    {
      return RES.getString("Download.Error.NOK_Write_error");
    }
    if (status == Status.FU_NOK_MIXED_FW_BLOCKS)
    {
      return RES.getString("Download.Error.NOK_Mixed_fw_blocks");
    }
    if (status == Status.FU_NOK_ERASING_NOT_SUCCESSFUL)
    {
      return RES.getString("Download.Error.NOK_Erasing_not_successful");
    }
    if (status == Status.ERR_COMMUNICATION)
    {
      return RES.getString("Download.Error.Communication");
    }
    if (status == Status.ERR_VALIDATION)
    {
      return RES.getString("Download.Error.Validation");
    }
    return RES.getString("Download.Error.NOK_Undefined_error") + " [" + status.toString() + "]";
  }

  /**
   * Simple {@link IDownloadListener} updating the progress bars and the respective icons.<br>
   * Updates the error message if there's an error.<br>
   * Forwards enabling and disabling of buttons to the current sheet.
   */
  private final class DownloadListener implements IDownloadListener
  {

    /**
     * Updates the page on the event dispatch thread.
     *
     * @see IDownloadListener#state(Step, int, Status)
     */
    public void state(final Step current, final int percentage, final Status status)
    {
      // state is called on the worker thread, so every Swing change is posted to the event
      // dispatch thread. invokeLater keeps the events in their order.
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          try
          {
            if (current == Step.DONE)
            {
              // DONE only enables proceeding. The cancel flag keeps the value set by the previous
              // event.
              m_proceedEnabled = true;
            }
            else
            {
              // Cancelling is allowed only while the transfer is running or after any error; a
              // running erase, store or validate step disables it. For steps other than DONE,
              // status must not be null.
              m_cancelEnabled = (current == Step.TRANSFER && status == Status.FU_NOK_RUNNING)
                  || status.isError();
              if (status == Status.FU_NOK_RUNNING)
              {
                // getCurrentProgressBar returns null for any step other than the four with a bar,
                // so only those may arrive here.
                getCurrentProgressBar(current).setValue(percentage);
              }
              else if (status == Status.FU_OK)
              {
                // A successful step fills its bar to 100 whatever percentage was reported.
                getCurrentProgressBar(current).setValue(100);
                setCurrentProgressLabel(current, RES.getImage("Download.Success"));
                // The overall success is shown only when VALIDATE reports OK. Earlier steps only
                // tick their own row.
                if (current == Step.VALIDATE)
                {
                  m_lblResultIcon.setIcon(new ImageIcon(RES.getImage("Download.Success")));
                  updateMessage(RES.getString("Download.Result.Success"));
                  m_txtResultMessage.setText(RES.getString("Download.Result.Success"));
                }
              }
              else if (status.isError())
              {
                // some kind of error...
                getCurrentProgressBar(current).setValue(percentage);
                // On error the bar keeps the reported percentage, showing how far the step got.
                setCurrentProgressLabel(current, RES.getImage("Download.Error"));
                m_lblResultIcon.setIcon(new ImageIcon(RES.getImage("Download.Error")));
                m_txtResultMessage.setText(createErrorMessage(status));
              }
              else
              {
                // Any other status is rejected here; the finally block still revalidates the
                // sheet.
                throw new IllegalStateException();
              }
            }
          }
          finally
          {
            // This runs in finally, so validity and buttons are refreshed even when the handler
            // above throws.
            validateSheet();
          }
        }
      });
    }

    private void validateSheet()
    {
      getSheet().setValidated(DownloadPage.this, validateControls());
      getSheet().updateButtons();
    }

    /**
     * Returns the progress bar matching the given {@link Step}.
     *
     * @param current
     *          The current {@link Step}.
     * @return A progress bar, <code>null</code> if none matches the step.
     */
    private JProgressBar getCurrentProgressBar(Step current)
    {
      if (current == Step.ERASE)
      {
        return m_prgErase;
      }
      else if (current == Step.TRANSFER)
      {
        return m_prgTransfer;
      }
      else if (current == Step.STORE)
      {
        return m_prgStore;
      }
      else if (current == Step.VALIDATE)
      {
        return m_prgValidate;
      }
      return null;
    }

    /**
     * Sets the icon matching the given {@link Step} to the given {@link Image}.<br>
     * Does nothing if none matches.
     */
    private void setCurrentProgressLabel(Step current, Image image)
    {
      // The icon is built even when no step matches, and is then dropped.
      ImageIcon l_icon = new ImageIcon(image);
      if (current == Step.ERASE)
      {
        m_lblErase.setIcon(l_icon);
      }
      else if (current == Step.TRANSFER)
      {
        m_lblTransfer.setIcon(l_icon);
      }
      else if (current == Step.STORE)
      {
        m_lblStore.setIcon(l_icon);
      }
      else if (current == Step.VALIDATE)
      {
        m_lblValidate.setIcon(l_icon);
      }
    }

  }

  /**
   * Returns whether the download may be cancelled now.
   */
  public boolean isCancelEnabled()
  {
    return m_cancelEnabled;
  }

  /**
   * Returns whether the next page may be entered now.
   */
  public boolean isProceedEnabled()
  {
    return m_proceedEnabled;
  }
}
