/*
 * Sends HTTP GET and POST requests and reads the reply as text, as lines, or as key=value pairs.
 * Each request method opens a new connection into m_httpCon, which the response methods and
 * disconnect then read, so a request call that returned true must come first. The session cookie
 * is kept in the static SESSIONID, which every instance shares. requestLoginGet takes it from the
 * reply headers, and the other request methods send it back as the Cookie header.
 */
package com.GarteTia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FMHttpClient {

	public final static String WEB_HOST_URL		= "www.host.example";
	public final static String WEB_ROOT_URL	  	= "http://www.host.example/";
	public final static String WEB_URL			= "http://www.host.example/friendmap/";
	
	/**
	 * Holds only the cookie's name=value part, with attributes cut off; for example, "sid=abc;
	 * Path=/" becomes "sid=abc". It stays null until a reply sets a cookie.
	 */
	public static String SESSIONID = null;
	private HttpURLConnection m_httpCon;

	FMHttpClient() {
	}

	public void getSessionID() {
		// Reading a header makes the connection send the request, so the login GET goes out here.
		String cookieval = m_httpCon.getHeaderField("set-cookie");
		if (cookieval != null) {
			int iEnd = cookieval.indexOf(";");
			// A cookie without attributes has no ';' and is taken whole.
			SESSIONID = (iEnd >= 0) ? cookieval.substring(0, iEnd) : cookieval;
		}
	}

	public boolean requestLoginGet(String sUrl) {
		boolean bResult = false;
		try {
			// Only spaces are escaped, so "a b" becomes "a%20b"; other reserved characters pass
			// through unchanged.
			String sUrlPath = sUrl.replace(" ", "%20");
			URL url = new URL(sUrlPath);
			if (url != null)
				bResult = requestLoginGet(url);
		} catch (MalformedURLException e) {
			Log.w("MalformURLException", "FMHttpClient.requestLoginGet()");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}

	private boolean requestLoginGet(URL url) {
		boolean bResult = false;
		try {
			m_httpCon = (HttpURLConnection) url.openConnection();
			getSessionID();
			bResult = true;
		} catch (IOException e) {
			Log.w("IOException", "FMHttpClient.requestLoginGet()");
		}
		return bResult;
	}

	public boolean requestGet(URL url) {
		boolean bResult = false;
		try {
			// openConnection sends nothing. The GET goes out when a response method reads the
			// status or the body, so true means only that the connection object exists.
			m_httpCon = (HttpURLConnection) url.openConnection();
			if (SESSIONID != null)
				m_httpCon.setRequestProperty("Cookie", SESSIONID);
			bResult = true;
		} catch (IOException e) {
			Log.w("IOException", "FMHttpClient.requestCon()");
		}
		return bResult;
	}

	public boolean requestGet(String sUrl) {
		boolean bResult = false;
		try {
			String sUrlPath = sUrl.replace(" ", "%20");
			URL url = new URL(sUrlPath);
			if (url != null)
				bResult = requestGet(url);
		} catch (MalformedURLException e) {
			Log.w("MalformURLException", "FMHttpClient.requestGet()");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}

	public boolean requestPost(URL url, String sParam) {
		boolean bResult = false;
		try {
			m_httpCon = (HttpURLConnection) url.openConnection();
			// Allow Outputs.
			m_httpCon.setDoOutput(true);
			m_httpCon.setDoInput(true);
			// Send Post content.
			m_httpCon.setRequestMethod("POST");
			// Post can't user cache.
			m_httpCon.setUseCaches(false);
			// Set content type to form data.
			m_httpCon.setRequestProperty("Content-Type",
					"Application/x-www-form-urlencoded");
			// All setup, including the cookie, must happen before connect(), because
			// HttpURLConnection refuses request properties once it is connected.
			if (SESSIONID != null)
				m_httpCon.setRequestProperty("Cookie", SESSIONID);
			m_httpCon.connect();
			DataOutputStream streamOut = new DataOutputStream(m_httpCon
					.getOutputStream());
			// The body is written as UTF-8, and closing the writer flushes it and closes the
			// request stream. The reply is read afterwards by a response method.
			OutputStreamWriter write = new OutputStreamWriter(streamOut, "UTF-8");
			write.write(sParam);
			streamOut.flush();
			write.close();
			bResult = true;
		} catch (IOException e) {
			Log.w("IOException", "FMHttpClient.requestPost()");
		}
		return bResult;
	}

	public boolean requestPost(String sUrl, String sParam) {
		boolean bResult = false;
		try {
			String sUrlPath = sUrl.replace(" ", "%20");
			// Spaces in the body are escaped the same way, so "name=a b" is sent as "name=a%20b".
			String sParamPath = sParam.replace(" ", "%20");
			URL url = new URL(sUrlPath);
			if (url != null)
				bResult = requestPost(url, sParamPath);
		} catch (MalformedURLException e) {
			Log.w("MalformURLException", "FMHttpClient.requextPost()");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}

	public BufferedReader responseBuff() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					m_httpCon.getInputStream(), "UTF-8"));
		} catch (IOException e) {
			Log.w("IOException", "FMHttpClient.responseBuff()");
		}
		return reader;
	}

	/**
	 * Returns null both for an empty body and for any failure. Otherwise it returns one entry per
	 * line, without line terminators.
	 */
	public List<String> responseList() {
		List<String> list = null;
		try {
			BufferedReader bufReader = new BufferedReader(
					new InputStreamReader(m_httpCon.getInputStream(), "UTF-8"));
			list = new ArrayList<String>();
			while (true) {
				String sLine = bufReader.readLine();
				if (sLine == null) {
					if (list.size() == 0)
						list = null;
					break;
				}
				list.add(sLine);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				list = null;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return list;
	}

	/*******************************************************************
	 * Method: responseString
	 * 
	 * Content: Get the response and format the list to string.
	 * 
	 * @return String
	 *******************************************************************/
	public String responseString() {
		String sRet = null;
		try {
			// Only a 200 status is read. Any other status or an exception gives null, while an
			// empty 200 body gives "".
			if (m_httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream streamIn = m_httpCon.getInputStream();
				BufferedReader bufReader = new BufferedReader(
						new InputStreamReader(streamIn, "UTF-8"));
				StringBuffer sResult = new StringBuffer();
				while (true) {
					String sLine = bufReader.readLine();
					if (sLine == null)
						break;
					// Each line is ended with "\n" again, so "a\r\nb" comes back as "a\nb\n".
					sResult.append(sLine + "\n");
				}
				bufReader.close();
				sRet = sResult.toString();
			}
		} catch (Exception e) {
			Log.w("Exception", "FMHttpClient.responseString()");						 
		} 
		return sRet;
	}

	/*******************************************************************
	 * Method: responseMap
	 * 
	 * Content: Get the response and format the list to map.
	 * 
	 * @return HashMap<String, String>
	 *******************************************************************/
	public HashMap<String, String> responseMap() {
		HashMap<String, String> map = null;
		try {
			if (m_httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream streamIn = m_httpCon.getInputStream();
				BufferedReader bufReader = new BufferedReader(
						new InputStreamReader(streamIn, "UTF-8"));
				map = new HashMap<String, String> ();
				while (true) {
					String sLine = bufReader.readLine();
					if (sLine == null) {
						break;
					}
					// Only lines that split into exactly two parts are kept. "k=v" is stored, but
					// "k=v=w" gives three parts and "k=" gives one, since split drops a trailing
					// empty part. A repeated key keeps its last value.
					String[] sPairs = sLine.split("=");
					if (sPairs.length == 2) {
						map.put(sPairs[0], sPairs[1]);
					}
				}
				bufReader.close();
			}
		} catch (IOException e) {
			Log.w("IOException", "FMHttpClient.responseMap()");
		}
		return map;
	}

	/**
	 * Needs a prior request call; before one, m_httpCon is null.
	 */
	public void disconnect() {
		m_httpCon.disconnect();
	}	
}
