package app.imaging;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import app.image.target.ImageAware;

/**
 * Sizing helpers for decoding bitmaps so that no decoded side exceeds the device's maximum GL
 * texture size.
 */
public abstract class BitmapSizing {

    private static ImageSize maxSize;
 
	static {
		// The GL texture limit is read once, when the class loads, and then shared by every
		// caller.
		int[] maxGLTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxGLTextureSize, 0);
		// A query result of 0 or anything below 2048 is raised to 2048, so the limit is never
		// smaller than that.
		int maxBitmapSize = Math.max(maxGLTextureSize[0], 2048);
        maxSize = new ImageSize(maxBitmapSize, maxBitmapSize);
	}

    /**
     * A view side that is 0 or negative falls back to the default; otherwise it is capped by the
     * default. For example, a 0x600 view with a 1080x1920 default gives 1080x600.
     */
    public static ImageSize resolveTargetSize(ImageAware imageAware, ImageSize defaultSize) {

        int width = imageAware.getWidth();
        if (width <= 0) width = defaultSize.getWidth();
        else width = Math.min(width, defaultSize.getWidth());

        int height = imageAware.getHeight();
        if (height <= 0) height = defaultSize.getHeight();
        else height = Math.min(height, defaultSize.getHeight());

        return new ImageSize(width, height);
    }

	/**
	 * Computes the sample size to decode the given source size into the target size.
	 *
	 * @param sourceSize ImageSize of the source bitmap
	 * @param targetSize ImageSize of the target bitmap
	 * @param scaleType ScaleType parameter
	 * @return The sample size.
	 */
    public static int calculateSampleSize(ImageSize sourceSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
		int sourceWidth = sourceSize.getWidth();
		int sourceHeight = sourceSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		int scale = 1;
		switch (scaleType) {
			case FIT_INSIDE:
				if (powerOf2Scale) {
					// Doubles the scale while either half side is still above the target. For
					// example, 4000x3000 into 1000x1000 stops at 2, because the halves 1000 and
					// 750 no longer exceed 1000.
					final int halfWidth = sourceWidth / 2;
					final int halfHeight = sourceHeight / 2;
					while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					// This is integer division, so a target side of 0 throws ArithmeticException.
					scale = Math.max(sourceWidth / targetWidth, sourceHeight / targetHeight);
				}
				break;

			case CROP:
				if (powerOf2Scale) {
					final int halfWidth = sourceWidth / 2;
					final int halfHeight = sourceHeight / 2;
					// For CROP, doubling stops as soon as either side would drop to the target, so
					// the shorter side still covers it.
					while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
						scale *= 2;
					}
				} else {
					scale = Math.min(sourceWidth / targetWidth, sourceHeight / targetHeight);
				}
				break;

			default:
				break;
		}

		// The integer ratios are 0 when the source is smaller than the target.
		if (scale < 1) scale = 1;

		// The chosen scale may then be raised further so the result fits within maxSize.
		return adjustSampleSize(sourceWidth, sourceHeight, scale, powerOf2Scale);
	}

	/**
	 * Computes the scale ratio to scale the bitmap to the target size.
	 *
	 * @param sourceSize ImageSize of the source bitmap
	 * @param targetSize ImageSize of the target bitmap
	 * @param scaleType ScaleType parameter
	 * @return The given scale size, the ratio between the source and target bitmap.
	 */
    public static float calculateScale(ImageSize sourceSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
		int sourceWidth = sourceSize.getWidth();
		int sourceHeight = sourceSize.getHeight();
		int targetWidth = targetSize.getWidth();
		int targetHeight = targetSize.getHeight();

		float widthRatio = (float) sourceWidth / targetWidth;
		float heightRatio = (float) sourceHeight / targetHeight;

		int dstWidth;
		int dstHeight;

		// FIT_INSIDE fits the side with the larger ratio and CROP the side with the smaller one.
		// For example, 4000x3000 into 1000x1000 with FIT_INSIDE gives 1000x750 and a scale of
		// 0.25.
		if ((scaleType == ViewScaleType.FIT_INSIDE && widthRatio >= heightRatio) || (scaleType == ViewScaleType.CROP && widthRatio < heightRatio)) {
			dstWidth = targetWidth;
			dstHeight = (int) ((float) sourceHeight / widthRatio);
		} else {
			dstWidth = (int) ((float) sourceWidth / heightRatio);
			dstHeight = targetHeight;
		}

		float scale = 1;
		// Without power-of-2 scaling, only shrinking counts. With it, any change counts as long as
		// both sides differ.
		if ((!powerOf2Scale && dstWidth < sourceWidth && dstHeight < sourceHeight)
				|| (powerOf2Scale && dstWidth != sourceWidth && dstHeight != sourceHeight)) {
			scale = (float) dstWidth / sourceWidth;
		}

		return scale;
	}


	/**
	 * Calculates the sample size the given bitmap needs to fit within the maximum bitmap size
	 *
	 * @param sourceSize ImageSize of the source bitmap
	 * @return sampleSize Sample size covering the maximum bitmap size in each dimension
	 */
    public static int calculateMaxSampleSize(ImageSize sourceSize) {
		// Rounds up so the sampled side fits. For example, a width of 5000 against a 2048 limit
		// gives ceil(2.44) = 3.
		int widthSampleSize = (int) Math.ceil((float) sourceSize.getWidth() / maxSize.getWidth());
		int heightSampleSize = (int) Math.ceil((float) sourceSize.getHeight() / maxSize.getHeight());
		return Math.max(widthSampleSize, heightSampleSize);
	}

	private static int adjustSampleSize(int sourceWidth, int sourceHeight, int sampleSize, boolean powerOf2Scale) {
		int maxWidth = maxSize.getWidth();
		int maxHeight = maxSize.getHeight();

		// Grows the sample size until both sides fit: doubling when power-of-2 scaling is on,
		// stepping by 1 otherwise.
		while (sourceWidth / sampleSize > maxWidth || sourceHeight / sampleSize > maxHeight) {
			if (powerOf2Scale) {
				sampleSize *= 2;
			} else {
				sampleSize++;
			}
		}

		return sampleSize;
	}
}
