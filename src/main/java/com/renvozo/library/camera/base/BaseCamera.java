/*
 * Drives one device camera through the legacy android.hardware.Camera API. It lists the cameras at
 * construction, opens one by numeric id, attaches a preview surface, and starts and stops preview.
 * It also runs face or area auto focus, takes JPEG pictures and applies batched parameter changes,
 * reporting each step through the notify methods of its parent class. Most work is queued with
 * post, and the fields camera, previewing, focusing, sizeSet, surfaceSet and previewPrepared carry
 * the lifecycle between those tasks. Preview is prepared only once a surface is attached and a
 * preview size has been applied through SettingsBuilder, and a static ConditionVariable makes a
 * timed open wait until the previous camera is released or its open has failed.
 */
package com.renvozo.library.camera.base;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera.CameraError;
import com.renvozo.library.camera.MTCamera.Face;
import com.renvozo.library.camera.MTCamera.Facing;
import com.renvozo.library.camera.MTCamera.FlashMode;
import com.renvozo.library.camera.MTCamera.FocusMode;
import com.renvozo.library.camera.MTCamera.PictureResult;
import com.renvozo.library.camera.MTCamera.PictureSize;
import com.renvozo.library.camera.MTCamera.PreviewSize;
import com.renvozo.library.camera.MTCamera.Resolution;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.util.CameraParamUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseCamera extends AbstractCamera
{
	/**
	 * Starts open, so the first timed open proceeds at once. openCameraWithTimeout closes it, and
	 * only onCameraClosed or onOpenCameraFailed open it again. Being static, it orders opens and
	 * closes across every instance of this class.
	 */
	private static final ConditionVariable openLock = new ConditionVariable(true);

	private Context context;
	private Camera camera;

	private SurfaceHolder surfaceHolder;
	private SurfaceTexture surfaceTexture;

	/**
	 * True from a successful camera.startPreview until stopPreview completes or the camera closes.
	 * stopPreview, takePicture and triggerAutoFocus all refuse to run while it is false.
	 */
	private boolean previewing;
	/**
	 * sizeSet turns true only when SettingsBuilder.apply succeeds with a new preview size, and
	 * surfaceSet when a surface or texture is attached. previewPrepared stops tryStartPreview from
	 * announcing preparation twice until the surface is cleared, the camera closes or a new open
	 * begins.
	 */
	private boolean sizeSet;
	private boolean surfaceSet;
	private boolean previewPrepared;
	/**
	 * ringerMode holds the mode read before a capture so afterTakePicture can put it back.
	 * silentShutter holds the silent flag of the latest takePicture call, and when it is true the
	 * ringer handling is skipped.
	 */
	private int ringerMode;
	private boolean silentShutter;

	/**
	 * focusing is true from startAutoFocusState until the focus pass ends. autoFocusTimeout is the
	 * pending 3000 ms fallback that finishes a pass if the driver never calls back.
	 */
	private boolean focusing;
	private Runnable autoFocusTimeout;

	/**
	 * Set just before camera.takePicture so PictureCallback can log how many milliseconds the
	 * capture took.
	 */
	private long takePictureStartTime = 0;

	public BaseCamera(Context context)
	{
		this.context = context;
		// Capabilities are registered during construction, so they exist before any camera is
		// opened.
		enumerateCameras();
	}

	/**
	 * Builds a CameraCapabilities for each index from 0 to getNumberOfCameras()-1 and registers
	 * it. Front- and back-facing ones are also passed to setFrontCamera or setBackCamera in index
	 * order. Any exception stops the loop, so cameras after the failing index are not registered,
	 * and FAILED_TO_GET_CAMERA_INFO is reported.
	 */
	private void enumerateCameras()
	{
		try
		{
			int numberOfCameras = Camera.getNumberOfCameras();
			for(int i = 0; i < numberOfCameras; i++)
			{
				Camera.CameraInfo info = new Camera.CameraInfo();
				Camera.getCameraInfo(i, info);
				CameraCapabilities capabilities = new CameraCapabilities(i, info);
				registerCapabilities(capabilities);
				if(capabilities.getFacing() == Facing.FRONT)
				{
					setFrontCamera(capabilities);
				}
				else if(capabilities.getFacing() == Facing.BACK)
				{
					setBackCamera(capabilities);
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			notifyCameraError(CameraError.FAILED_TO_GET_CAMERA_INFO);
		}
	}

	private void startAutoFocusState()
	{
		CameraLog.debug("BaseCamera", "Start auto focus.");
		focusing = true;
		notifyStartAutoFocus();
	}

	private void cancelAutoFocusState()
	{
		CameraLog.debug("BaseCamera", "Cancel auto focus.");
		focusing = false;
		notifyCancelAutoFocus();
	}

	/**
	 * Does nothing unless a focus pass is active, so repeated calls send at most one cancel event.
	 * The driver is told to cancel before the state and the listeners are updated.
	 */
	@Override
	public void cancelAutoFocus()
	{
		if(focusing)
		{
			camera.cancelAutoFocus();
			cancelAutoFocusState();
		}
	}

	private void onAutoFocusSuccess()
	{
		CameraLog.debug("BaseCamera", "Auto focus success.");
		notifyAutoFocusSuccess();
	}

	private void onAutoFocusFailed()
	{
		CameraLog.error("BaseCamera", "Failed to auto focus.");
		notifyAutoFocusFailed();
	}

	/**
	 * Resets every piece of per-camera state after release so a later open starts from scratch.
	 * The lock is opened last, after listeners have heard of the close, so a waiting timed open
	 * sees a fully reset object.
	 */
	@WorkerThread
	private void onCameraClosed()
	{
		CameraLog.debug("BaseCamera", "On camera closed.");
		camera = null;

		cameraCapabilities.clearSelection();
		cameraCapabilities = null;

		surfaceSet = false;
		sizeSet = false;
		previewPrepared = false;
		previewing = false;

		focusing = false;
		surfaceHolder = null;
		surfaceTexture = null;

		notifyCameraClosed();

		openLock.open();
	}

	/**
	 * Queues three callback buffers, each sized for one frame at the current preview size and
	 * format, then installs the buffered callback before the driver starts. Example: a 1280x720
	 * preview in a 12-bit format needs 1280*720*12/8 = 1,382,400 bytes per buffer. The driver
	 * fills only queued buffers, so having three keeps frames flowing while one is being
	 * dispatched. If the parameters are unavailable, preview still starts, but with no frame
	 * callbacks.
	 */
	@WorkerThread
	private void beforeStartPreview()
	{
		CameraLog.debug("BaseCamera", "Before camera start preview.");

		Camera.Parameters parameters = getCameraParameters();
		if(parameters != null)
		{
			Resolution previewSize = cameraCapabilities.getCurrentPreviewSize();
			int width = previewSize.width;
			int height = previewSize.height;
			int format = parameters.getPreviewFormat();

			PixelFormat pixelFormat = new PixelFormat();
			PixelFormat.getPixelFormatInfo(format, pixelFormat);
			int bufferSize = (width * height * pixelFormat.bitsPerPixel) / 8;
			camera.addCallbackBuffer(new byte[bufferSize]);
			camera.addCallbackBuffer(new byte[bufferSize]);
			camera.addCallbackBuffer(new byte[bufferSize]);
			camera.setPreviewCallbackWithBuffer(new PreviewCallback());
		}
		else
		{
			CameraLog.error("BaseCamera", "Failed to set preview buffer and listener for camera parameters is null.");
		}

		notifyBeforeStartPreview();
	}

	@WorkerThread
	private void afterStartPreview()
	{
		CameraLog.debug("BaseCamera", "After camera start preview.");

		// Set only after camera.startPreview returned without throwing.
		previewing = true;
		notifyAfterStartPreview();
	}

	/**
	 * Cancels any running focus before capture. When the shot is not silent and the OS is API 23
	 * or older, it records the ringer mode and switches a normal ringer to silent, leaving silent
	 * or vibrate untouched. afterTakePicture restores the recorded mode, so this must run before
	 * the capture and that method after it.
	 */
	@WorkerThread
	private void beforeTakePicture()
	{
		CameraLog.debug("BaseCamera", "Before take picture.");

		cancelAutoFocus();
		if(!silentShutter && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
		{
			final AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if(audio != null)
			{
				try
				{
					ringerMode = audio.getRingerMode();
					if(ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE)
					{
						// Already quiet, keep the current mode.
					}
					else
					{
						audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		notifyBeforeTakePicture();
	}

	@WorkerThread
	private void onTakePictureFailed()
	{
		CameraLog.debug("BaseCamera", "On take picture failed.");
		notifyTakePictureFailed();
	}

	/**
	 * Restores the ringer mode saved by beforeTakePicture under the same silent and API-level
	 * condition, and writes only when the current mode differs. It runs after a JPEG arrives and
	 * also after a failed capture, so the ringer is put back on either path.
	 */
	@WorkerThread
	private void afterTakePicture()
	{
		CameraLog.debug("BaseCamera", "After take picture.");

		if(!silentShutter && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
		{
			final AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
			if(audio != null)
			{
				try
				{
					if(audio.getRingerMode() != ringerMode)
					{
						audio.setRingerMode(ringerMode);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		notifyAfterTakePicture();
	}

	/**
	 * The preview callback is detached before the driver stops, so frame delivery ends before
	 * preview does.
	 */
	@WorkerThread
	private void beforeStopPreview()
	{
		CameraLog.debug("BaseCamera", "Before camera stop preview.");

		camera.setPreviewCallbackWithBuffer(null);
		notifyBeforeStopPreview();
	}

	@WorkerThread
	private void afterStopPreview()
	{
		CameraLog.debug("BaseCamera", "After camera stop preview.");

		previewing = false;
		notifyAfterStopPreview();
	}

	/**
	 * Checks the three preconditions on the calling thread and returns with a log if any is
	 * missing; the actual start is queued. If the driver throws, previewing stays false and
	 * START_PREVIEW_ERROR is reported.
	 */
	@Override
	public void startPreview()
	{
		if(camera == null)
		{
			CameraLog.error("BaseCamera", "You must open camera before start preview.");
			return;
		}

		if(!surfaceSet)
		{
			CameraLog.error("BaseCamera", "You must set surface before start preview.");
			return;
		}

		if(!sizeSet)
		{
			CameraLog.error("BaseCamera", "You must set preview size before start preview.");
			return;
		}

		post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					beforeStartPreview();
					camera.startPreview();
					CameraLog.debug("BaseCamera", "Start preview.");
					afterStartPreview();
				}catch(Exception e)
				{
					e.printStackTrace();
					CameraLog.error("BaseCamera", "Failed to start preview.");
					notifyCameraError(CameraError.START_PREVIEW_ERROR);
				}
			}
		});
	}

	/**
	 * Only the previewing flag is checked, so a call before preview has started is logged and
	 * ignored. If camera.stopPreview throws, the callback is already detached but previewing stays
	 * true.
	 */
	@Override
	public void stopPreview()
	{
		if(!previewing)
		{
			CameraLog.error("BaseCamera", "You must start preview before stop preview.");
			return;
		}

		post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					beforeStopPreview();
					camera.stopPreview();
					CameraLog.debug("BaseCamera", "Stop preview.");
					afterStopPreview();
				}catch(Exception e)
				{
					e.printStackTrace();
					CameraLog.error("BaseCamera", "Failed to stop preview: " + e.getMessage());
					notifyCameraError(CameraError.STOP_PREVIEW_ERROR);
				}
			}
		});
	}

	/**
	 * Reads a Parameters object from the driver and pushes it into the current capabilities on
	 * every call, so the capabilities follow the driver after each read. Returns null when no
	 * camera is open or the read throws, and callers treat null as a case to log and skip.
	 */
	@Nullable
	public Camera.Parameters getCameraParameters()
	{
		if(camera != null)
		{
			try
			{
				Camera.Parameters parameters = camera.getParameters();
				cameraCapabilities.updateParameters(parameters);
				return parameters;
			}catch(Exception e)
			{
				e.printStackTrace();
				CameraLog.error("BaseCamera", "Failed to get camera parameters for " + e.getMessage());
				return null;
			}
		}
		return null;
	}

	/**
	 * Each call returns a new, empty SettingsBuilder, so values recorded on earlier builders are
	 * not carried over.
	 */
	@Override
	public CameraEvent2.CameraSettings editParameters()
	{
		return createSettings();
	}

	public SettingsBuilder createSettings()
	{
		return new SettingsBuilder();
	}

	/**
	 * The driver is updated first. If it throws, the orientation stored in the capabilities is
	 * left unchanged and only a log entry is written.
	 */
	@Override
	public void setDisplayOrientation(int displayOrientation)
	{
		if(camera == null)
		{
			CameraLog.error("BaseCamera", "You must open camera before set display orientation.");
			return;
		}

		CameraCapabilities cameraCapabilities = this.cameraCapabilities;
		assert cameraCapabilities != null : "Opened camera info must not be null on set display orientation.";

		try
		{
			camera.setDisplayOrientation(displayOrientation);
			cameraCapabilities.setDisplayOrientation(displayOrientation);
		}catch(Exception e)
		{
			e.printStackTrace();
			CameraLog.error("BaseCamera", e.getMessage());
		}
	}

	/**
	 * Needs an active preview, then queues the capture. The silent flag is stored before
	 * beforeTakePicture because that method reads it to decide on ringer handling. The rotation
	 * goes through a fresh Parameters object, and a failed apply is only logged while the capture
	 * still goes ahead.
	 */
	@Override
	public void takePicture(final int rotation, boolean enableShutterSound, final boolean silent)
	{
		if(!previewing)
		{
			CameraLog.error("BaseCamera", "You must start preview before take picture.");
			return;
		}
		post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					silentShutter = silent;
					beforeTakePicture();
					Camera.Parameters parameters = getCameraParameters();
					if(parameters != null)
					{
						parameters.setRotation(rotation);
						cameraCapabilities.setRotation(rotation);
						boolean success = applyParameters(parameters);
						if(!success)
						{
							CameraLog.error("BaseCamera", "Failed to set picture rotation before take picture.");
						}
						else
						{
							CameraLog.debug("BaseCamera", "Set picture rotation: " + rotation);
						}
					}
					else
					{
						CameraLog.error("BaseCamera", "Failed to set picture rotation for camera parameters is null.");
					}

					takePictureStartTime = System.currentTimeMillis();
					// A shutter callback is passed only for silent shots, so notifyShutter fires
					// only then. No raw callback is requested, and the JPEG arrives in
					// PictureCallback.
					camera.takePicture(silent ? new ShutterCallback() : null, null, new PictureCallback());
				}catch(Exception e)
				{
					e.printStackTrace();
					CameraLog.error("BaseCamera", "Failed to take picture: " + e.getMessage());
					// On a throw the failure is reported, and afterTakePicture still runs to
					// restore a ringer mode that beforeTakePicture may already have changed.
					onTakePictureFailed();
					afterTakePicture();
				}
			}
		});
	}

	/**
	 * A new texture is handed to the driver, marks the surface as set and may prepare preview;
	 * passing the texture already attached does nothing. Null clears the texture state and resets
	 * previewPrepared, so the next surface triggers preparation again.
	 */
	@Override
	public void setPreviewSurface(SurfaceTexture texture)
	{
		if(camera == null)
		{
			CameraLog.error("BaseCamera", "You must open camera before set surface.");
			return;
		}

		if(texture != null && texture != surfaceTexture)
		{
			try
			{
				CameraLog.debug("BaseCamera", "Set camera preview surface.");
				camera.setPreviewTexture(texture);
				surfaceTexture = texture;
				surfaceSet = true;
				tryStartPreview();
			}catch(Exception e)
			{
				e.printStackTrace();
				CameraLog.error("BaseCamera", "Failed to set preview surface texture.");
				notifyCameraError(CameraError.SET_SURFACE_ERROR);
			}
		}
		else if(texture == null)
		{
			CameraLog.debug("BaseCamera", "Clear camera preview surface.");
			surfaceTexture = null;
			surfaceSet = false;
			previewPrepared = false;
		}
	}

	/**
	 * Follows the same rules as setPreviewSurface, but for a SurfaceHolder. Both paths share
	 * surfaceSet and previewPrepared.
	 */
	@Override
	@MainThread
	public void setPreviewDisplay(SurfaceHolder holder)
	{
		if(camera == null)
		{
			CameraLog.error("BaseCamera", "You must open camera before set surface.");
			return;
		}
		if(holder != null && holder != surfaceHolder)
		{
			try
			{
				CameraLog.debug("BaseCamera", "Set camera preview surface.");
				camera.setPreviewDisplay(holder);
				surfaceHolder = holder;
				surfaceSet = true;
				tryStartPreview();
			}catch(Exception e)
			{
				e.printStackTrace();
				CameraLog.error("BaseCamera", "Failed to set preview surface holder.");
				notifyCameraError(CameraError.SET_SURFACE_ERROR);
			}

		}
		else if(holder == null)
		{
			surfaceHolder = null;
			surfaceSet = false;
			previewPrepared = false;
		}
	}

	/**
	 * Queues a task that waits up to timeout ms for the shared lock, that is, for the previous
	 * camera to be released or its open to fail. On timeout, OPEN_CAMERA_TIMEOUT is reported
	 * through onOpenCameraFailed and nothing is opened. Otherwise the lock is closed again so the
	 * next timed open waits for this camera, and openCamera queues the real open. Example: with
	 * timeout 3000 and a release that finishes 120 ms later, a 120 ms warning is logged and the
	 * open proceeds.
	 */
	@Override
	@MainThread
	public void openCameraWithTimeout(final String cameraId, final long timeout)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				final long closeCameraStartTime = System.currentTimeMillis();
				final boolean timeoutOccurred = !openLock.block(timeout);

				if(timeoutOccurred)
				{
					CameraLog.error("BaseCamera", "Open camera timeout.");
					onOpenCameraFailed(CameraError.OPEN_CAMERA_TIMEOUT);
					return;
				}
				openLock.close();

				final long closeCameraDuration = System.currentTimeMillis() - closeCameraStartTime;
				if(closeCameraDuration > 0)
				{
					CameraLog.warn("BaseCamera", "It takes " + closeCameraDuration + "ms to close previous camera.");
				}
				openCamera(cameraId);
			}
		});
	}

	/**
	 * Runs a single focus and metering pass while preview is active. The pass ends either in the
	 * driver's AutoFocusCallback or in a 3000 ms fallback, and both go through restoreFocusMode
	 * with the mode captured below.
	 */
	@Override
	@AnyThread
	public void triggerAutoFocus(List<Face> faces, @Nullable List<Face> meteringFaces)
	{
		if(previewing)
		{
			if(cameraCapabilities == null)
			{
				CameraLog.error("BaseCamera", "Opened camera info must not be null on auto focus.");
				return;
			}

			// A camera that supports only one of focus or metering still proceeds, and only that
			// kind of area is written below.
			if(!cameraCapabilities.isFocusSupported() && !cameraCapabilities.isMeteringSupported())
			{
				CameraLog.warn("BaseCamera", "Camera device don't support focus or metering.");
				return;
			}

			// Captured before anything changes so restoreFocusMode can return to it after the
			// pass.
			final FocusMode focusMode = cameraCapabilities.getFocusMode();
			if(focusMode == null)
			{
				CameraLog.warn("BaseCamera", "Failed to auto focus for current focus mode is null.");
				return;
			}

			try
			{
				// Any earlier pass is cancelled first, so at most one pass is in flight.
				cancelAutoFocus();
				final Camera.Parameters parameters = getCameraParameters();
				if(parameters == null)
				{
					CameraLog.error("BaseCamera", "Failed to trigger auto focus for camera parameters is null.");
					return;
				}

				if(cameraCapabilities.isFocusSupported())
				{
					if(faces == null || faces.isEmpty())
					{
						parameters.setFocusAreas(null);
					}
					else
					{
						// Each Face becomes one Camera.Area with its rect and weight unchanged, so
						// face.rect must already be in the -1000 to 1000 coordinate space
						// Camera.Area uses. A null or empty list clears the areas instead.
						List<Camera.Area> focusAreas = new ArrayList<>();
						for(Face face : faces)
						{
							focusAreas.add(new Camera.Area(face.rect, face.weight));
						}
						parameters.setFocusAreas(focusAreas);
					}
				}

				if(cameraCapabilities.isMeteringSupported())
				{
					if(meteringFaces == null || meteringFaces.isEmpty())
					{
						parameters.setMeteringAreas(null);
					}
					else
					{
						List<Camera.Area> meteringAreas = new ArrayList<>();
						for(Face face : meteringFaces)
						{
							meteringAreas.add(new Camera.Area(face.rect, face.weight));
						}
						parameters.setMeteringAreas(meteringAreas);
					}
				}

				// If the device does not list AUTO, the current mode is kept and autoFocus runs in
				// it.
				final List<FocusMode> supportedFocusModes = cameraCapabilities.getSupportedFocusModes();
				if(focusMode != FocusMode.AUTO && CameraParamUtils.isSupported(FocusMode.AUTO, supportedFocusModes))
				{
					// Switch to AUTO mode to trigger the focus.
					CameraLog.debug("BaseCamera", "Switch to AUTO mode to trigger focus.");
					parameters.setFocusMode(FocusMode.AUTO.toString());
				}

				// focusing is set and the start event sent only when the parameters applied; if
				// they did not, no pass starts.
				if(applyParameters(parameters))
				{
					startAutoFocusState();
					// Removes a fallback left from an earlier pass so only one fallback is
					// pending.
					if(autoFocusTimeout != null)
					{
						removeCallbacks(autoFocusTimeout);
						autoFocusTimeout = null;
					}
					// Fallback for a driver that never calls back: after 3000 ms it finishes the
					// pass as a success.
					autoFocusTimeout = new Runnable()
					{
						@Override
						public void run()
						{
							CameraLog.debug("BaseCamera", "Execute custom autoFocus callback.");
							restoreFocusMode(focusMode, parameters, true);
						}
					};
					postDelayed(autoFocusTimeout, 3000);
					// The callback removes the pending fallback before restoring, so a callback
					// that arrives within 3000 ms ends the pass once.
					camera.autoFocus(new Camera.AutoFocusCallback()
					{
						@Override
						public void onAutoFocus(boolean success, Camera camera)
						{
							if(autoFocusTimeout != null)
							{
								removeCallbacks(autoFocusTimeout);
								autoFocusTimeout = null;
							}
							restoreFocusMode(focusMode, parameters, success);
						}
					});
				}
				else
				{
					CameraLog.error("BaseCamera", "Failed to trigger auto focus for unable to apply camera parameters.");
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				try
				{
					CameraLog.error("BaseCamera", "Failed to trigger auto focus: " + e.getMessage());
					notifyCameraError(CameraError.TRIGGER_AUTO_FOCUS_ERROR);
					postDelayed(autoFocusTimeout, 3000);
					if(focusing)
					{
						onAutoFocusFailed();
						focusing = false;
						camera.cancelAutoFocus();
					}
				}catch(Exception en)
				{
					en.printStackTrace();
				}
			}
		}
		else
		{
			CameraLog.error("BaseCamera", "You must start preview before trigger focus.");
		}
	}

	@WorkerThread
	private void onCameraOpened(String cameraId, Camera camera)
	{
		CameraLog.debug("BaseCamera", "Camera has been opened success.");
		notifyCameraOpened(cameraCapabilities);
	}

	/**
	 * Queues the open; an already-open camera or an empty id is logged and ignored. The id must be
	 * a decimal camera index, and a non-numeric id throws inside the task and is reported as
	 * OPEN_CAMERA_ERROR. Called directly, it neither waits on nor closes the shared lock;
	 * openCameraWithTimeout does both.
	 */
	@Override
	@MainThread
	public void openCamera(final String cameraId)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(camera != null)
					{
						CameraLog.error("BaseCamera", "You must close current camera before open a new camera.");
						return;
					}

					if(TextUtils.isEmpty(cameraId))
					{
						CameraLog.error("BaseCamera", "Camera id must not be null or empty on open camera.");
						return;
					}

					// Open camera.
					previewPrepared = false;
					camera = Camera.open(Integer.parseInt(cameraId));

					// Capabilities are created before parameters are read, because
					// getCameraParameters writes into them.
					cameraCapabilities = createCapabilities(cameraId);
					Camera.Parameters parameters = getCameraParameters();
					// A null result, including a failed read, counts as a failed open, and
					// onOpenCameraFailed releases the camera.
					if(camera == null || parameters == null)
					{
						CameraLog.error("BaseCamera", "Failed to open camera for camera parameters is null.");
						onOpenCameraFailed(CameraError.OPEN_CAMERA_ERROR);
						return;
					}
					cameraCapabilities.updateParameters(parameters);
					onCameraOpened(cameraId, camera);

				}catch(Exception e)
				{
					e.printStackTrace();
					CameraLog.error("BaseCamera", "Failed to open camera for " + e.getMessage());
					onOpenCameraFailed(CameraError.OPEN_CAMERA_ERROR);
				}
			}
		});
	}

	/**
	 * Cancels focus and turns the flash off synchronously while the camera is still open, then
	 * queues the release. The flash change passes applyNow false, so no flash-change event is
	 * sent. The queued task checks camera again: if an earlier queued close has already cleared
	 * it, this task does nothing.
	 */
	@Override
	public void closeCamera()
	{
		if(camera == null)
		{
			CameraLog.error("BaseCamera", "You must open camera before close it.");
			return;
		}

		if(focusing)
		{
			camera.cancelAutoFocus();
			cancelAutoFocusState();
		}

		// The flash is switched off only when the device lists OFF. If the flash is already off,
		// setFlashModeInternal records nothing and apply writes no flash mode.
		if(CameraParamUtils.isSupported(FlashMode.OFF, cameraCapabilities.getFlashModes()))
		{
			createSettings().setFlashModeInternal(FlashMode.OFF, false).apply();
		}

		post(new Runnable()
		{
			@Override
			public void run()
			{
				if(camera != null)
				{
					try
					{
						camera.release();
						onCameraClosed();
					}catch(Exception e)
					{
						e.printStackTrace();
						notifyCameraError(CameraError.CLOSE_CAMERA_ERROR);
					}
				}
			}
		});
	}

	/**
	 * Ends a focus pass, reporting failure only when success is false and the device supports
	 * focus, so a metering-only device always reports success. It then clears focusing and cancels
	 * the driver's focus. In finally, even if that threw, it reapplies the captured mode when it
	 * was not AUTO, undoing the switch to AUTO made in triggerAutoFocus.
	 */
	private void restoreFocusMode(FocusMode focusMode, Camera.Parameters parameters, boolean success)
	{
		try
		{
			if(!success && cameraCapabilities.isFocusSupported())
			{
				onAutoFocusFailed();
			}
			else
			{
				onAutoFocusSuccess();
			}
			focusing = false;
			camera.cancelAutoFocus();
		}catch(Exception e)
		{
			focusing = false;
			e.printStackTrace();
		}finally
		{
			if(focusMode != FocusMode.AUTO)
			{
				parameters.setFocusMode(focusMode.toString());
				boolean applyFocusSuccess = applyParameters(parameters);
				if(applyFocusSuccess)
				{
					CameraLog.debug("BaseCamera", "Resume to " + focusMode + " mode and clear areas.");
				}
				else
				{
					CameraLog.error("BaseCamera", "Failed to resume to " + focusMode + " mode.");

				}
			}
		}
	}

	@WorkerThread
	private void dispatchPreviewFrame(byte[] data)
	{
		notifyPreviewFrame(data);
	}

	/**
	 * Releases a partly opened camera if one exists, opens the shared lock even if release throws,
	 * then reports the error twice: as an open failure and as a general camera error.
	 */
	@WorkerThread
	private void onOpenCameraFailed(@NonNull CameraError error)
	{
		CameraLog.warn("BaseCamera", "Failed to open camera.");
		try
		{
			if(camera != null)
			{
				camera.release();
				camera = null;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		openLock.open();

		notifyOpenCameraFailed(error);
		notifyCameraError(error);
	}

	/**
	 * Wraps the JPEG bytes in a PictureResult with only data set. The asserts check that a camera
	 * is open and has an aspect ratio, and they run only when Java assertions are enabled.
	 */
	@WorkerThread
	private void onJpegPictureTaken(@NonNull byte[] data)
	{
		CameraLog.debug("BaseCamera", "On JPEG picture taken.");

		CameraCapabilities cameraCapabilities = this.cameraCapabilities;
		assert cameraCapabilities != null : "Opened camera info must not be null on jpeg picture taken.";
		assert cameraCapabilities.getAspectRatio() != null : "Preview ratio must not be null on jpeg picture taken.";

		PictureResult pictureResult = new PictureResult();
		pictureResult.data = data;
		notifyPictureTaken(pictureResult);
	}

	/**
	 * Returns true only when a camera is open, the parameters are non-null and setParameters does
	 * not throw. The driver rejects a bad combination by throwing, which becomes false here.
	 */
	private boolean applyParameters(Camera.Parameters parameters)
	{
		if(camera != null && parameters != null)
		{
			try
			{
				camera.setParameters(parameters);
				return true;
			}catch(Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	@Override
	public boolean isCameraOpened()
	{
		return camera != null;
	}

	@Override
	public boolean isPreviewing()
	{
		return previewing;
	}

	@Override
	public boolean isFocusing()
	{
		return focusing;
	}

	@Override
	public boolean isSurfaceSet()
	{
		return surfaceSet;
	}

	@Override
	public boolean isSilentShutter()
	{
		return silentShutter;
	}

	/**
	 * Both mode getters return null while no camera is open, because onCameraClosed clears the
	 * capabilities.
	 */
	@Override
	@Nullable
	public FlashMode getFlashMode()
	{
		return cameraCapabilities == null ? null : cameraCapabilities.getFlashMode();
	}

	@Override
	@Nullable
	public FocusMode getFocusMode()
	{
		return cameraCapabilities == null ? null : cameraCapabilities.getFocusMode();
	}

	/**
	 * Collects parameter changes and applies them together in apply(). A setter leaves its field
	 * unset (null or -1) when the camera is closed, the value is unsupported, or the value equals
	 * the current one. An unset field is neither written nor reported.
	 */
	public class SettingsBuilder implements CameraEvent2.CameraSettings
	{
		private FlashMode flashMode = null;
		/**
		 * applyFlashNow decides only whether apply sends a flash-change event; the flash mode is
		 * written either way.
		 */
		private boolean applyFlashNow;
		private FocusMode focusMode = null;
		private PreviewSize previewSize = null;
		private PictureSize pictureSize = null;
		/**
		 * -1 marks the int fields as unset, so -1 itself can never be requested as zoom, fps,
		 * exposure, beauty level or rotation.
		 */
		private int zoom = -1;
		private int previewFps = -1;
		private int exposureCompensation = -1;
		private Boolean oisEnabled = null;
		private int[] previewFpsRange = null;
		private int beautyLevel = -1;
		private Boolean videoStabilization = null;
		private int rotation = -1;
		private SettingsBuilder()
		{
		}

		/**
		 * setFlashMode and closeCamera both come through here. Support is checked against the
		 * device's listed flash modes.
		 */
		private CameraEvent2.CameraSettings setFlashModeInternal(FlashMode flashMode, boolean applyNow)
		{
			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before set flash mode.");
				return this;
			}

			final CameraCapabilities cameraCapabilities = BaseCamera.this.cameraCapabilities;
			assert cameraCapabilities != null : "Opened camera info must not be null on set flash mode.";

			final List<FlashMode> supportedFlashModes = cameraCapabilities.getFlashModes();
			if(!CameraParamUtils.isSupported(flashMode, supportedFlashModes))
			{
				CameraLog.warn("BaseCamera", "Flash mode [" + flashMode + "] is not supported.");
				return this;
			}

			final FlashMode oldFlashMode = cameraCapabilities.getFlashMode();
			// The new mode is not recorded when it equals the current one, so apply() skips it
			// and sends no flash-change event.
			if(oldFlashMode != null && oldFlashMode.equals(flashMode))
			{
				return this;
			}
			this.flashMode = flashMode;
			this.applyFlashNow = applyNow;
			return this;
		}

		/**
		 * Reads fresh parameters, writes only the recorded fields, and sends them in one
		 * setParameters call, so a single rejected value fails the whole batch. Returns false when
		 * the parameters cannot be read.
		 */
		private boolean applyParameters()
		{
			Camera.Parameters parameters = getCameraParameters();
			if(parameters != null)
			{
				if(flashMode != null)
				{
					parameters.setFlashMode(flashMode.toString());
				}

				if(focusMode != null)
				{
					parameters.setFocusMode(focusMode.toString());
				}

				if(pictureSize != null)
				{
					parameters.setPictureSize(pictureSize.width, pictureSize.height);
					parameters.setPictureFormat(ImageFormat.JPEG);
				}

				if(previewSize != null)
				{
					parameters.setPreviewSize(previewSize.width, previewSize.height);
				}

				if(zoom != -1)
				{
					parameters.setZoom(zoom);
				}

				if(previewFps != -1)
				{
					// Looks for a supported fixed range whose bounds both equal fps times 1000,
					// since the driver's ranges are in thousandths of a frame per second. Example:
					// 30 fps matches only [30000, 30000]. A device offering just [15000, 30000]
					// gets no change, and apply still counts the batch as a success.
					List<int[]> previewFpsRanges = parameters.getSupportedPreviewFpsRange();
					if(previewFpsRanges != null && !previewFpsRanges.isEmpty())
					{
						for(int[] fpsRange : previewFpsRanges)
						{
							if(fpsRange[0] == fpsRange[1] && fpsRange[0] == previewFps * 1000)
							{
								parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
								break;
							}
						}
					}
				}

				if(exposureCompensation != -1)
				{
					parameters.setExposureCompensation(exposureCompensation);
				}

				if(oisEnabled != null)
				{
					// These keys are sent as plain strings. The setters record them only when
					// Build.MANUFACTURER matches the hard-coded name.
					parameters.set("meitu-ois-onoff", oisEnabled ? 1 : 0);
				}

				if(previewFpsRange != null && previewFpsRange.length == 2)
				{
					parameters.setPreviewFpsRange(previewFpsRange[0], previewFpsRange[1]);
				}

				if(beautyLevel != -1)
				{
					parameters.set("face-beauty", beautyLevel);
				}

				if(videoStabilization != null)
				{
					parameters.setVideoStabilization(videoStabilization);
				}

				if(rotation != -1)
				{
					parameters.setRotation(rotation);
				}

				return BaseCamera.this.applyParameters(parameters);
			}
			return false;
		}

		/**
		 * Records zoom only when it differs from the stored value; no range or support check is
		 * made here.
		 */
		@Override
		public CameraEvent2.CameraSettings setZoom(int zoom)
		{
			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before set zoom.");
				return this;
			}

			final CameraCapabilities cameraCapabilities = BaseCamera.this.cameraCapabilities;
			assert cameraCapabilities != null : "Opened camera info must not be null on set zoom";

			final int oldZoom = cameraCapabilities.getZoom();
			if(oldZoom != zoom)
			{
				this.zoom = zoom;
			}
			return this;
		}

		@Override
		public CameraEvent2.CameraSettings setFlashMode(FlashMode mode)
		{
			setFlashModeInternal(mode, true);
			return this;
		}

		/**
		 * A running focus pass is cancelled even when the requested mode equals the current one
		 * and nothing is recorded.
		 */
		@Override
		public CameraEvent2.CameraSettings setFocusMode(FocusMode focusMode)
		{
			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before set focus mode.");
				return this;
			}

			final CameraCapabilities cameraCapabilities = BaseCamera.this.cameraCapabilities;
			assert cameraCapabilities != null : "Opened camera info must not be null on set focus mode.";

			final List<FocusMode> supportedFocusModes = cameraCapabilities.getSupportedFocusModes();
			if(!CameraParamUtils.isSupported(focusMode, supportedFocusModes))
			{
				CameraLog.warn("BaseCamera", "Focus mode [" + focusMode + "] is not supported.");
				return this;
			}

			if(focusing)
			{
				camera.cancelAutoFocus();
				cancelAutoFocusState();
			}

			final FocusMode oldFocusMode = cameraCapabilities.getFocusMode();
			if(oldFocusMode != null && oldFocusMode.equals(focusMode))
			{
				return this;
			}
			this.focusMode = focusMode;
			return this;
		}

		@Override
		public CameraEvent2.CameraSettings setPictureSize(PictureSize size)
		{
			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before set picture size.");
				return this;
			}

			if(size == null)
			{
				CameraLog.error("BaseCamera", "Picture size must not be null.");
				return this;
			}

			CameraCapabilities cameraCapabilities = BaseCamera.this.cameraCapabilities;
			assert cameraCapabilities != null : "Opened camera info must not be null on set picture size";

			// An equal size is not recorded, so apply neither writes it nor sends a size-changed
			// event.
			final Resolution oldPictureSize = cameraCapabilities.getCurrentPictureSize();
			if(oldPictureSize != null && oldPictureSize.equals(size))
			{
				return this;
			}
			this.pictureSize = size;
			return this;
		}

		/**
		 * Records the size when none is stored yet or it differs. On success, apply then marks
		 * sizeSet and may prepare preview.
		 */
		@Override
		public CameraEvent2.CameraSettings setPreviewSize(PreviewSize previewSize)
		{
			if(previewSize == null)
			{
				CameraLog.error("BaseCamera", "Preview size must not be null on set preview size.");
				return this;
			}

			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before set preview size.");
				return this;
			}

			CameraCapabilities cameraInfo = BaseCamera.this.cameraCapabilities;
			assert cameraInfo != null : "Opened camera info must not be null on set preview size.";

			final Resolution oldPreviewSize = cameraInfo.getCurrentPreviewSize();
			if(oldPreviewSize == null || !oldPreviewSize.equals(previewSize))
			{
				this.previewSize = previewSize;
			}

			return this;
		}

		/**
		 * Recorded only when the manufacturer matches the hard-coded name and the camera is not
		 * back-facing; otherwise the call is ignored without a log.
		 */
		@Override
		public CameraEvent2.CameraSettings setOisEnabled(boolean enable)
		{
			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before setMeiosOisEnabled.");
				return this;
			}

			CameraCapabilities caps = BaseCamera.this.cameraCapabilities;
			assert caps != null : "Opened camera info must not be null on setMeiosOisEnabled";

			if("Meitu".equalsIgnoreCase(Build.MANUFACTURER) && caps.getFacing() != Facing.BACK)
			{
				this.oisEnabled = enable;
			}
			return this;
		}

		@Override
		public CameraEvent2.CameraSettings setVideoStabilization(boolean enabled)
		{
			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before set video stabilization.");
				return this;
			}

			this.videoStabilization = enabled;
			return this;
		}

		@Override
		public CameraEvent2.CameraSettings setRotation(int rotation)
		{
			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before set rotation.");
				return this;
			}

			this.rotation = rotation;
			return this;
		}

		/**
		 * Stored as frames per second; applyParameters converts it to thousandths when it matches
		 * ranges.
		 */
		@Override
		public CameraEvent2.CameraSettings setPreviewFps(int fps)
		{
			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before setPreviewFps.");
				return this;
			}

			this.previewFps = fps;

			return this;
		}

		/**
		 * Negative levels are ignored, which also keeps -1 as the unset marker.
		 */
		@Override
		public CameraEvent2.CameraSettings setBeautyLevel(int level)
		{
			if(camera == null)
			{
				CameraLog.error("BaseCamera", "You must open camera before setMeiosBeautyLevel.");
				return this;
			}

			if("Meitu".equalsIgnoreCase(Build.MANUFACTURER) && level >= 0)
			{
				this.beautyLevel = level;
			}
			return this;
		}

		/**
		 * Applies the batch, then on failure logs the recorded values and reports
		 * INIT_CAMERA_PARAMETERS_ERROR. On success it copies the recorded values into the
		 * capabilities, if they are still present, and notifies listeners. Recorded fields are not
		 * reset, so a second apply sends the same values again.
		 */
		@Override
		public boolean apply()
		{
			boolean success = applyParameters();
			CameraCapabilities cameraCapabilities = BaseCamera.this.cameraCapabilities;
			if(!success)
			{
				if(flashMode != null)
				{
					CameraLog.error("BaseCamera", "Failed to set flash mode: " + flashMode);
				}
				if(focusMode != null)
				{
					CameraLog.error("BaseCamera", "Failed to set focus mode: " + focusMode);
				}
				if(previewSize != null)
				{
					CameraLog.error("BaseCamera", "Failed to set preview size: " + previewSize);
				}
				if(pictureSize != null)
				{
					CameraLog.error("BaseCamera", "Failed to set picture size: " + pictureSize);
				}
				if(zoom != -1)
				{
					CameraLog.error("BaseCamera", "Failed to set zoom value: " + zoom);
				}
				if(previewFps != -1)
				{
					CameraLog.error("BaseCamera", "Failed to set preview fps: " + previewFps);
				}
				if(exposureCompensation != -1)
				{
					CameraLog.error("BaseCamera", "Failed to set exposure value: " + exposureCompensation);
				}
				if(videoStabilization != null)
				{
					CameraLog.error("BaseCamera", "Failed Set video stabilization: " + videoStabilization);
				}
				notifyCameraError(CameraError.INIT_CAMERA_PARAMETERS_ERROR);
			}
			else if(cameraCapabilities != null)
			{
				if(flashMode != null)
				{
					cameraCapabilities.setFlashMode(flashMode);
					if(applyFlashNow)
					{
						notifyFlashModeChanged(flashMode);
					}
					CameraLog.debug("BaseCamera", "Set flash mode: " + flashMode);
				}

				if(focusMode != null)
				{
					cameraCapabilities.setFocusMode(focusMode);
					notifyFocusModeChanged(focusMode);
					CameraLog.debug("BaseCamera", "Set focus mode: " + focusMode);
				}

				// A new preview size completes the surface-plus-size condition. tryStartPreview
				// runs before the size-changed event, so prepare-start-preview listeners hear
				// first.
				if(previewSize != null)
				{
					cameraCapabilities.setPreviewSize(previewSize);
					sizeSet = true;
					tryStartPreview();
					notifyPreviewSizeChanged(previewSize);
					CameraLog.debug("BaseCamera", "Set preview size: " + previewSize);
				}

				if(pictureSize != null)
				{
					cameraCapabilities.setPictureSize(pictureSize);
					notifyPictureSizeChanged(pictureSize);
					CameraLog.debug("BaseCamera", "Set picture size: " + pictureSize);
				}

				if(zoom != -1)
				{
					cameraCapabilities.setZoom(zoom);
					CameraLog.debug("BaseCamera", "Set zoom value: " + zoom);
				}

				if(previewFps != -1)
				{
					CameraLog.debug("BaseCamera", "Set preview fps: " + previewFps);
				}

				if(exposureCompensation != -1)
				{
					CameraLog.debug("BaseCamera", "Set exposure value: " + exposureCompensation);
				}

				if(videoStabilization != null)
				{
					CameraLog.debug("BaseCamera", "Set video stabilization: " + videoStabilization);
				}

				if(rotation != -1)
				{
					cameraCapabilities.setRotation(rotation);
					CameraLog.debug("BaseCamera", "Set rotation: " + rotation);
				}
			}

			return success;
		}
	}

	/**
	 * Announces preparation once both a surface and a size are set. After that, previewPrepared
	 * keeps further surface or size changes quiet until clearing the surface, closing the camera
	 * or a new open resets it.
	 */
	private void tryStartPreview()
	{
		if(sizeSet && surfaceSet && !previewPrepared)
		{
			prepareStartPreview();
			previewPrepared = true;
		}
	}

	private void prepareStartPreview()
	{
		CameraLog.debug("BaseCamera", "Camera is prepared to start preview.");
		notifyPrepareStartPreview();
	}

	private class ShutterCallback implements Camera.ShutterCallback
	{
		@Override
		public void onShutter()
		{
			notifyShutter();
		}
	}

	/**
	 * Runs when the JPEG is ready: logs the capture time, delivers the data, then restores the
	 * ringer through afterTakePicture.
	 */
	private class PictureCallback implements Camera.PictureCallback
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			long takePictureCostTime = System.currentTimeMillis() - takePictureStartTime;
			CameraLog.debug("BaseCamera", "It takes " + takePictureCostTime + "ms to take picture(" + cameraCapabilities.getCurrentPictureSize() + ").");
			onJpegPictureTaken(data);
			afterTakePicture();
		}
	}

	/**
	 * Hands each buffer back to the driver's queue after listeners are notified. Listeners must
	 * not keep the array after notifyPreviewFrame returns, because the driver fills it again with
	 * later frames.
	 */
	private class PreviewCallback implements Camera.PreviewCallback
	{
		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			dispatchPreviewFrame(data);
			camera.addCallbackBuffer(data);
		}
	}
}
