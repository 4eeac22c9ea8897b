/*
 * Garden variant of the plant details fragment, adding nothing to its parent.
 */
package app.garden.ui;

import com.welnonex.gardenate.activity.PlantDetailsFragment;

public class GardenPlantDetailsFragment extends PlantDetailsFragment {
	public GardenPlantDetailsFragment() {
		super();
	}
}
