package app.garden.ui;

import android.content.Intent;

/**
 * Response to changes in the list of garden items.
 */
public interface ItemChangeListener {
	/**
	 * Notifies the presenter that an item was deleted.
	 */
	void onItemDeleted();

	/**
	 * Notifies the presenter that an item was edited.
	 * @param data The result data
	 */
	void onItemEdited(Intent data);

	/**
	 * Notifies the presenter that an item was added.
	 * @param data The result data
	 */
	void onItemAdded(Intent data);

}
