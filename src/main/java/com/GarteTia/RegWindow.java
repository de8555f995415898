/*
 * Runs a registration form whose phone field may be prefilled from the "MyNumber" extra, and
 * returns the outcome to the caller through setResult. Tapping the get-code text asks FMRefreshWeb
 * for a confirmation code, disables that text and starts a 30-second countdown on a Timer. The
 * timer thread only posts MSG_REGDIALOG_TIME to m_handler, so every view change happens in
 * handleMessage on the thread that built the handler. Submitting checks the fields locally and
 * then calls FMRefreshWeb.register; its replies arrive as MSG_WEB_RETURN and either finish the
 * activity with RESULT_OK or leave the form open.
 */
package com.GarteTia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class RegWindow extends Activity implements Handler.Callback
{
	/**
	 * Created in onCreate with this activity as callback, so both timer ticks and web replies end
	 * up in handleMessage.
	 */
	Handler m_handler;
	/**
	 * Seconds left in the confirmation-code countdown; only responseTimer decrements it.
	 */
	int m_iTimeCount;
	Timer m_timerConfirmCode;
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.dlgreg);		
		// The handler binds to the looper of the thread running onCreate, so messages posted from
		// the Timer thread are handled there.
		m_handler = new Handler(this);
						
		String sNumber = getIntent().getStringExtra("MyNumber");
		if( null != sNumber)
		{
			EditText edtNum = (EditText)findViewById(R.id.edt_reg_phone);
			edtNum.setText(sNumber);			
		}

		TextView txtGetCode = (TextView)findViewById(R.id.txt_get_confirm_code);
		txtGetCode.setOnClickListener(new Button.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				EditText edtNumber = (EditText)findViewById(R.id.edt_reg_phone);
				String sNumber = edtNumber.getText().toString();
				// The number must be exactly 11 characters; an empty field fails this test too and
				// only shows a toast, with no request and no timer.
				if(sNumber.equals("") || sNumber.length() != 11)
				{
					showWaittingToast(R.string.reg_need_phone);
				}
				else
				{
					getRegConfirmCode(sNumber);
					startConfirmCodeTimer();
				}
			}
        });
		
		Button btnReg = (Button)findViewById(R.id.btn_reg_submit);
		btnReg.setOnClickListener(new Button.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				EditText edtName = (EditText)findViewById(R.id.edt_reg_name);
				String sName = edtName.getText().toString();
				
				EditText edtNumber = (EditText)findViewById(R.id.edt_reg_phone);
				String sNumber = edtNumber.getText().toString();
				
				EditText edtPassword = (EditText)findViewById(R.id.edt_reg_password);
				String sPassword = edtPassword.getText().toString();
				
				EditText edtConfirm = (EditText)findViewById(R.id.edt_reg_confirm_password);
				String sConfirm = edtConfirm.getText().toString();
				
				EditText edtCode = (EditText)findViewById(R.id.edt_reg_confirm_code);
				String sCode = edtCode.getText().toString();
				
				// Any empty field stops submission before the password comparison is reached.
				if(sName.equals("") || sNumber.equals("") || sPassword.equals("") || sConfirm.equals("") || sCode.equals(""))
				{
					showWaittingToast(R.string.logininputblank);
				}
				else if(!sPassword.equals(sConfirm))
				{
					showWaittingToast(R.string.errorconfirmpass);
				}
				else
				{
					// The toast only signals that a request went out; the outcome is shown later
					// by handleMessage.
					regToWeb(sName, sNumber, sPassword, sCode);
					showWaittingToast(R.string.waitlogin);
				}
			}
        });
			
		ImageButton btnReturn = (ImageButton)findViewById(R.id.btn_reg_return);
		btnReturn.setOnClickListener(new ImageButton.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				returnNoReg();
			}
        });
	}
	
	private void regToWeb(String sName, String sNumber, String sPass, String sCode)
	{
		// m_handler is handed over, and MSG_WEB_RETURN replies on it are processed in
		// handleMessage.
		final FMRefreshWeb webLogin = new FMRefreshWeb(this, m_handler, sNumber);
		webLogin.register(sName, sPass, sCode);
	}
	
	private void getRegConfirmCode(String sNumber)
	{
		final FMRefreshWeb webLogin = new FMRefreshWeb(this, m_handler, sNumber);
		webLogin.sendRegCode();
	}
	
	private void showWaittingToast(int resId)
	{
		// The toast is built with empty text and then given the resource string, so one helper
		// serves every message id.
		Toast toast  = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		toast.setText(resId);
		toast.setGravity(Gravity.BOTTOM, 0, 100); 
		toast.show();		
	}
	
	public void startConfirmCodeTimer()
	{
		//点击发送验证码后，设置不可点击
		TextView txtCode = (TextView)findViewById(R.id.txt_get_confirm_code);
		txtCode.setEnabled(false);		
        //启动一个定时器，每秒倒计时一次，共30秒。
        m_iTimeCount = 30;
        m_timerConfirmCode = new Timer("ConfirmCodeTime");
        // The first tick fires one second after scheduling and then one each second; ticks post
        // messages rather than touching views from the Timer thread.
        m_timerConfirmCode.schedule(new FMConfirmCodeTimer(), 1000, 1000);
	}
	
	private class FMConfirmCodeTimer extends TimerTask
	{
		@Override
		public void run()
		{
			sendTimerMessage();
		}
	}
	
	public void stopIntTimer()
	{
		m_timerConfirmCode.cancel();
	}
	private void responseTimer()
	{
		TextView txtCode = (TextView)findViewById(R.id.txt_get_confirm_code);
        // Trace: starting at 30, the first tick shows (29), the 29th shows (1), and the 30th
        // reaches 0, restores the label, re-enables it and cancels the timer.
        m_iTimeCount--;
        if( m_iTimeCount > 0 )
        {
        	txtCode.setText(getString(R.string.wait_confirmcode) + "(" + m_iTimeCount + ")");
        }
        else
        {
        	txtCode.setText(getString(R.string.get_confirm_code));
        	txtCode.setEnabled(true);
        	stopIntTimer();
        }
	}
	
	private void sendTimerMessage()
	{
		Message msg = m_handler.obtainMessage();
    	msg.what = FMMessage.MSG_REGDIALOG_TIME;
    	msg.sendToTarget();
	}
	
	@Override
	public boolean handleMessage(Message msg)
	{
		boolean bReturn = true;
    	switch( msg.what )
    	{
    	case FMMessage.MSG_REGDIALOG_TIME:
    		responseTimer();
    		break;
    	case FMMessage.MSG_WEB_RETURN:
    		// arg1 carries the result code; codes not listed below do nothing, yet the message
    		// still counts as handled.
    		int iLoginReturn = msg.arg1;
    		switch( iLoginReturn )
    		{
    		case FMRefreshWeb.LOGIN_RETURN_OFFLINE:
    			showWaittingToast(R.string.loginoffline);
    			break;
    		case FMRefreshWeb.LOGIN_RETURN_OKREG:
    		// Both success codes take the same path and differ only in the toast text.
    		case FMRefreshWeb.LOGIN_RETURN_OKREG_REFRESH:
    			if(FMRefreshWeb.LOGIN_RETURN_OKREG == iLoginReturn)
    			{
    				showWaittingToast(R.string.login_okreg);
    			}
    			else
    			{
    				showWaittingToast(R.string.login_okreg_refresh);
    			}
    			
    			{
    				// The number and password come from the reply's bundle, not from the form
    				// fields.
    				String sNumber = msg.getData().getString("Login Number");
    				String sPass = msg.getData().getString("Login password");
    				returnRegOK(sNumber, sPass, iLoginReturn);
    			}
    			break;    			
    		case FMRefreshWeb.LOGIN_RETURN_CONFIRMCODE_ERROR:
    			showWaittingToast(R.string.reg_error_confirmcode);
				// On a wrong code the phone field is refilled from the reply, and the activity
				// stays open for another attempt.
				String sNumber = msg.getData().getString("Login Number");
				EditText edtNumber = (EditText)findViewById(R.id.edt_reg_phone);
				edtNumber.setText(sNumber);
    			break;
    		}    			  		
    		break;
    	default:
    		// Returning false lets other message ids reach the Handler's own handling.
    		bReturn = false;
    		break;    			
    	}
		return bReturn;
	}
	
	private void returnNoReg()
	{
		setResult(RESULT_CANCELED, null);
		finish();
	}
	
	private void returnRegOK(String sNumber, String sPass, int iLoginReturn)
	{
		Intent returnIntent = new Intent();
    	// The result code goes back to the caller together with the credentials, so it can tell
    	// the two success kinds apart.
    	returnIntent.putExtra("LoginReturn", iLoginReturn);
    	returnIntent.putExtra("MyNumber", sNumber);
    	returnIntent.putExtra("PassWord", sPass);
    	setResult(RESULT_OK,returnIntent);
    	finish();
	}

}
