/*
 * Pairs a frame path string with a boxed availability flag that may be null.
 */
package com.galledex.model;

public class Malayalam_FrameModel {
    public String FramePath;
    public Boolean IsAvailable;
    public Malayalam_FrameModel(String FramePath, Boolean IsAvailable) {
        this.FramePath=FramePath;
        this.IsAvailable=IsAvailable;
    }
}
