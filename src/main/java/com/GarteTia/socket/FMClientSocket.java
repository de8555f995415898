/*
 * Sends one text request to a peer on a background thread: each startReq call opens a new TCP
 * connection to m_sIP on FMServerSocket.SERVER_PORT, writes the string's bytes and closes the
 * connection, printing any connection or write error.
 */
package com.GarteTia.socket;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class FMClientSocket 
{
	private Handler m_handler;
	private String m_sReq;
	public String m_sIP;
	
	FMClientSocket(String sIP, Handler handler)
	{
		m_sIP = sIP;
		m_handler = handler;		
	}
	
	public void startReq(String sReq)
	{
		m_sReq = new String(sReq);
		final String sSend = m_sReq;
		Thread cThread = new Thread(new Runnable() 
		{
			public void run()
			{
				try 
				{
					Socket socketClient;
					socketClient = new Socket(m_sIP, FMServerSocket.SERVER_PORT);
					OutputStream strmOutput = socketClient.getOutputStream();
					strmOutput.write(sSend.getBytes());
					Log.d("ClientSocket output:", sSend);
					// Closing the socket ends the stream, which is how the server's read loop
					// knows the request is complete.
					socketClient.close();
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		cThread.start();
	}
	 
}
