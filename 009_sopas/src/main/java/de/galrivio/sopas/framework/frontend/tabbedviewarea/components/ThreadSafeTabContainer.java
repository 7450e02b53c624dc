/*
 * A JTabbedPane that routes each mutating method it overrides to the Swing event dispatch thread.
 * Each override wraps the superclass call in a Runnable, or in an INewRunnable when a return value
 * is needed. It passes the wrapper to call, which runs it directly on the dispatch thread and
 * otherwise blocks in SwingUtilities.invokeAndWait until it has run. A result travels back through
 * NewRunnableCaller, which stores it on the dispatch thread for the caller to read after call
 * returns. Getters and methods not overridden here still run on whatever thread calls them.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.components;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.SingleSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TabbedPaneUI;

public class ThreadSafeTabContainer extends JTabbedPane {

	private static final long serialVersionUID = 1L;

	
	/**
	 * The JTabbedPane constructors call updateUI, which reaches the setUI override below. So even
	 * construction off the dispatch thread goes through call.
	 */
	public ThreadSafeTabContainer() {
		super();
	}

	public ThreadSafeTabContainer(int tabPlacement) {
		super(tabPlacement);
	}

	public ThreadSafeTabContainer(int tabPlacement, int tabLayoutPolicy) {
		super(tabPlacement, tabLayoutPolicy);
	}

	/**
	 * Runs inline on the dispatch thread, because invokeAndWait cannot be called from that thread.
	 * Interruption, or an exception thrown by r, is only printed to standard error and not
	 * rethrown. The caller then returns normally, even though the change may not have happened.
	 */
	private static void call(final Runnable r) {
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(r);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			r.run();
		}
	}

	/**
	 * Counterpart to Runnable whose run returns a value, used by the add overrides that return the
	 * added component.
	 */
	private interface INewRunnable {

		Object run();
	}

	private static class NewRunnableCaller implements Runnable {

		private final INewRunnable m_runnable;
		/**
		 * Written by run on the dispatch thread and read by the caller once call has returned. It
		 * stays null if run threw or was never reached.
		 */
		private Object m_result;
		
		NewRunnableCaller(final INewRunnable r) {
			m_runnable = r;
		}
		
		/**
		 * @see java.lang.Runnable#run()
		 */
		public void run() {
			m_result = m_runnable.run();
		}
		
		public Object getResult() {
			return m_result;
		}
	}

	/**
	 * Example: add(component) from a worker thread builds a NewRunnableCaller and blocks in call
	 * until the dispatch thread has run super.add. It then returns the stored component, or null
	 * if that call failed.
	 */
	private Object call(final INewRunnable r) {
		final NewRunnableCaller l_caller = new NewRunnableCaller(r);
		
		call(l_caller);
		
		return l_caller.getResult();
	}

	@Override
	public Component add(final Component component, final int index) {
		return (Component) call(new INewRunnable() {
			public Object run() {
				// The qualified super reaches JTabbedPane's method. A plain super inside the
				// anonymous class would refer to Object, and calling add without a qualifier would
				// re-enter this override.
				return ThreadSafeTabContainer.super.add(component, index);
			}
		});
	}

	@Override
	public void add(final Component component, final Object constraints,
				final int index) {
		// Methods that return nothing use a plain Runnable, so no result holder is created.
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.add(component, constraints, index);
			}
		});
	}

	@Override
	public void add(final Component component, final Object constraints) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.add(component, constraints);
			}
		});
	}

	@Override
	public Component add(final Component component) {
		return (Component) call(new INewRunnable() {
			public Object run() {
				return ThreadSafeTabContainer.super.add(component);
			}
		});
	}

	@Override
	public Component add(final String title, final Component component) {
		return (Component) call(new INewRunnable() {
			public Object run() {
				return ThreadSafeTabContainer.super.add(title, component);
			}
		});
	}

	@Override
	public void addTab(final String title, final Component component) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.addTab(title, component);
			}
		});
	}

	@Override
	public void addTab(final String title, final Icon icon,
				final Component component, final String tip) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.addTab(title, icon, component, tip);
			}
		});
	}

	@Override
	public void addTab(final String title, final Icon icon,
				final Component component) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.addTab(title, icon, component);
			}
		});
	}

	@Override
	public void insertTab(final String title, final Icon icon,
				final Component component, final String tip, final int index) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.insertTab(title, icon, component, tip, index);
			}
		});
	}

	@Override
	public void remove(final Component component) {
		// From a thread other than the dispatch thread, the tab is gone once this returns, unless
		// the wait was interrupted or super.remove threw.
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.remove(component);
			}
		});
	}

	@Override
	public void remove(final int index) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.remove(index);
			}
		});
	}

	@Override
	public void removeAll() {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.removeAll();
			}
		});
	}

	@Override
	public void removeTabAt(final int index) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.removeTabAt(index);
			}
		});
	}

	@Override
	public void setBackgroundAt(final int index, final Color background) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setBackgroundAt(index, background);
			}
		});
	}

	@Override
	public void setComponentAt(final int index, final Component component) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setComponentAt(index, component);
			}
		});
	}

	@Override
	public void setDisabledIconAt(final int index, final Icon disabledIcon) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setDisabledIconAt(index, disabledIcon);
			}
		});
	}

	@Override
	public void setDisplayedMnemonicIndexAt(final int tabIndex, final int mnemonicIndex) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setDisplayedMnemonicIndexAt(tabIndex, mnemonicIndex);
			}
		});
	}

	@Override
	public void setEnabledAt(final int index, final boolean enabled) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setEnabledAt(index, enabled);
			}
		});
	}

	@Override
	public void setForegroundAt(final int index, final Color foreground) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setForegroundAt(index, foreground);
			}
		});
	}

	@Override
	public void setIconAt(final int index, final Icon icon) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setIconAt(index, icon);
			}
		});
	}

	@Override
	public void setMnemonicAt(final int tabIndex, final int mnemonic) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setMnemonicAt(tabIndex, mnemonic);
			}
		});
	}

	@Override
	public void setModel(final SingleSelectionModel model) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setModel(model);
			}
		});
	}

	@Override
	public void setSelectedComponent(final Component c) {
		// Selection changes, and any listeners they notify, run on the dispatch thread whichever
		// thread calls this.
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setSelectedComponent(c);
			}
		});
	}

	@Override
	public void setSelectedIndex(final int index) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setSelectedIndex(index);
			}
		});
	}

	@Override
	public void setTabLayoutPolicy(final int tabLayoutPolicy) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setTabLayoutPolicy(tabLayoutPolicy);
			}
		});
	}

	@Override
	public void setTabPlacement(final int tabPlacement) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setTabPlacement(tabPlacement);
			}
		});
	}

	@Override
	public void setTitleAt(final int index, final String title) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setTitleAt(index, title);
			}
		});
	}

	@Override
	public void setToolTipTextAt(final int index, final String toolTipText) {
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setToolTipTextAt(index, toolTipText);
			}
		});
	}

	@Override
	public void setUI(final TabbedPaneUI ui) {
		// Also reached from the superclass constructor through updateUI, before this subclass has
		// finished constructing. call is static and uses no instance fields, so that early call
		// works.
		call(new Runnable() {
			public void run() {
				ThreadSafeTabContainer.super.setUI(ui);
			}
		});
	}
}
