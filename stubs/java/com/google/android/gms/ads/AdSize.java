// Stand-in for the ads SDK's ad size: width, height and a name.
package com.google.android.gms.ads;

public final class AdSize {

    private final int width;
    private final int height;
    private final String name;

    public AdSize(int width, int height, String name) {
        this.width = width;
        this.height = height;
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return name;
    }
}
