package hk.ralteto.schoolinkdev.ui.cropimageview;

import android.graphics.Matrix;

/** Provides the image transformation matrix. */
public interface ImageMaths {
	/**
	 * Matrix applied to the displayed image.
	 */
	public Matrix getImageMatrix();
}
