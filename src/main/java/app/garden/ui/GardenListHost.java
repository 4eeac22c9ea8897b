/*
 * Lets a list fragment report its empty image, detail class and extra state, and open items.
 */
package app.garden.ui;

import android.os.Bundle;

public interface GardenListHost {
	int getEmptyImageResId();
	Class<?> getDetailActivityClass();
	Bundle getExtraState();

	void openItemDetail(long id);
}
