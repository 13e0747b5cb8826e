/*
 * Provides an image cropping widget: an ImageView showing the source bitmap with a CropOverlayView
 * drawn over it. onMeasure sizes the view so the bitmap fits the parent's spec while keeping its
 * proportions. It then tells the overlay the rectangle the bitmap occupies, and onSizeChanged
 * refreshes that rectangle. getCroppedImage reads the crop window from the static Edge
 * coordinates, which the overlay and this view share. It scales those coordinates from on-screen
 * pixels back to bitmap pixels. The rotation amount is saved and restored through a Bundle that
 * wraps the superclass state.
 */
package com.s10.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.s10.cropper.cropwindow.CropOverlayView;
import com.s10.cropper.cropwindow.edge.Edge;
import com.s10.cropper.util.ImageViewUtil;
import com.s10launcher.galaxy.launcher.R;

public class CropImageView extends FrameLayout {
    /**
     * Static and shared by every instance; it is given to the overlay as an empty bitmap area
     * whenever no bitmap is set.
     */
    private static final Rect tempRect = new Rect();
    /**
     * Written only when instance state is restored, and saved back unchanged in
     * onSaveInstanceState.
     */
    private int degreesRotated = 0;
    private ImageView imageView;
    /**
     * The Bitmap drawn to the ImageView in this CropImageView
     */
    private Bitmap bitmap;

    private CropOverlayView overlayView;

    private int guidelines = 1;

    private boolean fixAspectRatio = false;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;

    /**
     * Zero means no image resource; loadResourceBitmap then loads nothing.
     */
    private int imageResourceId = 0;

    /**
     * Set only by onMeasure when a bitmap exists; onLayout copies this and measuredHeight into the
     * layout params once both are positive.
     */
    private int measuredWidth;

    private int measuredHeight;

    public CropImageView(Context context) {
        super(context);
        initView(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The one-argument constructor skips this and keeps the field defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);
        // The attributes are read before initView so that the overlay and the resource image see
        // the XML values rather than the field defaults.
        try {
            //noinspection ResourceType
            guidelines = ta.getInteger(R.styleable.CropImageView_guidelines,
                    guidelines);
            fixAspectRatio = ta.getBoolean(R.styleable.CropImageView_fixAspectRatio,
                    fixAspectRatio);
            aspectRatioX = ta.getInteger(R.styleable.CropImageView_aspectRatioX, aspectRatioX);
            aspectRatioY = ta.getInteger(R.styleable.CropImageView_aspectRatioY, aspectRatioY);
            imageResourceId = ta.getResourceId(R.styleable.CropImageView_imageResource, imageResourceId);
        } finally {
            ta.recycle();
        }
        initView(context);
    }

    /**
     * Applies the parent's constraint to a desired size. EXACTLY 500 with a desired 800 gives 500,
     * AT_MOST 500 with a desired 300 gives 300, and UNSPECIFIED or an unknown mode returns the
     * desired size unchanged.
     */
    private static int calculateSize(int specMode, int specSize, int desireSize) {
        int result;
        switch (specMode) {
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(desireSize, specSize);
                break;
            default:
            case MeasureSpec.UNSPECIFIED:
                result = desireSize;
        }
        return result;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        imageView.setImageBitmap(this.bitmap);
        // During initView the resource bitmap is loaded before overlayView is assigned, so this
        // null check skips the crop window reset on that first call.
        if (overlayView != null) {
            overlayView.resetCropWindow();
        }
    }

    private void loadResourceBitmap(final int resID) {
        // A zero id skips loading, so the bitmap stays null and measuring falls back to the
        // empty-rect path.
        if (resID != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID);
            setBitmap(bitmap);
        }
    }

    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.crop_image_view,
                this,
                true);
        imageView = root.findViewById(R.id.ImageView_image);
        loadResourceBitmap(imageResourceId);

        // Initialize sub view
        overlayView = root.findViewById(R.id.CropOverlayView);
        overlayView.setInitialAttributeValues(guidelines, fixAspectRatio, aspectRatioX, aspectRatioY);
    }

    /**
     * Gets the cropped image based on the current crop window.
     *
     * @return a new Bitmap representing the cropped image
     */
    public final Bitmap getCroppedImage() {
        // With no bitmap there is nothing to crop, so null is returned instead of throwing.
        if (bitmap == null)
            return null;
        // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for width.
        float actualImageWidth = bitmap.getWidth();
        float actualImageHeight = bitmap.getHeight();
        final float displayedImageRectWidth;
        final float displayedImageRectHeight;

        // Get the displayed Bitmap dimensions.
        Rect displayedImageRect = ImageViewUtil.getBitmapRectInView(bitmap, imageView);
        displayedImageRectWidth = displayedImageRect.width();
        displayedImageRectHeight = displayedImageRect.height();
        final float actualCropWidth;
        final float actualCropHeight;

        // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for width.
        final float scaleFactorWidth = actualImageWidth / displayedImageRectWidth;
        final float scaleFactorHeight = actualImageHeight / displayedImageRectHeight;
        // Get crop window position relative to the displayed image.
        float displayedCropLeft = Edge.LEFT.getCoordinate()
                - displayedImageRect.left;
        float displayedCropTop = Edge.TOP.getCoordinate()
                - displayedImageRect.top;
        float displayedCropWidth = Edge.getWidth();
        float displayedCropHeight = Edge.getHeight();
        // Scale the crop window position to the actual size of the Bitmap.
        float actualCropLeft = displayedCropLeft * scaleFactorWidth;
        float actualCropTop = displayedCropTop * scaleFactorHeight;
        actualCropWidth = displayedCropWidth * scaleFactorWidth;
        actualCropHeight = displayedCropHeight * scaleFactorHeight;
        // Keep the crop origin inside the source Bitmap.
        actualCropLeft = Math.max(0, actualCropLeft);
        actualCropTop = Math.max(0, actualCropTop);
        // The float values are truncated toward zero by the int casts, so fractional pixels at the
        // crop edges are dropped.
        return Bitmap.createBitmap(bitmap,
                (int) (actualCropLeft),
                (int) (actualCropTop),
                (int) (actualCropWidth),
                (int) (actualCropHeight));
    }

    /**
     * @param widthRatio  the ratio of the number of x-pixels that will appear in
     *                    the cropping for an aspect ratio of x-pixels by y-pixels
     * @param heightRatio the aspect ratio in y-pixels by x-pixels
     */
    public final void setAspectRatio(int widthRatio, int heightRatio) {
        // Zero or negative ratios are ignored, and both the previous ratio and the overlay stay
        // unchanged.
        if (widthRatio <= 0 || heightRatio <= 0) {
            return;
        }
        this.aspectRatioX = widthRatio;
        overlayView.setAspectRatioX(aspectRatioX);
        this.aspectRatioY = heightRatio;
        overlayView.setAspectRatioY(aspectRatioY);
    }

    public final void showOverlay() {
        overlayView.showOverlay();
    }

    public final void hideOverlay() {
        overlayView.hideOverlay();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After a measure with a bitmap, the layout params are pinned to the computed size so the
        // parent keeps this view at the bitmap-fitted dimensions.
        if (measuredWidth > 0 && measuredHeight > 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = measuredWidth;
            layoutParams.height = measuredHeight;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (bitmap != null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A zero height spec is replaced by the bitmap's height, so the height ratio below is
            // not computed from zero.
            heightSize = (heightSize == 0) ? bitmap.getHeight() : heightSize;
            // Infinity marks a dimension that already fits. Only a dimension smaller than the
            // bitmap gets a finite scale ratio.
            double viewToBitmapWidthRatio = Double.POSITIVE_INFINITY;
            double viewToBitmapHeightRatio = Double.POSITIVE_INFINITY;

            // Checks if either width or height needs to be fixed
            if (widthSize < bitmap.getWidth()) {
                viewToBitmapWidthRatio = (double) widthSize / (double) bitmap.getWidth();
            }
            if (heightSize < bitmap.getHeight()) {
                viewToBitmapHeightRatio = (double) heightSize / (double) bitmap.getHeight();
            }

            // If either needs to be fixed, choose smallest ratio and calculate from there
            int width;
            int height;
            if (viewToBitmapWidthRatio != Double.POSITIVE_INFINITY
                    || viewToBitmapHeightRatio != Double.POSITIVE_INFINITY) {
                // The smaller ratio wins so both dimensions fit. For example, a 1080x1080 bitmap
                // in a 540x960 spec gives ratios 0.5 and about 0.89. The width ratio wins, so the
                // result is 540x540.
                if (viewToBitmapWidthRatio <= viewToBitmapHeightRatio) {
                    width = widthSize;
                    height = (int) (viewToBitmapWidthRatio * (double) bitmap.getHeight());
                } else {
                    height = heightSize;
                    width = (int) (viewToBitmapHeightRatio * (double) bitmap.getWidth());
                }
            } else {
                // When the bitmap fits both dimensions, its natural size is used with no
                // upscaling.
                width = bitmap.getWidth();
                height = bitmap.getHeight();
            }

            // The fitted size is then constrained by the spec mode. Under EXACTLY the spec size
            // replaces it even if that distorts the proportions.
            width = calculateSize(widthMode, widthSize, width);
            height = calculateSize(heightMode, heightSize, height);
            this.measuredWidth = width;
            this.measuredHeight = height;

            // This fixed dimension enables the optimization in our calculations
            // for the bitmap not to exceed the screen size.
            Rect bitmapRect = ImageViewUtil.getBitmapRectCenterInside(bitmap.getWidth(),
                    bitmap.getHeight(),
                    measuredWidth,
                    measuredHeight);
            overlayView.setBitmapRect(bitmapRect);
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            // Without a bitmap the raw spec sizes are used, and the overlay gets the shared empty
            // rect.
            overlayView.setBitmapRect(tempRect);
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle produced by onSaveInstanceState is unpacked; any other state goes straight
        // to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Rotation is reapplied only if a bitmap is already set when state is restored. The
            // rotated copy replaces the bitmap, and setBitmap also resets the crop window.
            if (bitmap != null) {
                this.degreesRotated = bundle.getInt("DEGREES_ROTATED");
                int degrees = degreesRotated;
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap,
                        0,
                        0,
                        bitmap.getWidth(),
                        bitmap.getHeight(),
                        matrix,
                        true);
                setBitmap(bitmap);
                int restoredDegreesRotated = this.degreesRotated;
                if (restoredDegreesRotated != degrees) {
                    // Force degrees rotated to the saved value
                    this.degreesRotated = restoredDegreesRotated;
                }
            }
            // The superclass state was stored under "instanceState", so it must be unwrapped
            // before being handed back to super.
            Parcelable innerState = bundle.getParcelable("instanceState");
            super.onRestoreInstanceState(innerState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The keys "instanceState" and "DEGREES_ROTATED" must match the ones read in
        // onRestoreInstanceState.
        Bundle bundle = new Bundle();
        Parcelable state = super.onSaveInstanceState();
        bundle.putParcelable("instanceState", state);
        bundle.putInt("DEGREES_ROTATED", degreesRotated);
        return bundle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        // Recomputed on every size change so the overlay's bitmap bounds follow the new placement
        // of the image.
        if (bitmap != null) {
            // Get the Rect of the displayed Bitmap
            Rect bitmapRect = ImageViewUtil.getBitmapRectInView(bitmap, this);
            overlayView.setBitmapRect(bitmapRect);
        } else {
            overlayView.setBitmapRect(tempRect);
        }
    }
}
