/*
 * Checks that removeAllPages also drops the validation state of the pages it removes. A sheet
 * whose removed page was marked invalid must enable proceeding once it holds only a new page.
 */
package de.galrivio.sopas.dialogs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A property sheet that was emptied starts afresh for the pages added after. */
public class DefaultPropertySheetTest {

	/**
	 * A page with empty hooks; the test uses it only as an object to add to the sheet and
	 * validate.
	 */
	private static final class Page extends AbstractPropertyPage {
		@Override
		protected void createControls() {
		}

		@Override
		protected void createLayout() {
		}

		@Override
		protected void load() {
		}

		@Override
		protected void store() {
		}

		@Override
		public String getHelpItemId() {
			return null;
		}
	}

	@Test
	public void removeAllPagesForgetsAnInvalidPage() {
		DefaultPropertySheet sheet = new DefaultPropertySheet(IPropertySheet.MODE_SINGLE, null);
		Page old = new Page();
		sheet.addPage(old);
		sheet.setValidated(old, false);
		sheet.removeAllPages();
		sheet.addPage(new Page());
		assertTrue(sheet.isProceedEnabled());
	}
}
