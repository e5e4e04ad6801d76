/*
 * Holds one Malayalam_PIPModel in the public frame_0, which stays null until it is set.
 */
package com.galledex.model;

public class Malayalam_PIPModelWrap {
    public Malayalam_PIPModel frame_0;

    public Malayalam_PIPModel getFrameModel() {
        return this.frame_0;
    }

    public void setFrameModel(Malayalam_PIPModel obj) {
        this.frame_0 = obj;
    }
}
