/*
 * Robolectric tests of a wallpaper service whose engine drives a camera preview and whose creation
 * may show a permission toast. The first test feeds the engine its lifecycle callbacks and checks,
 * through the shadow camera, that preview follows visibility and that destroying the surface
 * releases the camera. The second creates the service twice, once without and once with the camera
 * permission, and checks the toast only in the first case.
 */
package com.s10.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;


import com.s10launcher.galaxy.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransparentWpaperServiceTest {

    @Test
    public void previewRunsWhileTheSurfaceIsVisibleAndTheCameraGoesWithTheSurface() {
        TransparentWpaperService service =
                Robolectric.buildService(TransparentWpaperService.class).create().get();
        // The callbacks in the order Android calls them for a wallpaper shown, hidden, shown, then removed.
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onVisibilityChanged(true);
        Camera camera = service.getCamera();
        ShadowCamera shadow = shadowOf(camera);
        assertTrue(shadow.isPreviewing());
        // The preview must draw on the very holder the engine owns, not a copy.
        assertSame(holder, shadow.getPreviewDisplay());

        // Hiding stops preview without releasing the camera, so showing again can restart it on
        // the same shadow.
        engine.onVisibilityChanged(false);
        assertFalse(shadow.isPreviewing());
        engine.onVisibilityChanged(true);
        assertTrue(shadow.isPreviewing());

        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        assertTrue(shadow.isReleased());
        // After release the service must not keep handing out the released camera.
        assertNotSame(camera, service.getCamera());
    }

    @Test
    public void createToastsThePermissionRequestOnlyWhileCameraIsNotGranted() {
        Robolectric.buildService(TransparentWpaperService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.camera_permission_request_wallpaper_toast),
                ShadowToast.getTextOfLatestToast());

        // Without this reset the first service's toast would still be the latest and the null
        // check would fail.
        ShadowToast.reset();
        // The grant sits on the application, so the service created next sees the permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildService(TransparentWpaperService.class).create();
        assertNull(ShadowToast.getLatestToast());
    }
}
