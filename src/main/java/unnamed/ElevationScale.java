/*
 * Looks up a factor from speed bands chosen by mode and returns weight × factor / 253105.2. Each
 * band is half-open: inRange includes its low bound and excludes its high bound, so a speed on a
 * boundary falls into the higher band.
 */
package unnamed;

/**
 * Maps a mode and speed to a table factor and scales a weight by it. Modes other than 0, 1 and 2,
 * or a NaN speed, match no branch and give 0.
 */
public final class ElevationScale {

    public static float calories(int mode, float weight, float speed) {
        // Stays 0 when no branch matches, which makes the result 0.
        short factor = 0;
        if(mode == 0) {
            // Bands are tested in order, and the first one that matches sets factor; any speed
            // below 3.2, negative values included, takes 176.
            if(speed < 3.2D) {
                factor = 176;
            } else if(inRange(speed, 3.2D, 4.8D)) {
                factor = 246;
            } else if(inRange(speed, 4.8D, 5.6D)) {
                factor = 422;
            } else if(inRange(speed, 5.6D, 6.4D)) {
                factor = 281;
            } else if(speed >= 6.4D) {
                factor = 352;
            }
        } else if(mode == 1) {
            // For mode 1, any speed below 8.1 takes 563, and anything from 16.1 up takes 1126.
            if(speed < 8.1D) {
                factor = 563;
            } else if(inRange(speed, 8.1D, 8.4D)) {
                factor = 633;
            } else if(inRange(speed, 8.4D, 9.7D)) {
                factor = 704;
            } else if(inRange(speed, 9.7D, 10.8D)) {
                factor = 774;
            } else if(inRange(speed, 10.8D, 11.3D)) {
                factor = 809;
            } else if(inRange(speed, 11.3D, 12.1D)) {
                factor = 880;
            } else if(inRange(speed, 12.1D, 12.9D)) {
                factor = 950;
            } else if(inRange(speed, 12.9D, 13.8D)) {
                factor = 985;
            } else if(inRange(speed, 13.8D, 14.5D)) {
                factor = 1056;
            } else if(inRange(speed, 14.5D, 16.1D)) {
                factor = 1091;
            } else if(speed >= 16.1D) {
                factor = 1126;
            }
        } else if(mode == 2) {
            // For mode 2 the bands start at 16.1, so every speed below that takes 281.
            if(speed < 16.1D) {
                factor = 281;
            } else if(inRange(speed, 16.1D, 19.1D)) {
                factor = 422;
            } else if(inRange(speed, 19.1D, 22.3D)) {
                factor = 563;
            } else if(inRange(speed, 22.3D, 25.5D)) {
                factor = 704;
            } else if(inRange(speed, 25.5D, 30.5D)) {
                factor = 844;
            } else if(inRange(speed, 30.5D, 32.2D)) {
                factor = 895;
            } else if(speed >= 32.2D) {
                factor = 1126;
            }
        }

        // Example: mode 0, speed 4.0 and weight 1000 give 1000 × 246 / 253105.2 ≈ 0.972.
        return (float)(weight * factor / 253105.2D);
    }

    /**
     * True when low ≤ value < high. The float is widened to double before comparing. Example: 3.2f
     * widens to about 3.2000000477, so it is not below 3.2 and falls in the 3.2 to 4.8 band.
     */
    private static boolean inRange(float value, double low, double high) {
        boolean result = false;
        if(value >= low && value < high) {
            result = true;
        }

        return result;
    }
}
