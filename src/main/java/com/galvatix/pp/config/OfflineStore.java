/*
 * Stores data locally in two forms. Short texts go to the SharedPreferences file offlineStore,
 * keyed by the decimal string of an int slot. Pictures go to files under pp/ppdownload on external
 * storage, each named by the last path segment of its URL. saveImageStore downloads synchronously
 * over HttpURLConnection and so blocks the calling thread; setOffineImage later looks for a stored
 * file whose name occurs in a URL and shows it. The clear methods remove the text slots, the files
 * of one picture folder, or the whole pp tree.
 */
package com.galvatix.pp.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.galvatix.pp.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/** 引用类型的对象存在本地,基本数据用SharedPreferences 存在当前包内dir/data/com.galvatix.pp/shared_prefs
 */
public class OfflineStore {
	public static final String offlineStore="offlineStore";
	/** 将内容存在本地
	 * @param where 存储编号
	 * @param what 内容
	 */
	
	public static void saveTextStore(int where,String what){
		// Mode 0 is Context.MODE_PRIVATE; commit writes synchronously before returning.
		SharedPreferences shared=getContext().getSharedPreferences(offlineStore, 0);
		SharedPreferences.Editor edit = shared.edit();
		edit.putString(where+"", what);
		edit.commit();
	}
	
	public static String getTextStore(int where){
		SharedPreferences shared=getContext().getSharedPreferences(offlineStore, 0);
		// A slot that was never saved reads as the empty string.
		String result = shared.getString(where+"", "");
		return result;
	}
	/**
	 * Returns true as soon as a matching file decodes and is shown. A matching file that cannot be
	 * decoded is deleted and the scan continues. Returns false when storage is not mounted, the
	 * folder is missing, or no file name matches.
	 */
	public static boolean setOffineImage(ImageView iv,String Url)
	{
		boolean result=false;
		String st= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"pp";
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String	picPath = st+"/"+"ppdownload";
			File file = new File(picPath);
			if(file.exists()&&file.isDirectory())
			{
				for(String name:file.list()){
					// Matching is by substring, so a file named a.jpg matches any URL containing
					// a.jpg.
					if(Url!=null&&Url.contains(name))
					{
						String path=picPath+"/"+name;
						Bitmap bmp=BitmapFactory.decodeFile(path);
						if(bmp!=null)
						{
							iv.setImageBitmap(BitmapFactory.decodeFile(path));
							return true;
						}
						File delFile=new File(path);
						if(delFile!=null&&delFile.exists())
							delFile.delete();
					}
				}
			}
		}
		return result;
		
	}
	/**
	 * Takes the last "/" segment, so "2013/05/x.jpg" gives "x.jpg". A string without a slash
	 * splits into one element, so i is 0 and the fallback name is returned.
	 */
	public static String getPicName(String picUrl)
	{
		String[] urls=picUrl.split("\\/");
		int i=urls.length-1;
		String picName="123"+".jpg";
		if(i>0)
		{			
			picName=urls[i];
		}
		return picName;
	}
	// Downloads the picture into the offline directory unless it is already there
	public static void saveImageStore(final String Url,final String fix)
	{   
		String st= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"pp";
		// Url and fix are both appended to the remote base, but the local file name comes from
		// getPicName(Url) alone, without fix.
		String imgurl="http://files.example/data/attachment/weibo/"+Url+fix;
		final String picturePath = imgurl;
		final int FILESIZE = 4 * 1024;
		String	picPath = st+"/"+"ppdownload";
		File f1=new File(picPath+"/"+getPicName(Url));
		// File existence is the only cache check. The empty file is created before downloading and
		// is removed again when the download fails; setOffineImage deletes a stored file when it
		// cannot decode it.
		if(!f1.exists())
		{
		try {
			
			// createNewFile throws IOException when the ppdownload folder does not exist, which
			// ends the method before any download.
			new File(picPath+"/"+getPicName(Url)).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL url = new URL(picturePath);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setDoInput(true);
			urlConn.connect();
			in = urlConn.getInputStream();
			// Opening the stream truncates the empty placeholder created above.
			out = new FileOutputStream(f1);
			byte[] buffer = new byte[FILESIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}

			if (out != null) {
				out.flush();
				out.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			f1.delete();
		} catch (IOException e) {
			e.printStackTrace();
			f1.delete();
		} finally
		{
			try {
				if(out!=null)
					out.close();
				if(in!=null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	}
	  
	/**
	 * Removes every text slot; stored pictures are untouched.
	 */
	public static void clearAllStroe() {
		SharedPreferences shared=getContext().getSharedPreferences(offlineStore, 0);
		shared.edit().clear().commit();
		
	}
public static void clearAllStroePic() {
		String st= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"pp";
		String	picPath = st+"/"+"ppdownload";
		delAllFile(picPath);
		
	}
	
	public static void clearAllPic() {
		String st= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"pp";
		File delFile=new File(st);
		if(delFile!=null&&delFile.exists())
		{
		delete(delFile);
		}
		
	}
	public static void clearAllMyPic() {
		String st= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"pp";
		String	picPath = st+"/"+"ppmypicpath";
		delAllFile(picPath);
	}
	
	private static Context getContext()
	{
		Context context=MyApplication.getInstance().getApplicationContext();
		return context;
	}
	/**
	 * Deletes only the direct children of path. A child directory is removed only if it is already
	 * empty, and path itself is kept.
	 */
	public static void delAllFile(String path) {  
	       File file=new File(path);
	       if(!file.exists())  
	          return;  
	       if(!file.isDirectory())
	          return;  
	       String[] tempList=file.list();
	          File temp=null; 
	       for (int i = 0; i < tempList.length; i++) { 
	          if(path.endsWith(File.separator))  
	             temp=new File(path+tempList[i]); 
	          else{ 
	              temp=new File(path+File.separator+tempList[i]); 
	          } 
	          
	          temp.delete();
	       } 
	    } 
	/**
	 * Works depth-first, deleting children before their directory, because File.delete removes
	 * only empty directories. A path that is neither a file nor a directory, such as a missing
	 * one, is left alone.
	 */
	public static void  delete(File file)
	{
		if(file.isFile())
			file.delete();
		else if(file.isDirectory())
		{
		File files[]= file.listFiles();
		if(files==null||files.length==0)
			file.delete();
		else 
		{
		for(int i=0;i<files.length;i++)
		{
			delete(files[i]);
		}
		file.delete();
		}
		}
	}
}
