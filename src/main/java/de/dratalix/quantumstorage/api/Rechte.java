/*
 * Stores a network member's rights as an int bit mask with one bit per right, tests and toggles
 * those bits, and turns single rights or whole masks into German labels for display.
 */
package de.dratalix.quantumstorage.api;

/**
 * Die Rechte eines Netzwerk-Mitglieds als Bitfeld — jedes Bit ein Recht.
 */
public final class Rechte {
    private Rechte() {}

    public static final int EINLAGERN  = 1;
    public static final int ENTNEHMEN  = 2;
    public static final int BESTELLEN  = 4;
    public static final int EINSTELLEN = 8;
    public static final int ALLES      = 15;

    /** Standard fuer Gaeste: alles ausser Einstellen. */
    public static final int GAST_STANDARD = EINLAGERN | ENTNEHMEN | BESTELLEN;

    /**
     * Nonzero AND means at least one bit of recht is set, so a combined recht such as
     * GAST_STANDARD passes if any one of its rights is held.
     */
    public static boolean hat(int maske, int recht) { return (maske & recht) != 0; }

    /**
     * XOR toggles the bit, for example schalten(ALLES, EINSTELLEN) gives 7.
     */
    public static int schalten(int maske, int recht) { return maske ^ recht; }

    public static String name(int recht) {
        return switch (recht) {
            case EINLAGERN -> "Einlagern";
            case ENTNEHMEN -> "Entnehmen";
            case BESTELLEN -> "Bestellen";
            case EINSTELLEN -> "Einstellen";
            default -> "?";
        };
    }

    /** Menschenlesbare Aufzaehlung: "Einlagern, Entnehmen". */
    public static String liste(int maske) {
        StringBuilder sb = new StringBuilder();
        // This fixed order sets the order of names in the result, and a mask with none of these
        // bits gives "nichts".
        for (int r : new int[]{EINLAGERN, ENTNEHMEN, BESTELLEN, EINSTELLEN}) {
            if (hat(maske, r)) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(name(r));
            }
        }
        return sb.length() == 0 ? "nichts" : sb.toString();
    }
}
