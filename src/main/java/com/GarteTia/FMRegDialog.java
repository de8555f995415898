/*
 * Runs a 30-second countdown on the dialog's confirmation-code text view. startIntTimer disables
 * it and starts a one-second Timer, and each tick is passed to the main looper and handled by
 * handleMessage. responseTimer then updates the label until the count reaches zero, when it
 * restores the text, re-enables the view and cancels the timer.
 */
package com.GarteTia;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class FMRegDialog extends Dialog implements Handler.Callback{	
	int iCount;
	Context m_context;
	Timer timerInt;

	FMRegDialog(Context context) {
		super(context);
		setContentView(R.layout.dlgreg);
		m_context=context;		
	}
	
	public void startIntTimer()
	{
		TextView txtCode;
		txtCode = (TextView) findViewById(R.id.txt_get_confirm_code);
		txtCode.setEnabled(false);
		
		// The first tick, after one second, shows (29); the thirtieth, at about 30 seconds,
		// restores the original text.
		iCount=30;
		timerInt =new Timer("ConfirmCodeTime");
		timerInt.schedule(new FMIntTimer(), 1000, 1000);
	}
	
	/**
	 * timerInt is null until startIntTimer runs, so calling this first throws
	 * NullPointerException.
	 */
	public void stopIntTimer()
	{
		timerInt.cancel();
	}
	
	private void responseTimer()
	{
		TextView txtCode;
		txtCode = (TextView) findViewById(R.id.txt_get_confirm_code);	
		iCount--;
		if (iCount>0)
		{
			txtCode.setText(m_context.getString(R.string.wait_confirmcode)+"("+String.valueOf(iCount)+")");
			
		}else
		{
			txtCode.setText(m_context.getString(R.string.get_confirm_code));
			txtCode.setEnabled(true);
			stopIntTimer();
		}
		 
	}
	
	// called on the timer thread; hands the tick over to the UI thread
	private void sendTimerMessage()
	{		
		Handler handler = new Handler(Looper.getMainLooper(), this);
		Message msg=handler.obtainMessage();
		msg.what = FMMessage.MSG_REGDIALOG_TIME;
		msg.sendToTarget();		
	}
	
	private class FMIntTimer extends  TimerTask
	{
 		@Override
		public void run()
		{
			sendTimerMessage();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean bRet=false;
		switch(msg.what)
		{
		case FMMessage.MSG_REGDIALOG_TIME:
			responseTimer();
			bRet=true;
			break;
		}
		return bRet;
	}
	

}
