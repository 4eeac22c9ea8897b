package app.garden2;

import android.annotation.SuppressLint;

/**
 * Utility class for generating standardized plant quantity descriptions.
 */
public class QuantityFormatter {

    /**
     * Formats planting quantity information into a standardized string.
     *
     * @param quantity The number of plants
     * @param plantName The common name of the plant
     * @param variety The plant variety (may be null or empty)
     * @param plantMode 2 for seedlings, anything else for seed
     * @return Formatted quantity string like "3 x Roma Tomato seedlings"
     */
    @SuppressLint("DefaultLocale")
    public static String formatQuantity(int quantity, String plantName, String variety, int plantMode) {
        String name = plantName;
        String seedOrSeedlings;

        // Prefix the variety if available
        if (!StringUtil.isNullOrEmpty(variety)) {
            // The variety goes before the name, so "Roma" and "Tomato" give "Roma Tomato".
            name = variety + " " + name;
        }

        if (plantMode == 2) {
            seedOrSeedlings = "seedlings";
        } else {
            seedOrSeedlings = "seed";
        }

        // For example, (3, "Tomato", "Roma", 2) gives "3 x Roma Tomato seedlings", and mode 1
        // gives "3 x Roma Tomato seed".
        return String.format("%d x %s %s", quantity, name, seedOrSeedlings);
    }
}
