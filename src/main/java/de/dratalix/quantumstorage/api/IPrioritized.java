package de.dratalix.quantumstorage.api;

/**
 * Maschinen mit einer Prioritaet im Netzwerk: fuenf Stufen von
 * MIN (-2, ganz zuletzt) bis MAX (2, zuerst).
 */
public interface IPrioritized {

    int MIN = -2;
    int MAX = 2;

    int getPriority();

    void setPriority(int priority);

    /** Eine Stufe hoeher; nach MAX geht es wieder bei MIN los. */
    default void cyclePriority() {
        // 2 wraps to -2 and any other value goes up by one, so -1 becomes 0.
        setPriority(getPriority() >= MAX ? MIN : getPriority() + 1);
    }

    static int clamp(int p) { return Math.max(MIN, Math.min(MAX, p)); }

    static String label(int p) {
        // Values outside the range are named after the nearest end, so 7 reads "zuerst".
        return switch (clamp(p)) {
            case 2 -> "zuerst";
            case 1 -> "frueh";
            case -1 -> "spaet";
            case -2 -> "ganz zuletzt";
            default -> "normal";
        };
    }
}
