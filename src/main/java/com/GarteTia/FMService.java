/*
 * Runs in the background to poll the web server for new events for the number passed in a start
 * intent, and posts a status-bar notification and a broadcast when something arrives. A
 * java.util.Timer ticks every m_iEventReq × 3 seconds, but FMWebTimer sends a request only once
 * every m_iWebReqCount ticks. After quiet polls it doubles that multiple, up to 64. FMRefreshWeb
 * and FMNetInfo are given m_handler: event results halve the multiple, and network messages
 * restart or stop the timer. The counters are shared between the timer thread and the handler's
 * thread.
 */
package com.GarteTia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class FMService extends Service
{
	private static final String TIMER_WEB = "webreq_timer";
	
	private static final int WEB_TIMER_STAYCOUNT = 3;   /* 連續幾次timer後會調整频率 */
	private static final int WEB_TIMER_MAXCOUNT = 64;   /* 最多增加几次频率 */
	
	/**
	 * Starts at the stay threshold, so the first request already doubles the gap. An arriving
	 * event resets it to 0, which allows three more requests at the current pace before doubling
	 * resumes.
	 */
	private int m_iWebTimerStay = WEB_TIMER_STAYCOUNT;
	/**
	 * Ticks counted since the last request; a request fires when this reaches m_iWebReqCount.
	 */
	private int m_iWebTimerCount  = 1;
	/**
	 * Number of ticks between requests, from 1 up to WEB_TIMER_MAXCOUNT, or 0 after an event
	 * halves a 1. With a 15 s tick, quiet polls move it through 1, 2, 4 … 64, so the longest gap
	 * is 16 minutes.
	 */
	private int m_iWebReqCount  = 1;
	/**
	 * Tick length in units of 3 seconds, replaced from the saved settings on every start command.
	 */
	private int m_iEventReq = 5;
	
	/**
	 * Phone number from the last start intent; polling only starts while it is non-null.
	 */
	private String m_sMyNumber;
	
	
	/**
	 * Replaced rather than reused after each cancel, because a cancelled java.util.Timer rejects
	 * new tasks.
	 */
	Timer m_timerWeb;

	FMNetInfo m_NetInfo;
	
	public static final int FMSERVICE_NOTIFICATION_ID = 278;
	/**
	 * One Notification object serves every post, so fields and OR'ed flags set by one call carry
	 * into the next.
	 */
	private Notification m_ServiceNotify;

	public static final String SERVICE_NEW_EVENT = "FM_Service_New_Event";
	
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null makes the service unbindable; it is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		m_timerWeb = new Timer(TIMER_WEB);
		createNotification();
		m_NetInfo = new FMNetInfo(this, m_handler);
		m_NetInfo.regReceiver();
		Log.d("FMService", "onCreate()");
	}
	
	@Override
	public void onDestroy()
	{
		// The receiver registered in onCreate must be undone here, and cancelling the timer ends
		// its thread.
		m_NetInfo.unregReceiver();
		m_timerWeb.cancel();
		Log.d("FMService", "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		// Older platforms deliver starts here; both entry points run the same handleCommand.
		handleCommand(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Overriding without calling super keeps the framework's default from also calling
		// onStart, so each start is handled once. START_STICKY lets the system restart the service
		// after it is killed, possibly with a null intent.
		handleCommand(intent);
		Log.d("FMService", "onStart()");
		return START_STICKY; 
	}

	public void handleCommand(Intent intent)
	{
		SetPreference.FMSetData setData = SetPreference.getSettingData(this);
		m_iEventReq = setData._iEventReq;
		m_iWebReqCount = 1;
		// A null intent, as on a sticky restart, keeps whatever number is already stored.
		if (intent != null)
		{
			m_sMyNumber = intent.getStringExtra("MyNumber");
		}
		if (m_sMyNumber != null)
		{
			// An offline start schedules nothing; polling then waits for a network message to
			// m_handler.
			if (FMNetInfo.isNetOnline(this))
			{
				startWebTimer();
			}
		}
	}
	
	private void startWebTimer()
	{
		m_timerWeb.cancel();
		m_timerWeb = new Timer(TIMER_WEB);
		m_iWebTimerCount = 1; 
		m_iWebReqCount = 1;
		// Delay and period are both m_iEventReq × 3000 ms. A setting of 5 gives the first tick
		// after 15 s and one every 15 s after that. A setting of 0 or less makes schedule throw
		// IllegalArgumentException.
		m_timerWeb.schedule(new FMWebTimer(), m_iEventReq * 3000, m_iEventReq * 3000);
	}
	
	private void stopWebTimer()
	{
		// Leaves a fresh idle timer, so a later startWebTimer can cancel and schedule without
		// touching a cancelled one.
		m_timerWeb.cancel();
		m_timerWeb = new Timer(TIMER_WEB);
	}
	
	private void sendToBroadcast(int iEventType, int iEventCount, String sEvent)
	{
		Intent intent = new Intent(SERVICE_NEW_EVENT);
		intent.putExtra("ServiceEventCount", iEventCount);
		intent.putExtra("ServiceEventType", iEventType);
		// The raw event text is attached only for a single event; counts above one are sent
		// without it.
		if ((iEventCount == 1) && (sEvent != null))
		{
			intent.putExtra("ServiceEventReturn", sEvent);
		}
		sendBroadcast(intent);
	}

	private void getRecommantPosFromWeb(long lPosRecommandID)
	{
		// A new FMRefreshWeb is made for each request and carries m_handler, so its result reaches
		// handleMessage.
		FMRefreshWeb web = new FMRefreshWeb(this, m_handler, m_sMyNumber);
		web.syncAppointmenPosition(lPosRecommandID);
	}
	
	private void getEventFromWeb()
	{
		FMRefreshWeb web = new FMRefreshWeb(this, m_handler, m_sMyNumber);
		web.getEvent();
	}
	
	private void createNotification()
	{
		long lDate = System.currentTimeMillis();
		String sTicker = getApplicationContext().getString(R.string.notify_new_event);

		// Built once with the icon and ticker text; sendToNotification fills in the rest before
		// each post.
		m_ServiceNotify = new Notification(R.drawable.mainicon, sTicker, lDate);
	}
	
	private void sendToNotification(int iEventType, int iEventCount, String sServiceReturn)
	{
		String sTitle;
		String sText;
		NotificationManager noteMNG = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
		Context context = getApplicationContext();
		
		// A single event with its text gets a title naming the sender. A failed decode or a count
		// above one gets a generic title.
		if ((iEventCount == 1) && (sServiceReturn != null))
		{
			m_ServiceNotify.number = 1;
			
			FMSocketFormat socketFormat = new FMSocketFormat();
			if (socketFormat.decodeInput(sServiceReturn))
			{
				// Without a FRIENDNAME field, the title falls back to the contact name found for
				// the PHONENUMBER field.
				if (socketFormat.getFriendName() == null)
				{
					sTitle = context.getString(R.string.notify_new_event) + ":" + ContactSearchActivity.getDisplayNameByPhone(context, socketFormat.getPhoneNumber(), true);
				}
				else
				{
					sTitle = context.getString(R.string.notify_new_event) + ":" + socketFormat.getFriendName();
				}
				
				sText = socketFormat.getChat();
				if (sText == null)
				{
					sText = FMRefreshWeb.getDefaultNote(context, socketFormat.getFormatMode());
				}
			}
			else
			{
				// number is 1 here, so the title reads "1" followed by the new-event text.
				sTitle = String.valueOf(m_ServiceNotify.number) + context.getString(R.string.notify_new_event);
				sText = context.getString(R.string.notify_action_event);
			}
		}
		else
		{
			m_ServiceNotify.number = iEventCount;
			// For 3 events the title becomes the new-event text followed by "(3)".
			sTitle = context.getString(R.string.notify_new_event)+"("+m_ServiceNotify.number+")";
			sText = context.getString(R.string.notify_action_event);
		}
		
		Intent intentStartMain;
		intentStartMain = new Intent(context, Main.class);
		intentStartMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A synced appointment opens Main for a position event instead of a regular event.
		if (iEventType == FMRefreshWeb.WEBMSG_MODE_SYNC_APPOINTMENT)
		{
			intentStartMain.putExtra("ServiceHadEvent", false);
			intentStartMain.putExtra("ServiceHadPosEvent", true);
		}
		else
		{
			intentStartMain.putExtra("ServiceHadEvent", true);
			intentStartMain.putExtra("ServiceHadPosEvent", false);
		}
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so tapping opens Main with the latest event type.
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, intentStartMain, PendingIntent.FLAG_UPDATE_CURRENT);

		m_ServiceNotify.setLatestEventInfo(context, sTitle, sText, pendIntent);
		m_ServiceNotify.when = System.currentTimeMillis();

		// set sound
		Uri uriRing = Uri.parse("android.resource://com.GarteTia/" + R.raw.dingdong);
		m_ServiceNotify.sound = uriRing;
		// Vibration pattern: wait 1000 ms, then vibrate 1000 ms.
		long[] llVibrate = { 1000, 1000 };
		m_ServiceNotify.vibrate = llVibrate;
		
		// Opaque green LED, on and off for one second each; the FLAG_SHOW_LIGHTS set below is what
		// makes these fields apply.
		m_ServiceNotify.ledARGB = 0xff00ff00;
		m_ServiceNotify.ledOffMS = 1000;
		m_ServiceNotify.ledOnMS = 1000;
		
		m_ServiceNotify.flags |= Notification.FLAG_SHOW_LIGHTS;
		
		// The fixed ID makes each post replace the previous notification instead of adding
		// another.
		noteMNG.notify(FMSERVICE_NOTIFICATION_ID, m_ServiceNotify);
	}
	
	/**
	 * Built without a looper argument, so messages run on the thread that creates the service, not
	 * on the timer thread.
	 */
	private Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case FMMessage.MSG_WEB_RETURN:
					switch (msg.arg2)
					{
						case FMRefreshWeb.WEBMSG_MODE_GETEVENT:
							// arg1 is the event count; this branch acts only on exactly one event.
							if (msg.arg1 == 1)
							{
								String sServiceReturn = msg.getData().getString(FMRefreshWeb.BUNDLE_WEB_GETEVENT);
								sendToNotification(FMRefreshWeb.WEBMSG_MODE_GETEVENT, 1, sServiceReturn);
								sendToBroadcast(FMRefreshWeb.WEBMSG_MODE_GETEVENT, 1, sServiceReturn);
								// Finding something halves the gap (8 ticks becomes 4; 1 becomes
								// 0, so every tick requests). Resetting the tick and stay counters
								// lets three requests pass before backing off again.
								m_iWebReqCount = m_iWebReqCount/2;
								m_iWebTimerCount = 1;
								m_iWebTimerStay = 0;
							}
							return;
						
						case FMRefreshWeb.WEBMSG_MODE_GETEVENTMORE:
							if (msg.arg1 > 1)
							{
								sendToNotification(FMRefreshWeb.WEBMSG_MODE_GETEVENT, msg.arg1, null);
								sendToBroadcast(FMRefreshWeb.WEBMSG_MODE_GETEVENT, msg.arg1, null);
								m_iWebReqCount = m_iWebReqCount/2;
								m_iWebTimerCount = 1;
								m_iWebTimerStay = 0;
							}
							return;
							
						case FMRefreshWeb.WEBMSG_MODE_APPOINTMENT:
							if (msg.arg1 == 1)
							{
								// A single appointment result triggers a second request for the
								// recommended position; no notification is posted yet.
								long lPosRecommandID = msg.getData().getLong(FMRefreshWeb.BUNDLE_WEB_POSRECOMMAND);
								getRecommantPosFromWeb(lPosRecommandID);
							}
							return;
							
						case FMRefreshWeb.WEBMSG_MODE_SYNC_APPOINTMENT:
							if (msg.arg1 == 1)
							{
								sendToNotification(msg.arg2, 1, null);
								sendToBroadcast(msg.arg2, 1, null);
								m_iWebReqCount = m_iWebReqCount/2;
								m_iWebTimerCount = 1;
								m_iWebTimerStay = 0;
							}
							return;
							
						case FMRefreshWeb.WEBMSG_MODE_ERROR:
							// Errors leave the counters and the timer pace unchanged.
							return;
					}
					// other results go on to the timer check below
				case FMMessage.MSG_NETINFO:
					// An arg1 of 3G or Wi-Fi restarts polling at the fastest interval. Any other
					// value stops it.
					if ((m_sMyNumber != null) && ((msg.arg1 == FMNetInfo.NET_STATE_3G) ||(msg.arg1 == FMNetInfo.NET_STATE_WIFI)))
					{
						startWebTimer();
					}
					else
					{
						stopWebTimer();
					}
					break;
					
				default:
					super.handleMessage(msg);
			}
		}
	};
	
	private class FMWebTimer extends TimerTask
	{
		public void run()
		{
			// Requests once enough ticks have passed. With m_iWebReqCount 4, the next three ticks
			// only count up from 1 and the fourth requests.
			if (m_iWebTimerCount >= m_iWebReqCount)
			{
				getEventFromWeb();
				if (m_iWebTimerStay >= WEB_TIMER_STAYCOUNT)
				{
					// Once past the stay threshold, each request doubles the gap. A 0 left by
					// halving is first raised to 1, so it grows to 2 instead of staying 0.
					if (m_iWebReqCount == 0)
					{
						m_iWebReqCount = 1;
					}
					m_iWebReqCount = m_iWebReqCount * 2;
					if (m_iWebReqCount > WEB_TIMER_MAXCOUNT)
					{
						m_iWebReqCount = WEB_TIMER_MAXCOUNT;
					}
					m_iWebTimerStay = WEB_TIMER_STAYCOUNT;
				}
				else
				{
					m_iWebTimerStay++;
				}
				m_iWebTimerCount = 1;
			}
			else
			{
				m_iWebTimerCount++;
			}
		}
	}
}
