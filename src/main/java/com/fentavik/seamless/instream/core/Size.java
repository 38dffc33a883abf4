package com.fentavik.seamless.instream.core;

/**
 * An ad size in dp; 0x0 when not given.
 */
public class Size {

    private int width = 0;
    private int height = 0;

    /**
     * Reads "WxH" (e.g. "320x50"); any other text gives 0x0.
     */
    public static Size fromString(String value) {
        Size size = new Size();
        // value must not be null. Uppercase "320X50" does not split, so it gives 0x0.
        String[] parts = value.split("x");
        // "320x50x2" splits into three parts, so it gives 0x0. " 320 x 50 " works because of
        // trim().
        if (parts.length == 2) {
            try {
                size.width = Integer.parseInt(parts[0].trim());
                size.height = Integer.parseInt(parts[1].trim());
            } catch (NumberFormatException e) {
                // Both values are reset, so "320xab" gives 0x0 and never 320x0.
                size.width = 0;
                size.height = 0;
            }
        }
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
