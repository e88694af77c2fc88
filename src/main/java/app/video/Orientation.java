/*
 * Enum mapping three orientation constants to fixed integer codes, read through getValue.
 */
package app.video;

public enum Orientation {
    PORTRAIT(1), LANDSCAPE(0), NONE(-1);

    private final int value;

    Orientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
