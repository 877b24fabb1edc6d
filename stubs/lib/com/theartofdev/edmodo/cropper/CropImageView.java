// Replacement for the Android-Image-Cropper CropImageView: only the guideline modes the app passes.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
