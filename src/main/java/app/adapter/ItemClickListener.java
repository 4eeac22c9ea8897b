/*
 * Receives a tapped row's view, its list position and its item id.
 */
package app.adapter;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View v, int pos, long id);
}
