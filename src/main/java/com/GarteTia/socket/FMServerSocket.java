/*
 * Receives text requests on SERVER_PORT and hands each one to the given Handler. start() runs a
 * background loop that accepts one connection at a time, reads it to end of stream, decodes it and
 * posts it through sendSocketMessage. stop() interrupts that thread and closes the listening
 * socket, so the blocked accept() throws and the loop ends.
 */
package com.GarteTia.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.GarteTia.FMMessage;
import com.GarteTia.FMSocketFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class FMServerSocket 
{
	public static final int SERVER_PORT = 2781;
	public static final int SERVER_DEBUG_PORT =2782;
	private Handler m_handler;
	private Thread m_thread;
	private ServerSocket m_socketServer;
	
	public final static int CLIENT_REQ_POSITION = 1;
	public final static int CLIENT_REQ_CHAT = 2;
	
	public FMServerSocket(Handler handler)
	{
		m_handler = handler;
	}
	
	public void stop()
	{
		if(null != m_thread)
		{
			// closing the server socket makes accept() fail and ends the thread
			m_thread.interrupt();
			if(null != m_socketServer)
			{
				try 
				{
					m_socketServer.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	public void start()
	{
		m_thread = new Thread(new Runnable() 
		{
			public void run()
			{
				try 
				{
					ServerSocket socketServer = new ServerSocket(SERVER_PORT);
					// Kept in a field so that stop(), called from another thread, can close it.
					m_socketServer = socketServer;
					while (true) 
					{
						// Blocks until a client connects; clients are served one after another, so
						// a slow sender delays the next one.
						Socket socketClient = socketServer.accept();
						try
						{
							InputStream strmIn = socketClient.getInputStream();
							// the client closes the connection after writing its request
							ByteArrayOutputStream bufOut = new ByteArrayOutputStream();
							byte[] btChunk = new byte[1024];
							int nRead;
							while ((nRead = strmIn.read(btChunk)) != -1)
							{
								bufOut.write(btChunk, 0, nRead);
							}
							byte[] btRead = bufOut.toByteArray();
							// Decoded with the platform default charset, which matches the
							// client's getBytes() without arguments.
							String sInput = new String(btRead);
							Log.d("ServerSocket:", sInput);
							sendSocketMessage(sInput);
						}
						catch (IOException e)
						{
							// one failed client ends only its own request
							e.printStackTrace();
						}
						socketClient.close();
					}
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		});
		m_thread.start();
	}
	public void sendSocketMessage(String sInput)
	{
		// The text goes into the bundle under BUNDLE_SERVERSOCKET_INPUT, with what set to
		// MSG_SERVERSOCKET_INPUT, and sendToTarget delivers it on the handler's thread.
		Message msg = m_handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString(FMSocketFormat.BUNDLE_SERVERSOCKET_INPUT, sInput);
		msg.setData(bundle);
		msg.what = FMMessage.MSG_SERVERSOCKET_INPUT;
		msg.sendToTarget();			
	}
}
