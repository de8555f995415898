/*
 * Custom View that draws a compass dial bitmap, an optional level bubble, and a needle rotated by
 * the orientation sensor's heading. Two sensor listeners write the latest readings into public
 * fields and call invalidate, so onDraw always paints from the most recent values. startListener
 * and stopListener register and unregister both listeners. _iFlags selects the optional layers;
 * only the LEVEL bit changes what onDraw paints.
 */
package com.GarteTia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

public class FMCompass extends View {
	public final static	int	COMPASS_FLAGS_COMPASS =		0x0001;
	public final static	int	COMPASS_FLAGS_HDG     =		0x0002;
	public final static	int	COMPASS_FLAGS_LEVEL   =		0x0004;
	public final static	int	COMPASS_FLAGS_SPEED   =		0x0008;
	public final static	int COMPASS_FLAGS_HIGH    =     	0x0010;
	
	/**
	 * Bubble offset limit in pixels, compared directly against degrees of pitch and roll.
	 */
	final static int	PITCHROLL_LIMIT = 60;
	
	public float _fPitchY = 40;
	public float _fRollX = 20;
	public float _fHeadZ = 45;
	public float _fZ = 0;
	public float _fX = 0;
	public float _fY = 0;
	public float _fHDG = 90.0f;
	public int	 _iFlags = COMPASS_FLAGS_COMPASS;
	
    private Context		m_Context;
    SensorManager 		m_sensorManager;
    Sensor				m_Compass;
    Sensor				m_PitchRoll;
    Paint				m_Paint = new Paint();

	public FMCompass(Context context) {
		super(context);
		m_Context = context;
		iniService();
	}
	
	private void iniService(){
		m_sensorManager = (SensorManager)m_Context.getSystemService(
        		Context.SENSOR_SERVICE);
		// The orientation sensor gives azimuth, pitch and roll in degrees in values[0..2]. The
		// accelerometer gives raw axis readings.
		m_Compass = m_sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		m_PitchRoll = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public void startListener(){
		m_sensorManager.registerListener(onCompassListener, m_Compass, SensorManager.SENSOR_DELAY_NORMAL);
		m_sensorManager.registerListener(onPitchRollListener, m_PitchRoll, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	public void stopListener(){
		m_sensorManager.unregisterListener(onCompassListener);
		m_sensorManager.unregisterListener(onPitchRollListener);
	}
	
	public void setHDG(float fHDG){
		_fHDG = fHDG;
	}
	
	public void addFlag(int iFalg){
		_iFlags |= iFalg;
	}
	
	public void deleteFlag(int iFalg){
		_iFlags = _iFlags & ~iFalg;
	}
	
	/**
	 * True when any bit of iFlag is set; for example, with COMPASS and LEVEL set, isFlag(LEVEL) is
	 * true.
	 */
	public boolean isFlag(int iFlag){
		return	(_iFlags & iFlag) > 0;
	}

	
	///Listener	
	private final SensorEventListener onPitchRollListener =new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

		// Raw accelerometer values are stored as they come in; onDraw does not read these three
		// fields.
		public void onSensorChanged(SensorEvent event) {
			_fZ = event.values[0];
			_fX = event.values[1];
			_fY = event.values[2];
			
			invalidate();
		}
		
	};
	
	private final SensorEventListener onCompassListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
		}

		public void onSensorChanged(SensorEvent event) {

			// Azimuth drives the needle; pitch and roll drive the level bubble.
			_fHeadZ = event.values[0];
			_fPitchY = event.values[1];
			_fRollX = event.values[2];
			
			invalidate();
		}
		
	};

	/////////////////////////
	/****关键是这个函数，这个函数中用Canvas类的实例进行各种画图操作****/
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Resources res = m_Context.getResources();
		Bitmap bmp = ((BitmapDrawable)res.getDrawable(R.drawable.compass_b)).getBitmap();
		int iH = bmp.getHeight() / 2;
		int iW = bmp.getWidth() / 2;
		// pos is the dial's centre. Each bitmap is drawn at pos minus its own half size, which
		// centres every layer on the same point.
		Point pos = new Point(iW,iH);
		
		//paint to canvas 圆盘
		canvas.drawBitmap(bmp, pos.x - iW, pos.y - iH, m_Paint);
		if (isFlag(COMPASS_FLAGS_LEVEL)){
			////get level
			//水平线
			bmp = ((BitmapDrawable)res.getDrawable(R.drawable.level_b)).getBitmap();
			iH = bmp.getHeight() / 2;
			iW = bmp.getWidth() / 2;
			canvas.drawBitmap(bmp, pos.x - iW, pos.y - iH, m_Paint);
			//计算小圆现在位置
			Point pPop = new Point();
			
			// Outside ±60 degrees the bubble is pinned at ±60 pixels. Inside, the offset is the
			// truncated angle; for example, roll 20.7 gives 20 pixels.
			if (_fRollX > PITCHROLL_LIMIT){
				pPop.x = PITCHROLL_LIMIT;
			}else if (_fRollX < -PITCHROLL_LIMIT){
				pPop.x = -PITCHROLL_LIMIT;
			}else{
				pPop.x = (int)_fRollX;
			}
			// Pitch moves the bubble vertically with the same clamp; positive pitch moves it down
			// because canvas y grows downward.
			if (_fPitchY > PITCHROLL_LIMIT){
				pPop.y = PITCHROLL_LIMIT;
			}else if (_fPitchY < -PITCHROLL_LIMIT){
				pPop.y = -PITCHROLL_LIMIT;
			}else{
				pPop.y = (int)_fPitchY;
			}
			//小圆
			bmp = ((BitmapDrawable)res.getDrawable(R.drawable.compass_pop)).getBitmap();
			iH = bmp.getHeight() / 2;
			iW = bmp.getWidth() / 2;
			canvas.drawBitmap(bmp, pos.x + pPop.x - iW, pos.y + pPop.y - iH, m_Paint);
		}
		
		//指针
		//旋转画布
		canvas.save();
		// Rotating by the negative azimuth turns the needle against the device's turn; for
		// example, azimuth 90 rotates it 90 degrees counter-clockwise about the dial centre.
		canvas.rotate(-_fHeadZ, pos.x, pos.y);
		bmp= ((BitmapDrawable)res.getDrawable(R.drawable.compass_point)).getBitmap();
		iH = bmp.getHeight() / 2;
		iW = bmp.getWidth() / 2;
		canvas.drawBitmap(bmp, pos.x - iW, pos.y - iH, m_Paint);
	}
	
	/**
	 * The measure specs are ignored; the view is always exactly the dial bitmap's size.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Bitmap bmp = ((BitmapDrawable)m_Context.getResources().getDrawable(R.drawable.compass_b)).getBitmap();
		int iH = bmp.getHeight();
		int iW = bmp.getWidth();
		//canvas size
		setMeasuredDimension(iW, iH);
	}
}
