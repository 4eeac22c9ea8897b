package app.garden.ui;

/**
 * Implemented by the list's host; the base fragment calls onItemSelected on clicks, and on resume
 * when isSelectionRestorable returns true.
 */
public interface GardenListContract {

	/**
	 * Frame has selected an item.
	 *
	 * @param host The fragment that contains the list
	 * @param id The id of the selected item
	 */
	void onItemSelected(GardenListHost host, long id);

	/**
	 * Frame is opening the details of an item
	 *
	 * @param host The fragment that contains the list
	 * @param id The id of the item opening
	 */
	void onItemOpened(GardenListHost host, long id);

	/**
	 * Indicates if the selection should be restored on resume.
	 *
	 * @return flag indicating if the logic should restore selection.
	 */
	boolean isSelectionRestorable();
}
