/*
 * Runs a camera screen that previews on a SurfaceView, focuses on a tap or the take button, and
 * saves each JPEG under a dated folder on external storage. In map mode each photo is also
 * recorded, with a thumbnail, in gallery and photo tables reached through MapPointDBProvider.
 * Control flows from surfaceChanged into initCamera, then through focusOnTouch and the autofocus
 * callbacks to takePicture and JpegPhoto. From there FMSavePhotoTask hands off to a worker thread
 * running saveCurrentPhoto, makePhotoFile and scalePhotoToDB, which returns the thumbnail to the
 * main thread via handleMessage. The flags bIfPreview, bCanTakePhoto and m_bFocused gate which
 * step a tap or button may start.
 */
package com.GarteTia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class CameraMain extends Activity implements SurfaceHolder.Callback, Handler.Callback {
	private String TAG = "FriendMap.CameraMain";

	/**
	 * Appended to the external storage root, then a yyyy_MM_dd folder, for every mode other than
	 * PHOTO_MODE_MAP.
	 */
	public static final String CHAT_PHOTO_DIR = "/FriendMap/Chat/picture/";

	/**
	 * Read from the "PhotoMode" extra; PHOTO_MODE_MAP alone stores photos and thumbnails in the
	 * database, while the chat modes just write the file.
	 */
	public static final int PHOTO_MODE_MAP = 0;
	public static final int PHOTO_MODE_CHAT = 1;
	public static final int PHOTO_MODE_MAPCHAT = 2;

	public static final int PHOTO_VIEWMODE_GALLY = 1;
	public static final int PHOTO_VIEWMODE_PHOTO = 2;

	public static final String MAP_PHOTO_DIR = "/FriendMap/DCIM/";

	private SurfaceHolder mSurfaceHolder01;

	private Handler m_handler;

	private Camera mCamera01;

	private Date m_DateGally;

	/**
	 * True from startPreview in initCamera until JpegPhoto or resetCamera stops the preview;
	 * initCamera opens a camera while it is false.
	 */
	private boolean bIfPreview = false;

	/**
	 * Cleared when a JPEG arrives and set again once saving finishes; while false, takePicture
	 * shows a wait toast instead of shooting.
	 */
	private boolean bCanTakePhoto = true;

	private SurfaceView mSurfaceView01;

	/**
	 * Set by makePhotoFile and read by saveCurrentPhoto, scalePhotoToDB (stored as FILENAME) and
	 * the system camera result.
	 */
	File m_CurrentPhotoFile;

	/**
	 * Stay -1 unless map mode supplies "PhotoLat" and "PhotoLng"; written into both gallery and
	 * photo rows.
	 */
	private int m_iPhotoLat = -1;
	private int m_iPhotoLng = -1;

	private ImageView m_ImageView01;

	/**
	 * Created lazily by createFocusRect the first time a focus frame is shown, then reused.
	 */
	private DrawCaptureRect m_focus;

	/**
	 * True after a focus-only pass succeeds; a tap then shoots at once instead of focusing again.
	 */
	private boolean m_bFocused = false;

	private int m_iPhotoMode;

	/**
	 * Reported back to the caller by returnNormal as the ReturnMode extra.
	 */
	private boolean m_bGallychanged = false;

	/**
	 * Carries the JPEG bytes from FMSavePhotoTask to the save thread it starts.
	 */
	private byte m_CurrentData[];

	/**
	 * Focus-then-shoot path. On success it shoots at once and hides the frame; on failure it shows
	 * a red frame, takes no picture, and lets the timer hide the frame after 3 seconds.
	 */
	private Camera.AutoFocusCallback onAutoFocusTack = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				if (m_focus == null)
					createFocusRect();
				m_bFocused = true;

				m_focus.setColorFill(getResources().getColor(R.color.light_green));
				m_focus.setVisibility(View.VISIBLE);
				m_focus.bringToFront();
				mCamera01.takePicture(shutterCallback, null, jpegCallback);

				if (m_focus != null)
					m_focus.setVisibility(View.GONE);
				m_bFocused = false;
			} else {
				if (m_focus == null)
					createFocusRect();
				m_bFocused = false;

				m_focus.setColorFill(getResources().getColor(R.color.light_red));
				m_focus.setVisibility(View.VISIBLE);
				m_focus.bringToFront();
				startFocusTimer();

			}
		}
	};

	/**
	 * Focus without shooting. Success leaves m_bFocused true, so a tap or the take button within
	 * the next 3 seconds shoots without focusing again. The timer then clears the flag through
	 * MSG_FOCUS_TIMER.
	 */
	private Camera.AutoFocusCallback onAutoFocus = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				if (m_focus == null)
					createFocusRect();
				m_bFocused = true;

				m_focus.setColorFill(getResources().getColor(R.color.light_green));
				m_focus.setVisibility(View.VISIBLE);
				m_focus.bringToFront();
				startFocusTimer();

			} else {
				if (m_focus == null)
					createFocusRect();
				m_bFocused = false;

				m_focus.setColorFill(getResources().getColor(R.color.light_red));
				m_focus.setVisibility(View.VISIBLE);
				m_focus.bringToFront();
				startFocusTimer();
			}

		}
	};

	/**
	 * Stays -1 until makePhotoFile resolves a gallery in map mode; doOnImageClick opens PhotoShow
	 * when it is at least 0.
	 */
	private int m_iCurrentGally = -1;

	private int m_iViewMode = PHOTO_VIEWMODE_PHOTO;

	private Camera.ShutterCallback shutterCallback = new Shutter();
	private Camera.PictureCallback rawCallback = new RawPhoto();

	/**
	 * Set by makePhotoFile when it inserted a gallery row, so savePhotoToDB links the first photo
	 * as that gallery's preview.
	 */
	boolean m_bIsNewGally = false;

	private Camera.PictureCallback jpegCallback = new JpegPhoto();

	/**
	 * Passed through unchanged to PhotoShow and gally.
	 */
	private String m_sMyNumber;

	/**
	 * ID_INTENT_SYSCAMERA is the system camera started by doSysTakePhoto. It wrote into m_CurrentPhotoFile,
	 * so that file is decoded and stored like an in-app shot. Shooting stays blocked until it
	 * finishes or fails.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The gallery screen says whether it changed anything, so returnNormal can pass that on.
		case FMMessage.ID_INTENT_GALLY:
			if (resultCode == RESULT_OK && data != null) {
				int iReturnMode;
				iReturnMode = data.getIntExtra("ReturnMode", gally.RETURNMODE_NONE);

				switch (iReturnMode) {
				case gally.RETURNMODE_NONE:
					m_bGallychanged = false;
					break;
				case gally.RETURNMODE_GALLYCHANGE:
					m_bGallychanged = true;
					break;
				}
			}
			break;
		case FMMessage.ID_INTENT_SYSCAMERA:
			if (resultCode == RESULT_OK) {
				bCanTakePhoto = false;
				try {
					Bitmap returnPhoto = BitmapFactory.decodeFile(m_CurrentPhotoFile.getPath());
					// Chat modes leave the file the system camera wrote as it is; map mode adds a
					// thumbnail row and bumps the gallery count.
					if (m_iPhotoMode == PHOTO_MODE_MAP) {
						scalePhotoToDB(returnPhoto, m_bIsNewGally);
						updateCountFromDB();
					}
					bCanTakePhoto = true;
				} catch (Exception e) {
					makeTextToast(R.string.err_savesyscamera, false);
					bCanTakePhoto = true;
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	protected void onPause() {
		// Releasing here frees the camera while paused; initCamera is reached again through
		// surfaceChanged or the return button.
		resetCamera();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The first tap focuses, while the preview runs. A tap while still focused shoots instead.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (m_bFocused) {
				takePicture(false);
			} else if (bIfPreview) {
				// The raw tap position is kept in these fields, while the frame drawn by
				// focusOnTouch stays centred on screen.
				m_fTouchX = event.getRawX();
				m_fTouchY = event.getRawY();
				focusOnTouch(false);
			}
		}

		return true;
	}

	private float m_fTouchX, m_fTouchY;
	/**
	 * Builds a 100x100 frame centred on the display and overlays it on the layout; on a 480x800
	 * screen it starts at left 190, top 350.
	 */
	private void createFocusRect() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int iScreenW = dm.widthPixels;
		int iScreenH = dm.heightPixels;
		m_focus = new DrawCaptureRect(this, iScreenW / 2 - 50, iScreenH / 2 - 50, 100, 100, getResources().getColor(R.color.light_green));
		addContentView(m_focus, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
	}

	Timer m_timerFocus;
	static final String TIMER_FOCUS = "TIMER_FOCUS";

	/**
	 * A new Timer is made for every call. Its task runs on the timer thread, so it posts message
	 * MSG_FOCUS_TIMER rather than touching views.
	 */
	private void startFocusTimer() {
		m_timerFocus = new Timer(TIMER_FOCUS);
		m_timerFocus.schedule(new FMFocusTimer(), 3000);
	}

	/**
	 * Runs on the timer thread; m_handler was built on the main thread in onCreate, so
	 * sendToTarget moves the work there.
	 */
	private void sendStopFocusMessage() {
		Message msg = m_handler.obtainMessage();
		// stop-focus message, handled in handleMessage
		msg.what = FMMessage.MSG_FOCUS_TIMER;
		msg.sendToTarget();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.cameramain);

		m_handler = new Handler(this);

		// A missing card only warns here; the take button checks again before each shot.
		if (checkSDCard() == false) {
			makeTextToast(R.string.err_nosd, true);
		}

		m_ImageView01 = (ImageView) findViewById(R.id.img_camera);

		m_ImageView01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doOnImageClick();
			}

		});

		mSurfaceView01 = (SurfaceView) findViewById(R.id.mSurfaceView1);
		mSurfaceView01.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Taps on the preview surface go through onTouchEvent, so they focus or shoot.
				return onTouchEvent(event);
			}
		});

		mSurfaceHolder01 = mSurfaceView01.getHolder();
		// Surface callbacks drive the camera's lifetime: surfaceChanged opens it and
		// surfaceDestroyed releases it.
		mSurfaceHolder01.addCallback(this);
		mSurfaceHolder01.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		ImageButton btnSys = (ImageButton) findViewById(R.id.btn_camera_sys);
		btnSys.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSysTakePhoto();
			}
		});

		ImageButton btnReturn = (ImageButton) findViewById(R.id.btn_camera_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// In map mode, or while the preview runs, the button leaves the screen; in a chat
				// mode after a shot has stopped the preview, it restarts the preview instead.
				if (m_iPhotoMode == PHOTO_MODE_MAP || bIfPreview == true) {
					returnNormal();
				} else {
					initCamera();
				}
			}
		});

		Bundle extras = getIntent().getExtras();
		// getInt yields 0, which is PHOTO_MODE_MAP, when the extra is absent.
		m_iPhotoMode = extras.getInt("PhotoMode");
		if (m_iPhotoMode == PHOTO_MODE_MAP) {
			m_iPhotoLat = extras.getInt("PhotoLat");
			m_iPhotoLng = extras.getInt("PhotoLng");
		}
		m_sMyNumber = extras.getString("MyNumber");

		ImageButton btnTake = (ImageButton) findViewById(R.id.btn_camera_take);
		btnTake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (checkSDCard()) {
					// Already focused means shoot now; otherwise focus first and let
					// onAutoFocusTack shoot.
					takePicture(m_bFocused ? false : true);
				} else {
					Toast.makeText(CameraMain.this,
							getString(R.string.err_nosd),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		returnNormal();
	}

	/**
	 * Finishes with RESULT_OK and a ReturnMode extra, so the caller learns whether gallery data
	 * changed.
	 */
	private void returnNormal() {
		Intent returnIntent = new Intent();
		if (m_bGallychanged)
			returnIntent.putExtra("ReturnMode", gally.RETURNMODE_GALLYCHANGE);
		else
			returnIntent.putExtra("ReturnMode", gally.RETURNMODE_NONE);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	public int getViewMode() {
		return m_iViewMode;
	}

	/**
	 * Values outside 1..2, such as 0 or 3, fall back to PHOTO_VIEWMODE_PHOTO.
	 */
	public void setViewMode(int iViewMode) {
		if (iViewMode > 0 && iViewMode <= 2) {
			m_iViewMode = iViewMode;
		} else {
			m_iViewMode = PHOTO_VIEWMODE_PHOTO;
		}
	}

	/**
	 * Thumbnail taps do nothing in the chat modes. Otherwise they open the last photo of the known
	 * gallery, or the gallery list when no gallery is known or gallery view mode is set.
	 */
	private void doOnImageClick() {
		if (m_iPhotoMode != PHOTO_MODE_CHAT && m_iPhotoMode != PHOTO_MODE_MAPCHAT) {
			if (m_iViewMode != PHOTO_VIEWMODE_GALLY && m_iCurrentGally >= 0) {
				intoPhotos();
			} else {
				intoPhotoGally();
			}
		}
	}

	private void intoPhotos() {
		Intent intentPhoto = new Intent(CameraMain.this, PhotoShow.class);
		intentPhoto.putExtra("Current Gallery", m_iCurrentGally);
		intentPhoto.putExtra("Current Photo", PhotoShow.PHOTOSHOW_POS_LAST);
		intentPhoto.putExtra("MyNumber", m_sMyNumber);
		// Started without a result, so changes made in PhotoShow do not set m_bGallychanged.
		startActivity(intentPhoto);
	}

	private void intoPhotoGally() {
		Intent intentGally = new Intent(CameraMain.this, gally.class);
		intentGally.putExtra("Current Gallery", m_iCurrentGally);
		intentGally.putExtra("Current Photo", PhotoShow.PHOTOSHOW_POS_GALLYID);
		intentGally.putExtra("MyNumber", m_sMyNumber);
		startActivityForResult(intentGally, FMMessage.ID_INTENT_GALLY);
	}

	/**
	 * Opens the camera when not previewing, picks a picture size, sizes the preview to the screen,
	 * sets orientation, and starts the preview. If Camera.open throws, mCamera01 stays null and
	 * nothing more happens.
	 */
	private void initCamera() {
		if (bIfPreview == false) {
			try {
				mCamera01 = Camera.open();
			} catch (Exception e) {
				Log.i("Camera.open()", "Exceptione :" + e);
			}
		}
		if (mCamera01 != null && bIfPreview == false) {
			Camera.Parameters parameters = mCamera01.getParameters();
			Camera.Size sizePreview = parameters.getPreviewSize();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			int iPictureW = parameters.getPictureSize().width;
			int iPictureH = parameters.getPictureSize().height;
			List<Camera.Size> lstSize = parameters.getSupportedPictureSizes();
			boolean bHad34 = false;
			// pick the largest 4:3 picture size
			if (lstSize.get(0).width < lstSize.get(lstSize.size() - 1).width) {
				// The ascending list is scanned from its end so the first 4:3 hit is the largest;
				// the else branch does the same for a descending list from its start.
				for (int i = lstSize.size() - 1; i >= 0; i--) {
					// The 4:3 test uses integer division: 2048x1536 gives 512 and 512, which
					// matches, while 1280x720 gives 320 and 240, which does not.
					if (lstSize.get(i).width / 4 == lstSize.get(i).height / 3) {
						bHad34 = true;
						iPictureW = lstSize.get(i).width;
						iPictureH = lstSize.get(i).height;
						break;
					}
				}
			} else {
				for (int i = 0; i < lstSize.size(); i++) {
					if (lstSize.get(i).width / 4 == lstSize.get(i).height / 3) {
						bHad34 = true;
						iPictureW = lstSize.get(i).width;
						iPictureH = lstSize.get(i).height;
						break;
					}
				}
			}
			if (!bHad34) {
				// With no 4:3 size, the middle entry is used, for example index 2 of five sizes.
				int iCenter = lstSize.size() / 2;
				iPictureW = lstSize.get(iCenter).width;
				iPictureH = lstSize.get(iCenter).height;
			}

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// In portrait the screen's height and width are passed swapped, since camera sizes
				// are landscape; a 480x800 portrait screen asks for 800x480.
				parameters.setPreviewSize(dm.heightPixels, dm.widthPixels);
				parameters.setPictureSize(iPictureW, iPictureH);
				// setDisplayOrientation and setRotation exist from FROYO on; older builds get the
				// raw "orientation" and "rotation" keys instead.
				if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
					mCamera01.setDisplayOrientation(90);
					parameters.setRotation(90);
				} else {
					parameters.set("orientation", "portrait");
					parameters.set("rotation", 90);
				}
			} else {
				parameters.setPreviewSize(dm.widthPixels, dm.heightPixels);
				parameters.setPictureSize(iPictureW, iPictureH);
				if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
					mCamera01.setDisplayOrientation(0);
					parameters.setRotation(0);
				} else {
					parameters.set("orientation", "landscape");
					parameters.set("rotation", 0);
				}
			}

			parameters.setPictureFormat(PixelFormat.JPEG);// 设置照片的输出格式
			// A preview size the camera lacks makes it refuse every parameter, so its own stays then.
			if (!parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()))
				parameters.setPreviewSize(sizePreview.width, sizePreview.height);
			// A refused parameter set is only logged, and the camera keeps its previous settings.
			try {
				mCamera01.setParameters(parameters);
			} catch (Exception e) {
				Log.i("archermind-------->", "Exceptione :" + e);
			}

			// If the surface cannot be attached, the camera is released and bIfPreview stays
			// false, so a later initCamera opens it anew.
			try {
				mCamera01.setPreviewDisplay(mSurfaceHolder01);
			} catch (IOException e) {
				mCamera01.release();
				mCamera01 = null;
				e.printStackTrace();
				return;
			}
			mCamera01.startPreview();
			bIfPreview = true;
		}
	}

	/**
	 * isNeedFocus routes through focusOnTouch(true), so the shot itself happens in
	 * onAutoFocusTack. The wait toast covers no camera, no preview, and a save still running.
	 */
	private void takePicture(boolean isNeedFocus) {
		if (mCamera01 != null && bIfPreview && bCanTakePhoto) {
			if (isNeedFocus) {
				focusOnTouch(true);
			} else {
				mCamera01.takePicture(shutterCallback, null, jpegCallback);

				if (m_focus != null)
					m_focus.setVisibility(View.GONE);
				m_bFocused = false;
			}
		} else {
			makeTextToast(R.string.wait_save_photo, false);
		}
	}

	/**
	 * Called from onPause and surfaceDestroyed; afterwards mCamera01 is null and bIfPreview false,
	 * so initCamera starts over.
	 */
	private void resetCamera() {
		// An open camera is released, previewing or not.
		if (mCamera01 != null) {
			mCamera01.stopPreview();
			bIfPreview = false;
			mCamera01.release();
			mCamera01 = null;
		}
	}

	private class Shutter implements Camera.ShutterCallback {

		public Shutter() {
			super();
		}

		@Override
		public void onShutter() {
		}
	}

	private class RawPhoto implements Camera.PictureCallback {

		public RawPhoto() {
			super();
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}

	}

	private class JpegPhoto implements Camera.PictureCallback {

		public JpegPhoto() {
			super();
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The preview is stopped and shooting is blocked until the save path sets
			// bCanTakePhoto back to true, in scalePhotoToDB in map mode. In map mode the preview
			// restarts at once, while the save runs on another thread.
			mCamera01.stopPreview();
			bIfPreview = false;
			bCanTakePhoto = false;

			makeTextToast(R.string.savephoto, true);

			new FMSavePhotoTask().execute(data);

			if (m_iPhotoMode == PHOTO_MODE_CHAT || m_iPhotoMode == PHOTO_MODE_MAPCHAT) {
				// Chat modes put the app icon in the thumbnail view rather than a thumbnail of the
				// shot.
				m_ImageView01.setImageResource(R.drawable.icon);
			}

			// Chat modes leave the preview stopped until the return button calls initCamera.
			if (m_iPhotoMode == PHOTO_MODE_MAP)
				initCamera();
		}
	}

	/**
	 * The background method stores the bytes in m_CurrentData, starts a separate Thread that runs
	 * saveCurrentPhoto, cancels the task, and returns at once.
	 */
	class FMSavePhotoTask extends AsyncTask<byte[], String, String> {
		@Override
		protected String doInBackground(byte[]... data) {
			m_CurrentData = data[0];

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					saveCurrentPhoto(m_CurrentData);
				}
			});

			thread.start();
			cancel(true);
			return null;
		}
	}

	/**
	 * Names the file yyyyMMdd_HHmmss.jpg inside a yyyy_MM_dd folder and sets m_DateGally, which
	 * the database methods reuse. It must therefore run before them. In map mode a new folder gets
	 * a new gallery row, while an existing folder reuses the newest row for that date or creates
	 * one if none is found.
	 */
	private void makePhotoFile() {
		String sCurrentFile = DateFormat.format("yyyyMMdd_HHmmss",
				Calendar.getInstance(Locale.CHINA))
				+ ".jpg";
		// 从手机SD里存储数据
		File filePhoto;

		m_DateGally = Calendar.getInstance().getTime();
		String sDate = DateFormat.format("yyyy_MM_dd", m_DateGally).toString();
		m_bIsNewGally = false;
		if (m_iPhotoMode == PHOTO_MODE_MAP) {
			filePhoto = new File(Environment.getExternalStorageDirectory()
					+ MAP_PHOTO_DIR + sDate);
			if (filePhoto.exists() == false) {
				filePhoto.mkdirs();
				m_iCurrentGally = this.addNewGallyToDBUpdateCount();
				m_bIsNewGally = true;
			} else {
				m_iCurrentGally = this.getGallyIDFromDB();
				if (m_iCurrentGally == -1) {
					m_iCurrentGally = this.addNewGallyToDBUpdateCount();
					m_bIsNewGally = true;
				}
			}
		} else {
			filePhoto = new File(Environment.getExternalStorageDirectory()
					+ CHAT_PHOTO_DIR + sDate);
			if (filePhoto.exists() == false) {
				filePhoto.mkdirs();
			}
		}

		m_CurrentPhotoFile = new File(filePhoto, sCurrentFile);
	}

	/**
	 * Runs on the save thread. It decodes the camera JPEG and re-encodes it at quality 90 into
	 * m_CurrentPhotoFile. In map mode scalePhotoToDB then unblocks shooting; chat modes unblock it
	 * here directly.
	 */
	private void saveCurrentPhoto(byte[] data) {
		Bitmap bmpCurrent = BitmapFactory.decodeByteArray(data, 0, data.length);

		makePhotoFile();
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(m_CurrentPhotoFile));
			// bmp是从mCamera01中获取的位图数据
			bmpCurrent.compress(Bitmap.CompressFormat.JPEG, 90, bos);
			bos.flush();
			bos.close();

			// 保存到数据库
			if (m_iPhotoMode == PHOTO_MODE_MAP) {
				scalePhotoToDB(bmpCurrent, m_bIsNewGally);
				updateCountFromDB();
			} else
				bCanTakePhoto = true;

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales the photo so its long side is about 100 px (landscape) or 90 px (portrait). A
	 * 2048x1536 shot gives a ratio of 20 and a 102x76 thumbnail; 1536x2048 gives a ratio of 22 and
	 * 69x93. The thumbnail is JPEG-encoded at quality 70, stored, and sent to the view.
	 */
	private void scalePhotoToDB(Bitmap currentPhoto, boolean bIsNewGally) {
		int iW = currentPhoto.getWidth();
		int iH = currentPhoto.getHeight();
		int iRatio;
		if (iH > iW) {
			iRatio = iH / 90;
		} else
			iRatio = iW / 100;

		Bitmap bmpShow;
		bmpShow = Bitmap
				.createScaledBitmap(currentPhoto, iW / iRatio, iH / iRatio, false);
		ByteArrayOutputStream strmThum = new ByteArrayOutputStream();
		bmpShow.compress(Bitmap.CompressFormat.JPEG, 70, strmThum);

		savePhotoToDB(m_CurrentPhotoFile.toString(), strmThum.toByteArray(),
				bIsNewGally);
		// Makes returnNormal report RETURNMODE_GALLYCHANGE.
		m_bGallychanged = true;

		// 显示略图
		sendImageViewMsg(strmThum.toByteArray());

		// In map mode, this is where shooting becomes possible again.
		bCanTakePhoto = true;
	}

	/**
	 * Called from the save thread; handleMessage decodes and shows the bytes on the main thread.
	 */
	private void sendImageViewMsg(byte[] bmpData) {
		Message msg = m_handler.obtainMessage();
		// photo preview message, handled in handleMessage
		msg.what = FMMessage.MSG_CAMERA_PREVIEW;
		Bundle data = new Bundle();
		data.putByteArray(BUNDLE_CAMERA_PREVIEW, bmpData);
		msg.setData(data);
		msg.sendToTarget();
	}

	public static final String BUNDLE_CAMERA_PREVIEW = "PhotoPreview";

	/**
	 * Inserts a gallery row named by the date with ITEMCOUNT 0, then queries that date
	 * newest-first and returns column 0 as the new ID, or -1 if nothing matches. The count itself
	 * is raised later by updateCountFromDB.
	 */
	private int addNewGallyToDBUpdateCount() {
		String sAuto = getString(R.string.create_gallery);
		ContentResolver crDB = getContentResolver();
		ContentValues cvValue = new ContentValues();
		String sDate = DateFormat.format("yyyy_MM_dd", m_DateGally).toString();
		cvValue.put("DATENAME", sDate);
		cvValue.put("DESCRIPTION", sAuto);
		cvValue.put("ITEMCOUNT", 0);
		cvValue.put("LAT", m_iPhotoLat);
		cvValue.put("LNG", m_iPhotoLng);
		cvValue.put("SELECTED", 1);

		crDB.insert(MapPointDBProvider.DB_GALLY_URI, cvValue);

		// 返回当前Gally ID
		String sWhere = "DATENAME='" + sDate + "'";
		String sOrder = "ID DESC";
		Cursor cursor = crDB.query(MapPointDBProvider.DB_GALLY_URI, null,
				sWhere, null, sOrder);
		int iReturn = -1;
		if (cursor.moveToFirst()) {
			iReturn = cursor.getInt(0);
		}

		cursor.close();

		return iReturn;
	}

	/**
	 * Finds the newest gallery row for m_DateGally, reads column 4 as its item count, and writes
	 * that count plus one back by ID. It relies on ID being column 0 and ITEMCOUNT column 4.
	 */
	private int updateCountFromDB() {
		ContentResolver crDB = getContentResolver();
		String sDate = DateFormat.format("yyyy_MM_dd", m_DateGally).toString();

		// 检查图集是否存在
		String sWhere = "DATENAME = '" + sDate + "'";
		String sOrder = "ID DESC";
		Cursor cursor = crDB.query(MapPointDBProvider.DB_GALLY_URI, null,
				sWhere, null, sOrder);
		int iReturn = 0, iCount = 0;
		if (cursor.moveToFirst()) {
			iReturn = cursor.getInt(0);
			iCount = cursor.getInt(4);
			ContentValues cvValue = new ContentValues();
			cvValue.put("ITEMCOUNT", ++iCount);

			sWhere = "ID= " + iReturn;
			crDB.update(MapPointDBProvider.DB_GALLY_URI, cvValue, sWhere, null);
		}

		cursor.close();

		return iCount + 1;
	}

	/**
	 * Returns the ID of the newest gallery row for m_DateGally, or -1 when none exists.
	 */
	private int getGallyIDFromDB() {
		ContentResolver crDB = getContentResolver();
		String sDate = DateFormat.format("yyyy_MM_dd", m_DateGally).toString();
		String sWhere = "DATENAME = '" + sDate + "'";
		String sOrder = "ID DESC";
		Cursor cursor = crDB.query(MapPointDBProvider.DB_GALLY_URI, null,
				sWhere, null, sOrder);
		int iReturn = -1;
		if (cursor.moveToFirst()) {
			iReturn = cursor.getInt(0);
		}
		cursor.close();

		return iReturn;
	}

	/**
	 * Inserts the photo row with gallery ID, file path, capture time in milliseconds, position and
	 * thumbnail bytes.
	 */
	private void savePhotoToDB(String sFileName, byte[] bmpThum,
			boolean bIsNewGally) {
		ContentResolver crDB = getContentResolver();
		ContentValues cvValues = new ContentValues();

		cvValues.put("GALLYID", m_iCurrentGally);
		cvValues.put("FILENAME", sFileName);
		cvValues.put("DATETIME", m_DateGally.getTime());
		cvValues.put("LAT", m_iPhotoLat);
		cvValues.put("LNG", m_iPhotoLng);
		cvValues.put("THUMB", bmpThum);

		crDB.insert(MapPointDBProvider.DB_PHOTO_URI, cvValues);

		// a new gallery uses its first photo as preview
		if (bIsNewGally) {

			// The new photo's ID is read back by querying its FILENAME; if no row is found, the
			// gallery keeps no PHOTOID.
			String sWhere = "FILENAME='"
					+ sFileName + "'";
			Cursor cr = crDB.query(MapPointDBProvider.DB_PHOTO_URI, null,
					sWhere, null, null);
			int iPhotoID = -1;
			if (cr.moveToFirst()) {
				iPhotoID = cr.getInt(0);
			}
			cr.close();

			if (iPhotoID >= 0) {
				ContentValues cvGally = new ContentValues();
				String sGallySel = "ID="
						+ m_iCurrentGally;
				cvGally.put("PHOTOID", iPhotoID);
				crDB.update(MapPointDBProvider.DB_GALLY_URI, cvGally,
						sGallySel, null);
			}
		}

	}

	private void makeTextToast(int iR, boolean isLong) {
		if (isLong)
			Toast.makeText(this, getResources().getText(iR).toString(),
					Toast.LENGTH_LONG).show();
		else
			Toast.makeText(this, getResources().getText(iR).toString(),
					Toast.LENGTH_SHORT).show();
	}

	/**
	 * Counts only MEDIA_MOUNTED as present, so a card mounted read-only is treated as missing.
	 */
	private boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Repeated surface changes during a preview do nothing, because initCamera checks
		// bIfPreview.
		initCamera();
		Log.i(TAG, "Surface surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(TAG, "Surface surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(TAG, "Surface surfaceDestroyed");
		try {
			resetCamera();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "Surface Destroyed");
	}

	/**
	 * Needs an open camera in mCamera01.
	 */
	public Camera.Size getResolution() {
		Camera.Parameters params = mCamera01.getParameters();
		return params.getPreviewSize();
	}

	/**
	 * Forces auto focus mode, clears m_bFocused and shows a yellow frame while focusing.
	 * isDirectTack picks the callback that shoots on success.
	 */
	public void focusOnTouch(boolean isDirectTack) {
		Camera.Parameters parameters = mCamera01.getParameters();
		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		mCamera01.setParameters(parameters);
		if (m_focus == null)
			createFocusRect();
		m_bFocused = false;

		m_focus.setColorFill(getResources().getColor(R.color.light_yellow));
		m_focus.setVisibility(View.VISIBLE);
		m_focus.bringToFront();
		if (isDirectTack) {
			mCamera01.autoFocus(onAutoFocusTack);
		} else {
			mCamera01.autoFocus(onAutoFocus);
		}
	}

	private Rect calculateTapArea(float x, float y, float coefficient) {
		float focusAreaSize = 300;
		int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
		int centerX = (int) (x / getResolution().width - 1000);
		int centerY = (int) (y / getResolution().height - 1000);
		int left = clamp(centerX - areaSize / 2, -1000, 1000);
		int top = clamp(centerY - areaSize / 2, -1000, 1000);
		RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
		return new Rect(Math.round(rectF.left), Math.round(rectF.top),
				Math.round(rectF.right), Math.round(rectF.bottom));
	}

	/**
	 * Bounds x to [min, max]; for example, clamp(1200, -1000, 1000) gives 1000.
	 */
	private int clamp(int x, int min, int max) {
		if (x > max) {
			return max;
		}
		if (x < min) {
			return min;
		}
		return x;
	}

	/**
	 * A view that draws just the outline of its rectangle, as four 2 px lines in mcolorfill; a
	 * colour set by setColorFill shows on the next draw.
	 */
	class DrawCaptureRect extends View {
		private int mcolorfill;
		private int mleft;
		private int mtop;
		private int mwidth;
		private int mheight;

		public DrawCaptureRect(Context context, int left, int top, int width,
				int height, int colorfill) {
			super(context);
			this.mcolorfill = colorfill;
			this.mleft = left;
			this.mtop = top;
			this.mwidth = width;
			this.mheight = height;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint mpaint = new Paint();
			mpaint.setColor(mcolorfill);
			mpaint.setStyle(Paint.Style.FILL);
			mpaint.setStrokeWidth(2);
			canvas.drawLine(mleft, mtop, mleft + mwidth, mtop, mpaint);
			canvas.drawLine(mleft + mwidth, mtop, mleft + mwidth, mtop
					+ mheight, mpaint);
			canvas.drawLine(mleft, mtop, mleft, mtop + mheight, mpaint);
			canvas.drawLine(mleft, mtop + mheight, mleft + mwidth, mtop
					+ mheight, mpaint);
			super.onDraw(canvas);
		}

		public void setColorFill(int iColor) {
			mcolorfill = iColor;
		}

	}

	/**
	 * Draws the icon scaled to 320x240 with the given text on top.
	 * 
	 * @param icon
	 * @param sSign
	 * @return
	 */
	public static final Bitmap generatorContactCountIcon(Bitmap icon,
			String sSign) {
		int mBitmapWidth = 320;
		int mBitmapHeight = 240;

		// 上面是新覆盖层的宽带和高度
		final Bitmap bitmap = Bitmap.createBitmap(mBitmapWidth, mBitmapHeight,
				Bitmap.Config.ARGB_8888);
		// 用刚才得到bitmap对象生成画布
		final Canvas canvas = new Canvas(bitmap);
		// 实例化画笔并打开图像抖动功能
		final Paint iconPaint = new Paint();
		iconPaint.setDither(true);
		iconPaint.setFilterBitmap(true);

		// 源区域为 需要加入提醒标记的原始图像的宽度
		final Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		// 目标区域为 画布的大小，作用是将原图像放大到与画布大小一样
		final Rect dst = new Rect(0, 0, mBitmapWidth, mBitmapHeight);

		// 在画布上画原图像的新图像
		canvas.drawBitmap(icon, src, dst, iconPaint);

		// 绘制新覆盖层上的提示文字
		final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		// 设置画笔颜色
		countPaint.setColor(Color.RED);
		// 设置画笔文本大小
		countPaint.setTextSize(20);
		// 设置画笔字体格式为粗体
		countPaint.setTypeface(Typeface.DEFAULT_BOLD);
		// 绘制文本到画布上
		canvas.drawText(sSign, 60, 25, countPaint);

		return bitmap;
	}

	/**
	 * Returning false for MSG_CAMERA_PREVIEW lets Handler.handleMessage also see the message.
	 * MSG_FOCUS_TIMER is reported as consumed.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean bReturn = false;
		switch (msg.what) {
		case FMMessage.MSG_CAMERA_PREVIEW:
			byte[] bmpData = msg.getData().getByteArray(BUNDLE_CAMERA_PREVIEW);
			// These are the thumbnail bytes that scalePhotoToDB sent from the save thread.
			Bitmap bmpShow = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
			m_ImageView01.setImageBitmap(bmpShow);

			break;
		case FMMessage.MSG_FOCUS_TIMER:
			if (m_focus != null)
				m_focus.setVisibility(View.GONE);
			m_bFocused = false;
			bReturn = true;
			break;
		}
		return bReturn;
	}

	/**
	 * Fires once, 3000 ms after startFocusTimer schedules it.
	 */
	private class FMFocusTimer extends TimerTask {

		@Override
		public void run() {
			sendStopFocusMessage();
		}

	}

	/**
	 * makePhotoFile runs first so the target file, and in map mode the gallery row, exist before
	 * EXTRA_OUTPUT is handed to the system camera. onActivityResult then reads that same file.
	 */
	protected void doSysTakePhoto() {
		try {
			this.makePhotoFile();
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(m_CurrentPhotoFile));
			startActivityForResult(intent, FMMessage.ID_INTENT_SYSCAMERA);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "no camera", Toast.LENGTH_LONG).show();
		}
	}

}
