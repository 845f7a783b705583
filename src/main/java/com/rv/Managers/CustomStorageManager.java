/*
 * Manages a folder under external storage, with a thumbnails subfolder, for downloaded images and
 * an appended CSV archive. The constructor fixes both directories and creates them if they are
 * missing. Lookup helpers scan a directory listing for an exact file name. The archive writers go
 * through the application-wide storage manager rather than this instance, create the file on first
 * use and open it in append mode. Errors are printed and swallowed, so callers see null, 0 or no
 * effect instead of an exception.
 */
package com.rv.Managers;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.rv.ScreenActivity.SmartDeviceBaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class CustomStorageManager 
{
	File root;
	File path;
	File tag_thumbnail_path;
	File files[];
	String mFolder;
	
	public CustomStorageManager(String _mFolder)
	{
		mFolder = _mFolder;
		
		root = Environment.getExternalStorageDirectory();
		path = new File(root.getAbsolutePath()+"/"+mFolder);
		// The mkdirs results are ignored; an existing directory is left as it is.
		path.mkdirs();
		tag_thumbnail_path = new File(root.getAbsolutePath()+"/"+mFolder+"/tag_thumbnails");
		tag_thumbnail_path.mkdirs();
	}
	
	public boolean IsGalleryPresent()
	{
		return path.exists();
	}
	
	public long AvailableMemory()
	{
		// Integer division by bytes per MiB, so 1,572,864 usable bytes reports 1 and anything
		// under 1 MiB reports 0.
		return path.getUsableSpace()/(1024*1024);
	}
	
	/**
	 * DownloadManager only downloads when this returns 1.
	 */
	public int Mode()
	{
		int mTemp = 0;
		if(path.canWrite())
		{
			mTemp=1;
		}
		return mTemp;
	}
	
	public int FileOccurrence(String filename)
	{
		int count = 0;
		// Writes the shared files field, which GetFilePath also overwrites; a missing or
		// unreadable folder gives null, and the loop then leaves the count at 0.
		files = tag_thumbnail_path.listFiles();
		for(int i=0;files!=null && i<files.length;i++)
		{
			String temp = files[i].getName();

			if(filename.equals(temp))
			{	
				count++;
			}
		}
		Log.d("occurence", ""+count);
		return count;
	}
	
	public int SaveImageFile(Bitmap bitmap, String file_name)
	{
		// The result is 1 only if createNewFile made a new file; an existing file is still
		// overwritten with the image, but 0 is returned.
		int saved = 0;
		FileOutputStream fos = null;
		 ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         // The whole PNG is encoded in memory first; PNG is lossless, so the quality value has no
         // effect.
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		
		File file = new File(tag_thumbnail_path.getAbsolutePath()+"/"+file_name);
		
		try {
			if(file.createNewFile())
			{
				saved = 1;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try 
		{
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened the result is 0 whatever createNewFile returned; a
			// later write failure keeps the earlier result.
			return 0;
		}
		try {
			fos.write(bytes.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return saved;
	}
	
	public void CreateFile(String mFilename)
	{
		File mFile = new File(path.getAbsolutePath()+"/"+mFilename);
		
		try 
		{
			// The file is created only when the folder scan does not find it, and setWritable runs
			// only for a newly made file.
			if(GetFilePath(mFilename)==null)
			{
				if(mFile.createNewFile())
				{
					mFile.setWritable(true);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public File GetFile(String mFilename)
	{
		File mFile = null;
		
		// On a hit the folder is listed twice, once for the check and once for the path.
		if(GetFilePath(mFilename)!=null)
		{
			mFile = new File(GetFilePath(mFilename));
		}
		
		return mFile;
	}
	
	public void WriteData(String mData)
	{
		// Always targets the fixed archive file in the application-wide manager's folder, not this
		// instance's path.
		String mFilePath = SmartDeviceBaseApplication.GetCustomStorageManager().GetFilePath("ThermoTrakArchivedData.csv");
		
		if(mFilePath == null)
		{
			SmartDeviceBaseApplication.GetCustomStorageManager().CreateFile("ThermoTrakArchivedData.csv");
		}
		
		File mFile = SmartDeviceBaseApplication.GetCustomStorageManager().GetFile("ThermoTrakArchivedData.csv");
		
		try 
		{
			FileWriter mFileWriter = new FileWriter(mFile, true);
			PrintWriter printer = new PrintWriter(mFileWriter);
			printer.append(mData);
			// Closing the PrintWriter also closes the FileWriter beneath it, so nothing stays open
			// between calls.
			printer.close();
			mFileWriter.close();
		} 
		
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	public PrintWriter OpenWriter()
	{
		// Same lookup as WriteData, but the append writer stays open; the caller passes it to
		// CloseWriter and gets null if opening failed.
		String mFilePath = SmartDeviceBaseApplication.GetCustomStorageManager().GetFilePath("ThermoTrakArchivedData.csv");
		
		PrintWriter mPrintWriter = null;
		
		if(mFilePath == null)
		{
			SmartDeviceBaseApplication.GetCustomStorageManager().CreateFile("ThermoTrakArchivedData.csv");
		}
		
		File mFile = SmartDeviceBaseApplication.GetCustomStorageManager().GetFile("ThermoTrakArchivedData.csv");
		
		try 
		{
			FileWriter mFileWriter = new FileWriter(mFile, true);
			mPrintWriter = new PrintWriter(mFileWriter);
		} 
		
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return mPrintWriter;
	}
	
	public void CloseWriter(PrintWriter _mPrintWriter)
	{
		// The writer must not be null, as OpenWriter returns on failure.
		_mPrintWriter.close();
	}
	
	public boolean DeleteFile(String mPath)
	{
		// Takes a full path, not a name inside the folder; false means nothing was deleted.
		File mTemp = new File(mPath);
		return mTemp.delete();
	}
	
	public String GetFilePath(String mFilename)
	{
		String mFilePath = null;
		
		try
		{
		   // Scans only the main folder, not the thumbnails; a null listing makes files.length
		   // throw, and the empty catch turns that into a null result.
		   files = path.listFiles();
		   for(int i=0;i<files.length;i++)
		   {
			   if(mFilename.equals(files[i].getName()))
			   {
				   mFilePath = files[i].getAbsolutePath();
			   }
		   }
		   Log.d("file path", ""+mFilePath);
		}
		catch(Exception e) {
			
		}
		
		return mFilePath;
	}

}
