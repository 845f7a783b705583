/*
 * Background service that downloads one image per request into the storage thumbnails folder and
 * announces the outcome by broadcast. Each intent supplies a URL and a file name, and requests run
 * one at a time on the service's worker thread. Nothing is fetched when usable space is under 1
 * MiB, the folder is missing, the file already exists or the folder is not writable. Otherwise it
 * GETs the URL, decodes a 200 body into a bitmap and saves it as PNG. All paths except an empty
 * HTTP response end with a broadcast whose message extra names the result.
 */
package com.rv.Managers;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadManager extends IntentService
{
	public DownloadManager()
	{
		super("DownloadManager");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) 
	{	
        String link = intent.getExtras().getString("url");
        String filename = intent.getExtras().getString("filename");
		
		
        Log.d("sm", ""+link);	
        Log.d("sm", ""+filename);	
        // An empty folder name points the manager at the storage root, so images go to its
        // tag_thumbnails subfolder.
        CustomStorageManager mStorageManager = new CustomStorageManager("");
		
		HttpClient httpClient = null;
		HttpUriRequest request = null;
		HttpResponse response = null;
        Bitmap bitmap = null;
		
		// AvailableMemory counts whole MiB, so less than 1 MiB free counts as no space.
		if(mStorageManager.AvailableMemory()>0)
		{
			// If any one of these checks fails, not only an existing file, the file-exists message
			// below is sent.
			if(mStorageManager.IsGalleryPresent() && mStorageManager.FileOccurrence(filename)==0 && mStorageManager.Mode()==1)
			{
				request = new HttpGet(link.toString());
				httpClient = new DefaultHttpClient();
				try {
					response =httpClient.execute(request);
				} catch (ClientProtocolException e1) {

					e1.printStackTrace();
				} catch (IOException e1) {

					e1.printStackTrace();
				}
				// A transport or protocol failure leaves the response null and ends the request
				// without any broadcast.
				if(response == null) return;
				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				Log.d("status", ""+statusCode);
				if (statusCode == 200) 
				{
					HttpEntity entity = response.getEntity();
					byte[] bytes = null;
					try
					{
						bytes = EntityUtils.toByteArray(entity);
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
					// decodeByteArray returns null for data it cannot decode, which then counts as
					// a failed save.
					bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0,bytes.length);	 
				}
				else
				{
					// For a non-200 code the exception is built only to print its trace; the
					// bitmap stays null, so the not-saved broadcast follows.
					try 
					{
						throw new IOException("Download failed, HTTP response code "+ statusCode + " - " + statusLine.getReasonPhrase());
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					} 
				}
				// SaveImageFile also gives 0 when the file already existed, so that case reports
				// as unable to save too.
				int saved = bitmap == null ? 0 : mStorageManager.SaveImageFile(bitmap, filename);
				Log.d("saved", ""+saved);
				if(saved ==0)
				{
					// These broadcasts carry no action or target, only the message extra.
					Intent mIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("message", "Unable to save the downloaded image");
					mIntent.putExtras(bundle);
					sendBroadcast(mIntent);
				}
				else
				{
					Log.d("saved", ""+saved);
					Intent mIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("message", "saved");
					mIntent.putExtras(bundle);
					sendBroadcast(mIntent);
				}
			}
			else
			{
				Intent mIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("message", "File already exits");
				mIntent.putExtras(bundle);
				sendBroadcast(mIntent);
			}
		}
		else
		{
			Intent mIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("message", "Not enough space available");
			mIntent.putExtras(bundle);
			sendBroadcast(mIntent);
		}
	}
}
