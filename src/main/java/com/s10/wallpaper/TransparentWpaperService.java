/*
 * Lazily opens one Camera, keeps it in a field, and frees it on release or when the service is
 * destroyed. The engine is given the service itself. On Marshmallow and later, creation shows a
 * toast when camera permission is not granted.
 */
package com.s10.wallpaper;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.widget.Toast;

import com.s10.launcher.LauncherFlags;
import com.s10launcher.galaxy.launcher.R;

public class TransparentWpaperService extends WallpaperService {
    private Camera camera;

	final void releaseCamera() {
		if (camera != null) {
			// Clearing the field lets a later getCamera open a fresh camera.
			camera.release();
			camera = null;
		}
	}

	final Camera getCamera() {
		if (camera == null) {
			this.camera = Camera.open();
		}
		return this.camera;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Runtime permission check; the wallpaper shows the camera preview
		if (LauncherFlags.ATLEAST_MARSHMALLOW) {
			if (checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
				// Only a toast: no permission is requested and creation continues.
				Toast.makeText(this, R.string.camera_permission_request_wallpaper_toast, Toast.LENGTH_LONG).show();
			}
		}
	}

    @Override
    public Engine onCreateEngine() {
        return new TransparentWallpaperEngine(this);
    }

	@Override
	public void onDestroy() {
		// Exceptions from stopping or releasing are ignored so super.onDestroy still runs.
		try {
			if (this.getCamera() != null) {
				this.getCamera().stopPreview();
				this.releaseCamera();
			}
		} catch (Exception ignored) {
		}
		super.onDestroy();
	}
}
