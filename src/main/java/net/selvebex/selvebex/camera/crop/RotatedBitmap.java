package net.selvebex.selvebex.camera.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class RotatedBitmap {
    private int rotation;
    private Bitmap bitmap;

    /**
     * Constructs RotatedBitmap
     * @param b bitmap
     * @param r rotation
     */
    public RotatedBitmap(Bitmap b, int r) {
        bitmap = b;
        // Only the constructor reduces modulo 360, and it keeps the sign: -90 stays -90 and 450
        // becomes 90. setRotation stores its value as given.
        rotation = r % 360;
    }

    /**
     * Get rotation
     * @return rotation
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * Sets the rotation
     * @param r rotation
     */
    public void setRotation(int r) {
        rotation = r;
    }

    /**
     * Sets the Bitmap
     * @param b bitmap
     */
    public void setBitmap(Bitmap b) {
        bitmap = b;
    }

    /**
     * Returns bitmap
     * @return bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Calculates the matrix that rotates the bitmap around its center.
     * @return The matrix containing the rotation
     */
    public Matrix getMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            // Moves the bitmap center to the origin so the rotation turns about it. Halves use
            // integer division, so a 101-pixel width shifts by 50.
            matrix.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            matrix.postRotate(rotation);
            // Recenters on the rotated bounding box, whose sides swap on odd quarter turns: a
            // 400x300 bitmap at 90 degrees is centered at (150, 200).
            matrix.postTranslate(getDisplayWidth() / 2, getDisplayHeight() / 2);
        }

        return matrix;
    }

    /**
     * Whether the rotation is an odd multiple of 90 degrees
     * @return is rotated 90 degrees
     */
    public boolean isRotated90() {
        // Negative values count too: -90 / 90 is -1, and -1 % 2 is -1, not 0.
        return rotation / 90 % 2 != 0;
    }

    /**
     * Get the rotated bounding box height
     * @return the displayed size of the rotated bitmap
     */
    public int getDisplayHeight() {
        return bitmap == null ? 0 : isRotated90() ? bitmap.getWidth() : bitmap.getHeight();
    }

    /**
     * Get the displayed width of the rotated image
     * @return the displayed width of the rotated image
     */
    public int getDisplayWidth() {
        return bitmap == null ? 0 : isRotated90() ? bitmap.getHeight() : bitmap.getWidth();
    }

    /**
     * Recycles the bitmap
     */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
