package de.galrivio.sopas.etlogic.tasks.common;

import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogBox;
import de.galrivio.sopas.idefix.ui.api.dialogbox.DFXDialogOption;

/**
 * Maps dialog boxes from the UI API onto MessageBoxContent, one builder per type; size is not
 * carried over.
 */
public final class MessageBoxConverter {

  /**
   * Converter between {@link DFXDialogBox} and {@link MessageBoxContent}
   * 
   * @param messageBox MessageBox to convert.
   * @return Converted MessageBox
   */
  public static MessageBoxContent convert(DFXDialogBox messageBox) {
    // A null messageBox or type throws NullPointerException from the switch. Any type not listed
    // below yields null.
    switch (messageBox.getType()) {
      case INFO:
        return convertInfo(messageBox);
      case ERROR:
        return convertError(messageBox);
      case WARNING:
        return convertWarning(messageBox);
      case QUESTION:
        return convertQuestion(messageBox);
      default:
        break;
    }
    return null;
  }

  /**
   * Warning
   * 
   * @param messageBox MessageBox to convert.
   * @return Converted MessageBox
   */
  private static MessageBoxContent convertWarning(DFXDialogBox messageBox) {
    MessageBoxContent.WarningBuilder l_builder = MessageBoxContent.WarningBuilder.create();
    l_builder.dialogTitle(messageBox.getDialogTitle());
    l_builder.title(messageBox.getTitle());
    l_builder.message(messageBox.getMessage());
    l_builder.detailsTxt(messageBox.getDetailsText());
    return l_builder.build();
  }

  /**
   * Question
   * 
   * @param messageBox MessageBox to convert.
   * @return Converted MessageBox
   */
  private static MessageBoxContent convertQuestion(DFXDialogBox messageBox) {
    MessageBoxContent.QuestionBuilder l_builder = MessageBoxContent.QuestionBuilder.create();
    l_builder.dialogTitle(messageBox.getDialogTitle());
    l_builder.title(messageBox.getTitle());
    l_builder.message(messageBox.getMessage());
    // A null default option throws NullPointerException in the switch of the private convert.
    l_builder.defaultOption(convert(messageBox.getDefaultOption()));
    // With a silent ID but no option, the silent option stays null. With no silent ID, nothing
    // silent is set at all.
    if (messageBox.getSilentID() != null && messageBox.getSilentOption() == null) {
      l_builder.silent(messageBox.getSilentID());
    } else if (messageBox.getSilentID() != null && messageBox.getSilentOption() != null) {
      l_builder.silent(messageBox.getSilentID(), convert(messageBox.getSilentOption()));
    }
    if (messageBox.isHideCancel()) {
      l_builder.hideCancel();
    }
    // Always copied, so the builder's -1 default is replaced by whatever the dialog box reports.
    l_builder.timeout(messageBox.getTimeout());
    return l_builder.build();
  }

  /**
   * Info
   * 
   * @param messageBox MessageBox to convert.
   * @return Converted MessageBox
   */
  private static MessageBoxContent convertInfo(DFXDialogBox messageBox) {
    MessageBoxContent.InfoBuilder l_builder = MessageBoxContent.InfoBuilder.create();
    l_builder.dialogTitle(messageBox.getDialogTitle());
    l_builder.title(messageBox.getTitle());
    l_builder.message(messageBox.getMessage());
    // Called even when the ID is null; the built content then has a null silent ID but still an OK
    // silent option.
    l_builder.silent(messageBox.getSilentID());
    return l_builder.build();
  }

  /**
   * Error
   * 
   * @param messageBox MessageBox to convert.
   * @return Converted MessageBox
   */
  private static MessageBoxContent convertError(DFXDialogBox messageBox) {
    MessageBoxContent.ErrorBuilder l_builder = MessageBoxContent.ErrorBuilder.create();
    l_builder.dialogTitle(messageBox.getDialogTitle());
    l_builder.title(messageBox.getTitle());
    l_builder.message(messageBox.getMessage());
    l_builder.detailsTxt(messageBox.getDetailsText());
    l_builder.details(messageBox.getThrowable());
    return l_builder.build();
  }

  /**
   * Converts from {@link DFXDialogOption} to {@link MessageOption}
   * 
   * @param messageOption MessageOption to convert
   * @return MessageOption
   */
  private static MessageOption convert(DFXDialogOption messageOption) {
    // @formatter:off
    switch (messageOption) {
      // Constants not listed fall through to the null return after the switch; a null argument
      // throws NullPointerException.
      case OK:       return MessageOption.OK;
      case YES:      return MessageOption.YES;
      case NO:       return MessageOption.NO;
      case CANCEL:   return MessageOption.CANCEL;
    }
    // @formatter:on
    return null;
  }

  /**
   * Converts from {@link MessageOption} to {@link DFXDialogOption}
   * 
   * @param messageOption MessageOption to convert
   * @return DFXDialogOption
   */
  public static DFXDialogOption convert(MessageOption messageOption) {
    // @formatter:off
    switch (messageOption) {
    // Same mapping in reverse, so converting an option both ways gives back the same constant.
    case OK:       return DFXDialogOption.OK;
    case YES:      return DFXDialogOption.YES;
    case NO:       return DFXDialogOption.NO;
    case CANCEL:   return DFXDialogOption.CANCEL;
  }
    // @formatter:on
    return null;
  }

}
