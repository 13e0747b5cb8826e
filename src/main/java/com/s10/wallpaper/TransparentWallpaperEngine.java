package com.s10.wallpaper;

import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The engine of TransparentWpaperService: while the wallpaper's surface is visible, the camera
 * previews onto it, so the home screen looks see-through.
 */
final class TransparentWallpaperEngine extends WallpaperService.Engine {
    private final TransparentWpaperService service;

    TransparentWallpaperEngine(TransparentWpaperService service) {
        // An Engine is an inner class of WallpaperService, so it needs the enclosing service
        // instance.
        service.super();
        this.service = service;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        try {
            Camera camera = service.getCamera();
            if (visible) {
                // The display has to be set before startPreview, or the preview has nowhere to
                // draw.
                camera.setPreviewDisplay(getSurfaceHolder());
                // Upright, as the phone is held.
                camera.setDisplayOrientation(90);
                camera.startPreview();
            } else {
                camera.stopPreview();
            }
        } catch (Exception ignored) {
            // No camera, or another app holds it: the wallpaper stays blank.
        }
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        try {
            service.getCamera().stopPreview();
        } catch (Exception ignored) {
        }
        // Released even when stopPreview threw, so the camera is freed for other apps.
        service.releaseCamera();
    }
}
