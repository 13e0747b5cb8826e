package com.s10.cropper.cropwindow.edge;

/**
 * The four edges of the crop window, each holding its coordinate in the view.
 */
public enum Edge {
    LEFT, TOP, RIGHT, BOTTOM;

    /**
     * Enum constants exist once, so this is process-wide state.
     */
    private float coordinate;

    public void setCoordinate(float coordinate) {
        this.coordinate = coordinate;
    }

    public float getCoordinate() {
        return coordinate;
    }

    public static float getWidth() {
        return RIGHT.coordinate - LEFT.coordinate;
    }

    public static float getHeight() {
        return BOTTOM.coordinate - TOP.coordinate;
    }
}
