package de.galrivio.sopas.idefix.binding.api.validation;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * <p>
 * Base class for validations. The validation is an observable value that holds a {@link IDFXValidationResult result} if
 * the associated data are valid or not. The dependencies for this validation may be registered using
 * {@link #getDependencies()}.
 * </p>
 * <p>
 * The state of the validation is computed by calling {@link #get()} or {@link #isValidationOk()}.
 * </p>
 * <p>
 * The result of the validation is calculated within {@link #doValidate()}. To create a result call methods like
 * {@link #createOkResult()}, {@link #createWarningResult()} or {@link #createErrorResult()}.
 * </p>
 */
public abstract class DFXValidator extends ObjectBinding<IDFXValidationResult> {
  /**
   * Every observable in this list is bound to the validator by DependencyListener, and unbound
   * when removed.
   */
  private final ObservableList<Observable> m_dependencies = FXCollections.<Observable> observableArrayList();
  private final BooleanBinding m_okBinding;

  /**
   * Creates a new validator. The set {@code dependencies} defines all observables that cause the validation to run.
   * Other dependencies may be registered using {@link #getDependencies()}.
   * 
   * @param dependencies Dependencies that cause the validation to run.
   */
  public DFXValidator(Observable... dependencies) {
    // The listener is attached before the initial addAll so constructor dependencies are bound
    // through the same path as later ones; reversing the order would leave them unobserved.
    m_dependencies.addListener(new DependencyListener());
    // A null varargs array is allowed and yields no dependencies.
    if (dependencies != null) {
      m_dependencies.addAll(dependencies);
    }
    // The ok binding depends on this validator, so it is invalidated with every result, and get()
    // runs doValidate() when the result is stale. A null result and WARNING both count as not ok.
    m_okBinding = Bindings.createBooleanBinding(() -> {
      // No result calculated yet
      if (this.get() == null) {
        return false;
      }
      if (this.get().getState() == DFXValidationState.OK) {
        return true;
      }
      return false;
    }, this);
  }

  /**
   * The list of all {@link Observable observables} that cause the validation to run. Here are dependencies appended or
   * removed.
   * <p>
   * An observable must be added to the list to recognize it in the validation process. The {@code equals} method is used
   * to find it again.
   * </p>
   * 
   * @return The list of all dependencies the validator observes. If a dependency changes, this validation runs
   *         {@link #doValidate()}.
   */
  public final ObservableList<Observable> getDependencies() {
    return m_dependencies;
  }

  /**
   * Final so subclasses validate only in doValidate(); the binding calls this lazily when the
   * value is read after an invalidation.
   */
  @Override
  protected final IDFXValidationResult computeValue() {
    return doValidate();
  }

  /**
   * @return Returns a observable boolean value, which changes if the {@link #isValidationOk() validation result}
   *         changes.
   */
  public final ObservableBooleanValue validationOkProperty() {
    return m_okBinding;
  }

  /**
   * @return Returns {@code true}, if the {@link IDFXValidationResult result} of the validation is
   *         {@link DFXValidationState#OK}.
   */
  public final boolean isValidationOk() {
    return m_okBinding.get();
  }

  /**
   * Does the actual validation of a single or multiple fields. This methods must be implemented by sub types.
   * <p>
   * Finally a validation result must be returned to provide the actual state of the validation.
   * </p>
   * 
   * @return The result this validation.
   */
  protected abstract IDFXValidationResult doValidate();

  /**
   * Title, message and exception stay null.
   */
  protected final IDFXValidationResult createOkResult() {
    return new DFXValidationResult(this, DFXValidationState.OK);
  }

  protected final IDFXValidationResult createWarningResult() {
    return createWarningResult(null, null, null);
  }

  /**
   * Any of the three may be null; the no-argument overload passes null for all.
   */
  protected final IDFXValidationResult createWarningResult(String title, String message, Exception exception) {
    DFXValidationResult l_validationResult = new DFXValidationResult(this, DFXValidationState.WARNING);
    l_validationResult.setTitle(title);
    l_validationResult.setMessage(message);
    l_validationResult.setException(exception);
    return l_validationResult;
  }

  protected final IDFXValidationResult createErrorResult() {
    return createErrorResult(null, null, null);
  }

  protected final IDFXValidationResult createErrorResult(String title, String message, Exception exception) {
    DFXValidationResult l_validationResult = new DFXValidationResult(this, DFXValidationState.ERROR);
    l_validationResult.setTitle(title);
    l_validationResult.setMessage(message);
    l_validationResult.setException(exception);
    return l_validationResult;
  }

  /**
   * Implementation detail that handles observables added to and removed from the validators' dependencies list.
   */
  private class DependencyListener implements ListChangeListener<Observable> {
    @Override
    public final void onChanged(ListChangeListener.Change<? extends Observable> change) {
      // A change may hold several steps, and each must be advanced with next() before its items
      // are read. A replacement reports both added and removed items, so both branches can run for
      // one step.
      while (change.next()) {
        if (change.wasAdded()) {
          for (Observable l_item : change.getAddedSubList()) {
            added(l_item);
          }
        }
        if (change.wasRemoved()) {
          for (Observable l_item : change.getRemoved()) {
            removed(l_item);
          }
        }
      }
    }

    private void added(Observable item) {
      // The protected bind method of the binding is reached through the enclosing validator.
      DFXValidator.super.bind(item);
    }

    private void removed(Observable item) {
      DFXValidator.super.unbind(item);
    }
  }

  /**
   * Detailed implementation of the validation result.
   */
  private static final class DFXValidationResult implements IDFXValidationResult {
    /**
     * State and validator are fixed; the text fields are set only by the create methods before the
     * result is returned.
     */
    private final DFXValidator m_validator;
    private final DFXValidationState m_state;
    private String m_title;
    private String m_message;
    private Exception m_exception;

    DFXValidationResult(DFXValidator validator, DFXValidationState state) {
      m_validator = validator;
      m_state = state;
    }

    @Override
    public DFXValidator getValidator() {
      return m_validator;
    }

    @Override
    public DFXValidationState getState() {
      return m_state;
    }

    @Override
    public String getTitle() {
      return m_title;
    }

    void setTitle(String title) {
      m_title = title;
    }

    @Override
    public String getMessage() {
      return m_message;
    }

    void setMessage(String message) {
      m_message = message;
    }

    @Override
    public Exception getException() {
      return m_exception;
    }

    void setException(Exception exception) {
      m_exception = exception;
    }
  }
}
