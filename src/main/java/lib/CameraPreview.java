package lib;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Preview surface for one camera held statically and shared by every instance.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private static Camera mCamera;
	public static int DefaultCamera;

	private SurfaceHolder mHolder;

	public static int CountCameras() {
		return Camera.getNumberOfCameras();
	}

	public static Camera getCamera() {
		return mCamera;
	}

	/**
	 * Any camera already open is released first. On failure mCamera is left null and false is
	 * returned.
	 */
	public static boolean StartCamera(int cameraId) {
		if (mCamera != null)
			mCamera.release();
		try {
			mCamera = Camera.open(cameraId);
			return true;
		} catch (Exception e) {
			mCamera = null;
			Log.e("App", "failed to open Camera!" + e.getMessage());
			return false;
		}
	}

	public CameraPreview(Context context) {
		super(context);

		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Opens DefaultCamera on demand. If that fails, no preview is started.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera == null)
				if (!StartCamera(DefaultCamera))
					return;

			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			Log.e(Util.APP, "Error setting camera preview: " + e.getMessage(), e);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// empty. Take care of releasing the Camera preview in your activity.
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// If your preview can change or rotate, take care of those events here.
		// Make sure to stop the preview before resizing or reformatting it.

		if (mHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}
		if (mCamera == null)
			return;

		// stop preview before making changes
		try {
			mCamera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// start preview with new settings
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.e(Util.APP, "Error starting camera preview: " + e.getMessage(), e);
		}
	}

	/**
	 * Needs a camera already opened by StartCamera or surfaceCreated.
	 */
	public void takeImage(Camera.PictureCallback JC) {
		mCamera.takePicture(null, null, JC);
	}
}
