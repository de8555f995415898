/*
 * Builds and sends a multipart/form-data POST that uploads one image, optionally with a thumbnail
 * read from a content provider, plus plain form fields. The constructor parses the "&"-separated
 * parameter string, re-encodes the image as JPEG and loads the thumbnail, and all three steps must
 * succeed before the send flag is set. postUploadFile checks that flag and passes the fields and
 * file parts to the static postUploadFiles, which writes the body by hand and returns "OK" only
 * for HTTP 200, otherwise "NO".
 */
package com.GarteTia;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class FMUploadWebFile {
		public String					_sReqUrl;
		public Map<String, String>		_reqParams;
		public FMUploadFileParam		_uploadFileParam;
		public FMUploadFileParam		_uploadThumbParam;
		public int						_iThumbType;
		private Context					m_Context;
		/**
		 * Set only by convertToReqData; while false, postUploadFile returns "NO" without any
		 * network access.
		 */
		private boolean					m_bCanSend = false;
		public final static int			UPLOAD_FILETYPE_IMAGE	= 1;
		public final static int			UPLOAD_FILETYPE_TXT		= 2;
		public final static int			UPLOAD_FILETYPE_VOICE	= 3;
		public final static int			UPLOAD_FILETYPE_VIDEO	= 4;
		public final static int			UPLOAD_THUMBTYPE_NULL	= 0;
		public final static int			UPLOAD_THUMBTYPE_FILE	= 1;
		public final static int			UPLOAD_THUMBTYPE_DB		= 2;
		public final static String		UPLOAD_FILE_DEFAULT_REQ	= "uploadfile";
		public final static String		UPLOAD_THUMB_DEFAULT_REQ= "thumbfile";
		
		FMUploadWebFile(Context parent, String sReqUrl, String sReqParam, String sFileName, int iType, int iThumbType)
		{
			_sReqUrl  = sReqUrl;
			m_Context = parent;
			_iThumbType = iThumbType;
			convertToReqData(sReqParam, sFileName, iType);
		}
		public boolean 	convertToReqData(String sReqParam, String sFileName, int iType)
		{
				boolean bResult = false;
				// The && chain short-circuits, so a failed parameter parse skips the image and
				// thumbnail work, and any step returning -1 leaves the object unsendable.
				if( 0 < convertReqParamToSelf(sReqParam)
					&& 0 < convertFileNameToSelf(sFileName, iType )
					&& 0 < convertThumbToSelf(sFileName, iType)	)
				{
					bResult = true;
				}
				m_bCanSend = ( bResult==true );
				return bResult;
		}
		private int 	convertReqParamToSelf(String sReqParam)
		{
			int i = 0;
			try{
				// "id=5&name=x" yields two pairs and a return of 2; an empty string splits to one
				// empty piece, which fails the two-part check and returns -1.
				String[] saPairs = sReqParam.split("&");
				if( saPairs.length > 0 ){
					_reqParams = new HashMap<String, String>();
					String[] sKeys=null;
					for(int j=0; j<saPairs.length; j++){
						sKeys = saPairs[j].split("=");
						// "a=b=c" gives three pieces and "a=" gives one, since split drops
						// trailing empties, so both reject the whole string.
						if( 2 == sKeys.length ){
							_reqParams.put(sKeys[0], sKeys[1] );
							i++;
						}else{
							i = -1;
							break;
						}
					}
				}
			}catch( Exception ex ){
				// A null parameter string lands here through the exception from split.
				i = -1;
				Log.e("FMUploadWeb.convertReqParamToSelf", ex.getMessage());
			}
			return i;
		}
		private int 	convertThumbToSelf( String sFileName, int iFileType )
		{
			int iResult = 1;
			// With UPLOAD_THUMBTYPE_NULL, neither branch runs and the result stays 1, so no
			// thumbnail is needed.
			if( UPLOAD_THUMBTYPE_DB == _iThumbType )
			{
				ContentResolver crDB   = m_Context.getContentResolver();
				String 			sWhere = "FILENAME =?";
				Cursor 			cr = crDB.query(MapPointDBProvider.DB_PHOTO_URI, null 			
   					   			   ,sWhere, new String[] { sFileName }, null);
				if( cr.moveToFirst() )
				{
					int	iFile = sFileName.lastIndexOf("/");
					String sFile = sFileName.substring(iFile+1);
					// Column index 6 of the photo row is read as the thumbnail bytes, so it
					// depends on the provider's column order.
					byte[] aThumb = cr.getBlob(6);
					_uploadThumbParam = new FMUploadFileParam(sFile, aThumb, UPLOAD_THUMB_DEFAULT_REQ, "image/jpeg");
					iResult = 1;
				}
				else{
					iResult = -1;
				}
				cr.close();
			}
			else if( UPLOAD_THUMBTYPE_FILE == _iThumbType )
			{
				// A file-based thumbnail always fails, so an object built with
				// UPLOAD_THUMBTYPE_FILE can never send.
				iResult= -1;
			}
			return iResult;
		}
		private int 	convertFileNameToSelf( String sFileName, int iFileType)
		{
			int iResult = -1;
			String sContentType  = confirmFileType(sFileName, iFileType );
			if( sContentType != null )
			{
				try{				
					int	iFile = sFileName.lastIndexOf("/");
					// "/sdcard/a.jpg" gives "a.jpg"; with no slash, lastIndexOf returns -1 and the
					// whole name is kept.
					String sFile = sFileName.substring(iFile+1);
					
					String	sPath = sFileName;
					Bitmap	bmpSource =  gally.readBitmapFromFile(sPath, 1024, 1024);
	               
					ByteArrayOutputStream	strmThum = new ByteArrayOutputStream();   
					// The image is always re-encoded as JPEG at quality 70, including .png
					// sources, which matches the "image/jpeg" type from confirmFileType.
					bmpSource.compress(Bitmap.CompressFormat.JPEG, 70, strmThum);   
					_uploadFileParam = new FMUploadFileParam(sFile, strmThum.toByteArray(), UPLOAD_FILE_DEFAULT_REQ, sContentType);
					iResult = 1;
					
				}catch( Exception e ){
				}
			}
			return iResult;
		}
		// 文件类型确定
	    private String confirmFileType( String sFileName, int iFixType )
	    {
		   String	sResult = null;
		   if( !sFileName.equals("") )
		   {
			   int		iFixCount = sFileName.lastIndexOf(".");
			   // With no dot, iFixCount is -1 and the whole name is used as the suffix.
			   String	sSubFix	  = sFileName.substring(iFixCount+1);
			   switch( iFixType ){
			   case UPLOAD_FILETYPE_IMAGE:
				   // Matching is case-sensitive, so "photo.JPG" returns null; the other file types
				   // never produce a content type.
				   if(	sSubFix.equals("jpg")
				   	 || sSubFix.equals("png")	
					 || sSubFix.equals("jpeg")
					 ){
					   sResult = "image/jpeg";
				   }
				   break;
			   case UPLOAD_FILETYPE_TXT:
				   break;
			   case UPLOAD_FILETYPE_VOICE:
				   break;
			   case UPLOAD_FILETYPE_VIDEO:
				   break;
			   }
		   }
		   return sResult;
	    }
		
		/**
		 * As a non-static inner class, each instance needs an enclosing FMUploadWebFile.
		 */
		public final class FMUploadFileParam
		{
			public FMUploadFileParam( String sFileName, byte[] data, String sForm, String sContentType	)
			{
				_data		 = data;
				_sFileName	 = sFileName;
				_sFormName	 = sForm;
				_sContentType= sContentType;
			}
			public String 	_sFileName;
			public byte[] 	_data;
			public String 	_sFormName;
			/**
			 * The constructor always overwrites this default, and postUploadFiles does not write
			 * the content type into the part headers.
			 */
			public String 	_sContentType = "image/jpeg";			
		}
		public String	postUploadFile()
		{
			String sResult = "NO";
			if( m_bCanSend )
			{
				FMUploadFileParam[] fileparm;
				// The thumbnail part is added only when a thumbnail type was chosen and one was
				// actually loaded.
				if( _iThumbType!=UPLOAD_THUMBTYPE_NULL && _uploadThumbParam!=null ){
					fileparm = new FMUploadFileParam[] {_uploadFileParam, _uploadThumbParam};
				}
				else{
					fileparm = new FMUploadFileParam[] {_uploadFileParam};
				}
				sResult  = postUploadFiles(_sReqUrl, _reqParams, fileparm );
			}
			return sResult;
		}	
	    public final static String postUploadFiles(String actionUrl, Map<String, String> params, FMUploadFileParam[] files)
	    {
	    	String ResStr = "NO";
	        try {
	            String enterNewLine = "\r\n";
	            String fix 			= "--";
	            // A fixed boundary: each part opens with "--######" plus CRLF and the body closes
	            // with "--######--".
	            String boundary 	= "######"; 
	            URL url = new URL(actionUrl);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            conn.setDoInput(true);
	            conn.setDoOutput(true);
	            conn.setUseCaches(false); 
	            conn.setRequestMethod("POST"); 
	            conn.setRequestProperty("Connection", "close");
	            conn.setRequestProperty("Charset", "UTF-8"); 
	            conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
	            conn.setRequestProperty("Accept", "*/*");
	            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
	            conn.connect();
	            DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
	    
	            // A null params map throws here, and the catch turns that into "NO".
	            Set<String> ketSet = params.keySet();
	            Iterator<String>  it = ketSet.iterator();
	            while (it.hasNext()) {
	                String key = it.next();
	                dataStream.writeBytes(fix + boundary + enterNewLine);
	                // Field headers are UTF-8 encoded, while the file headers below use
	                // writeBytes, which keeps only the low byte of each char.
	                dataStream.write(("Content-Disposition:form-data;name=" + "\"" + key + "\"" + enterNewLine).getBytes("UTF-8"));
	                dataStream.writeBytes(enterNewLine);
	                dataStream.write(params.get(key).getBytes("UTF-8"));
	                dataStream.writeBytes(enterNewLine);
	            }
	    
	            if (null != files && files.length >0 ) {
		           for(int i=0; i< files.length; i++){
		                dataStream.writeBytes(fix + boundary + enterNewLine);
		                dataStream.writeBytes("Content-Disposition:form-data;name=\"" + files[i]._sFormName
		                                        + "\";filename=\""	+ files[i]._sFileName
		                                        + "\"" + enterNewLine);
		                
		                dataStream.writeBytes(enterNewLine);
		                dataStream.write(files[i]._data );			               
		                dataStream.writeBytes(enterNewLine);
		           }
			    }
	    
	            dataStream.writeBytes(fix + boundary + fix + enterNewLine);
	            dataStream.flush();
	            dataStream.close();
	    
	            // Reading the response code completes the request after the body stream is closed;
	            // any status other than 200 is logged and returns "NO".
	            int res = conn.getResponseCode();
	            
	            if( res == HttpURLConnection.HTTP_OK)
	            {
	            	ResStr = "OK";
	            }
	            else {
	            	Log.d("UploadFile", "http response code is " + res);
	            }
	            conn.disconnect();
	            
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    
	        return ResStr;
	    }
	}
