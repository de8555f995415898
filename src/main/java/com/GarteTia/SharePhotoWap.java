/*
 * Shows pages of the photo-sharing site in a WebView and picks the page from the ShareWebMode
 * intent extra. onCreate reads the extras that mode needs and sets up the buttons and the WebView.
 * onResume then calls goHomeWeb, which builds the URL for the mode and loads it, so every return
 * to the activity reloads that start page. Links to the site's own host stay in the WebView and
 * others go to an ACTION_VIEW intent, while the back button and back key walk WebView history
 * before closing.
 */
package com.GarteTia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

public class SharePhotoWap extends Activity {
	/**
	 * Modes passed in ShareWebMode: MANAGE uses CurrentPhone, PHOTO uses SharePhotoName and
	 * RecommandPhone, HYPER uses ShareWebHyper, and SOFT needs no extra.
	 */
	public static final int WAP_SHAREMODE_MANAGE = 0;
	public static final int WAP_SHAREMODE_PHOTO = 1;
	public static final int WAP_SHAREMODE_HYPER = 2;
	public static final int WAP_SHAREMODE_SOFT = 3;
    /**
     * Relative page paths; goHomeWeb builds its full URLs with the same paths after the friendmap
     * segment.
     */
    public static final String WAP_PAGE_SHAREPHOTO = "wap/showsharephoto.asp";
    public static final String WAP_PAGE_MANAGE = "wap/manage.asp";
    public static final String WAP_PAGE_SHARESOFT = "wap/sharesoft.html";
    public static final String WAP_ERRPHOTO_PAGE = "wap/err_nophoto.asp";
    /**
     * Marker file name meaning no photo row was found; goHomeWeb maps it to the no-photo page.
     */
    public static final String ERROR_PHOTO_ID = "ERR_SHARE_PHOTO";
	private WebView m_web;
	private String m_sFileName;
	private String m_sPhone;
	private String m_sUrl;
	private String m_sMyNumber;
	/**
	 * Defaults to MANAGE when the extra is missing.
	 */
	private int m_iCurrentWebMode = WAP_SHAREMODE_MANAGE;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sharephotowap);
        Intent intent = getIntent();
        m_iCurrentWebMode = intent.getIntExtra("ShareWebMode", WAP_SHAREMODE_MANAGE);
        m_sMyNumber = intent.getStringExtra("CurrentPhone");
        switch(m_iCurrentWebMode){
        case WAP_SHAREMODE_MANAGE:
        	break;
        case WAP_SHAREMODE_PHOTO:
            m_sFileName = intent.getStringExtra("SharePhotoName");
            m_sPhone = intent.getStringExtra("RecommandPhone");
        	break;
        case WAP_SHAREMODE_HYPER:
        	m_sUrl = intent.getStringExtra("ShareWebHyper");
        	break;
        default:
        	break;
        }
        ImageButton btnReturn = (ImageButton)findViewById(R.id.btn_web_left);
        btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back in page history first and closes the activity only when there is no
				// history.
				if(m_web.canGoBack()){
					m_web.goBack();
				}else{
					finish();
				}
			}
		});
        ImageButton btnWebManage = (ImageButton)findViewById(R.id.btn_web_manage);
        btnWebManage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHomeWeb();
			}
		});
        ImageButton btnWebExit = (ImageButton)findViewById(R.id.btn_web_exit);
        btnWebExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_web = (WebView)findViewById(R.id.web_sharephoto);
		m_web.setWebViewClient(new MyWebViewClient());
		autoFitWeb();
   }
	/**
	 * Enables JavaScript, zoom and the wide-viewport overview so full-width pages fit the screen,
	 * then picks the default zoom from the screen density.
	 */
	private void autoFitWeb()
	{
		WebSettings webSettings = m_web.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int iDensity = metrics.densityDpi;
	    // High density zooms out (FAR) and low density zooms in (CLOSE); medium and any other
	    // density use MEDIUM.
	    if (iDensity == DisplayMetrics.DENSITY_HIGH) {
	    	webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    } else if (iDensity == DisplayMetrics.DENSITY_MEDIUM) {
	    	webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	    } else if(iDensity == DisplayMetrics.DENSITY_LOW) {
	    	webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
	    }else if(iDensity == DisplayMetrics.DENSITY_HIGH){
	    	webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    }else{
	    	webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	    }
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		// Only the back key with history is consumed; all other keys, and back on the first page,
		// go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && m_web.canGoBack()) {
			m_web.goBack();
			bHandled = true;
		}else{
			bHandled = super.onKeyUp(keyCode, event);
		}
		return bHandled;
	}
	/**
	 * Loads the manage page for m_sMyNumber, the same URL that goHomeWeb builds in MANAGE mode.
	 */
	private void startShareManageWeb(){
		String sUrl = "http://www.sharephoto.example/friendmap/wap/manage.asp?mynumber=";
		sUrl += Uri.encode(m_sMyNumber);
		m_web.loadUrl(sUrl);
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bHandled = false;
			// links without a host (e.g. tel:, mailto:) are handed to other apps
			if("www.sharephoto.example".equals(Uri.parse(url).getHost())){
				bHandled = false;
			} else {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
				startActivity(intent);
				bHandled = true;
			}
			return bHandled;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		goHomeWeb();
	}
	/**
	 * Builds the start URL for the current mode and sets a matching title; the phone and file name
	 * go through Uri.encode so reserved characters cannot break the query string.
	 */
	public void goHomeWeb(){
		String sUrl;
		TextView txtTitle = (TextView)findViewById(R.id.btn_web_title);
		switch(m_iCurrentWebMode){
		case WAP_SHAREMODE_MANAGE:
			sUrl = "http://www.sharephoto.example/friendmap/wap/manage.asp?mynumber=";
			sUrl += Uri.encode(m_sMyNumber);
			txtTitle.setText(R.string.web_manage);
			break;
		case WAP_SHAREMODE_PHOTO:
			txtTitle.setText(R.string.sharepic_manage);
			// ShareGally passes ERROR_PHOTO_ID when the photo has no table row, and that case
			// loads the no-photo page instead.
			if(m_sFileName.equals(SharePhotoWap.ERROR_PHOTO_ID)){
				sUrl = "http://www.sharephoto.example/friendmap/wap/err_nophoto.asp";
			}else{
				sUrl = "http://www.sharephoto.example/friendmap/wap/showsharephoto.asp?RecommandPhone=";
				sUrl += Uri.encode(m_sPhone);
				sUrl += "&PhotoName=";
				sUrl += Uri.encode(m_sFileName);
			}
			break;
		case WAP_SHAREMODE_HYPER:
			txtTitle.setText(R.string.web_url);
			// HYPER mode loads the ShareWebHyper extra unchanged.
			sUrl = m_sUrl;
			break;
		case WAP_SHAREMODE_SOFT:
			txtTitle.setText(R.string.sharesoft);
			sUrl = "http://www.sharephoto.example/friendmap/wap/sharesoft.html";
			break;
		default:
			// Unknown modes fall back to the no-photo page and leave the title text as it was.
			sUrl = "http://www.sharephoto.example/friendmap/wap/err_nophoto.asp";
			break;
		}
		m_web.loadUrl(sUrl);
	}

}
