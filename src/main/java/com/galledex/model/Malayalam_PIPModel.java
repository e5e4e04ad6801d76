/*
 * Stores four mask integers; the constructor takes them as x, y, x1, y1, an order that differs
 * from the field declarations.
 */
package com.galledex.model;

public class Malayalam_PIPModel {
    public int mask_x;
    public int mask_x1;
    public int mask_y;
    public int mask_y1;

    public Malayalam_PIPModel(int mask_x, int mask_y, int mask_x1, int mask_y1) {
        this.mask_x = mask_x;
        this.mask_y = mask_y;
        this.mask_x1 = mask_x1;
        this.mask_y1 = mask_y1;
    }
}
