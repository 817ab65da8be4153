/*
 * Loads game data and sound bytes through the Android Resources and AssetManager held in static
 * fields. Path-based calls turn the path into a "res_" resource name and read that raw resource if
 * it exists; otherwise they read the file from the assets. ID-based calls read raw resources
 * directly. Each call opens, reads and closes its stream through the shared mIS field, and reports
 * failure as 0 or null instead of throwing. init must run before the path-based loaders or the
 * sound loaders are used.
 */
package com.solsatra.android.GAND.GloftN2HP;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.DataInputStream;
import java.io.InputStream;

class GLResLoader
{
	static AssetManager mAssets;
	static Resources mRes;
	/**
	 * Holds the stream the current call has open; each successful call closes it and sets it back
	 * to null before returning.
	 */
	static InputStream mIS;
	static final int RES_LOAD_SLEEP_TIME	= 20;


 
	public static void init()
	{
		nativeInit();
		// GameRenderer.mContext must already be set here; nativeInit runs before it is read.
		mRes = GameRenderer.mContext.getResources();
		mAssets = GameRenderer.mContext.getAssets();
		mIS = null;
	}	
	
	public static int getResourceLength(String path) 
	{  
		int ID;
		int temp = 0; 

		//strip the leading "./" or ".//"
		if (path.startsWith(".//")) path = path.substring(3);
		else if(path.startsWith("./")) path = path.substring(2);

		path = path.trim();

		//look for a protected "res_<name>" drawable first, then fall back to the assets
		String fileName = path.substring (path.lastIndexOf('/') + 1).toLowerCase();
		// Cuts at the first dot, so "a.b.bin" becomes "a".
		int dotIndex = fileName.indexOf('.');
		if (dotIndex != -1) fileName = fileName.substring(0, dotIndex);

		// For "./data/Level1.bin" the stripped path is "data/Level1.bin", the name becomes
		// "level1", and the lookup name is "data/res_level1".
		fileName = path.substring (0, path.lastIndexOf('/') + 1) + "res_" + fileName;
		ID = mRes.getIdentifier(fileName, "drawable", GameRenderer.mContext.getPackageName()); 

		mIS = null; 

		// getIdentifier gives 0 when no such drawable exists, and then the assets are tried; an
		// exception while reading the raw resource returns 0 without trying the assets.
		if (ID != 0) 
		{ 
			try 
			{
				mIS = mRes.openRawResource(ID);		
				if (mIS != null)
				{
					//get size  
					temp = mIS.available();	
					mIS.close(); 
					mIS = null;
					return temp;
				}
			}
			catch (Exception error){return 0;}
		}
		try
		{

			// The length is whatever available() reports on the newly opened asset stream.
			mIS = mAssets.open(path, AssetManager.ACCESS_STREAMING);
			temp = mIS.available();
			mIS.close();
			mIS = null;
		}
		catch(Exception error){return 0;}	
		return temp; 
	} 
	
	public static byte[] getResourceFull(String path) 
	{  
		int ID;
		byte[] temp = null;
		//strip the leading "./" or ".//"
		if(path.startsWith(".//"))
			path = path.substring(3);
		else if(path.startsWith("./"))
			path = path.substring(2);
		
		path = path.trim();
		

		String fileName = path.substring (path.lastIndexOf('/') + 1).toLowerCase();

		int dotIndex = fileName.indexOf('.');
		if (dotIndex != -1) fileName = fileName.substring(0, dotIndex);

		fileName = path.substring (0, path.lastIndexOf('/') + 1) + "res_" + fileName;
 
		ID = mRes.getIdentifier(fileName, "drawable", GameRenderer.mContext.getPackageName());
		mIS = null; 

		if (ID != 0) 
		{ 
			try 
			{
				mIS = mRes.openRawResource(ID);	 
				if (mIS != null)
				{
					//get size 
					int resLength = mIS.available();
					//instantiate buffer
					temp = new byte[resLength];
 
					new DataInputStream(mIS).readFully(temp, 0, resLength);
					mIS.close();		
					mIS = null;
					return temp;
				}
 			}						
			catch (Exception error){return null;}
		}
		  
		try	
		{				
			// Any failure while opening or reading the asset prints the stack trace and returns
			// null.
			mIS = mAssets.open(path, AssetManager.ACCESS_RANDOM);
 
			int resLength = mIS.available(); 
			temp = new byte[resLength];
			
			new DataInputStream(mIS).readFully(temp, 0, resLength);
			
			mIS.close(); 
			mIS = null;
		}
		catch (Exception error)
		{					
			error.printStackTrace(); 
			temp = null;
		}  
		return temp; 
	} 	
	
	public static byte[] getResourceFull(int ID) 
	{  
		byte[] temp = null;

		try
		{				
			mIS = mRes.openRawResource(ID);
			//get size 
			int resLength = mIS.available();
			//instantiate buffer
			temp = new byte[resLength];
			
			new DataInputStream(mIS).readFully(temp, 0, resLength);
			
			mIS.close(); 
			mIS = null;
		}
		catch (Exception error)
		{					
			error.printStackTrace(); 
			temp = null;
		}

		return temp; 
	}	
	
	/**
	 * Takes its Resources from the given Context rather than mRes, so it does not depend on init.
	 */
	public static byte[] getRawResource(int id, Context c) 
	{  
		byte[] temp = null; 
		
		try 
		{ 
			mIS = c.getResources().openRawResource(id);
			
			//get size 
			int resLength = mIS.available();
			
			//instantiate buffer
			temp = new byte[resLength];
 
			new DataInputStream(mIS).readFully(temp, 0, resLength);
			mIS.close(); 
			mIS = null;
		}  
		//temp = null unless the resource was loaded successfully  
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
			temp = null;
		} 
		return temp; 
	}	
	
	public static byte[] getResourceBytes(String path, int offset, int loadSize)
	{ 
		int ID;
		byte[] temp = null;
		
		//strip the leading "./" or ".//"
		if(path.startsWith(".//"))
			path = path.substring(3);
		else if(path.startsWith("./"))
			path = path.substring(2);
		
		path = path.trim();
		
		

		String fileName = path.substring (path.lastIndexOf('/') + 1).toLowerCase();
		int dotIndex = fileName.indexOf('.');
		if (dotIndex != -1) fileName = fileName.substring(0, dotIndex);
	 
		fileName = path.substring (0, path.lastIndexOf('/') + 1) + "res_" + fileName; 
		
		ID = mRes.getIdentifier(fileName, "drawable", GameRenderer.mContext.getPackageName());
 
		mIS = null; 
 
		if (ID != 0) 
		{ 
			try 
			{
				mIS = mRes.openRawResource(ID);
				
				if (mIS != null)
				{
					temp = new byte[loadSize];
					
					// On the raw-resource path the offset is always skipped, and then up to
					// loadSize bytes are read into a buffer of exactly loadSize.
					mIS.skip(offset);
					mIS.read(temp, 0, loadSize);
						
					mIS.close();	
					mIS = null;					
					return temp;
				} 
			}
			catch (Exception e) {return null;}
		}
		// temp is still null here when no raw resource was found; an exception on the raw-resource
		// path has already returned null above.
		if (temp == null)
		{
			try 
			{
				mIS = mAssets.open(path, AssetManager.ACCESS_RANDOM);
				temp = new byte[loadSize];
				
				if (offset > 0)
					mIS.skip(offset);
				
				mIS.read(temp, 0, loadSize); 	
				mIS.close();						
				mIS = null;	
				return temp;
			}
			catch (Exception error)
			{
			}
		}			
		
		// Reached only when opening or reading the asset fails.
		return null;
	} 
	
	public static byte[] getSoundRaw(int nSound) 
	{
		byte[] temp = null; 
		
		try { 	 					
			// The sound index is added to the ID of R.raw.raw_000, so sound 0 is R.raw.raw_000
			// itself and sound n is the resource n IDs after it.
			mIS = mRes.openRawResource(R.raw.raw_000 + nSound);

			//get size 				
			int resLength = mIS.available();
			
			//instantiate buffer
			temp = new byte[resLength];
 
			new DataInputStream(mIS).readFully(temp);
			mIS.close(); 
			mIS = null;
		}  
		
		//temp = null unless the resource was loaded successfully  
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
			temp = null;
		} 

		return temp;
	}

	public static InputStream getSoundRawIS(int nSound) 
	{
		InputStream temp = null; 
		
		try
		{ 	 					
			// The stream is returned still open; the caller owns it and must close it. On failure
			// the result is null.
			temp = mRes.openRawResource(R.raw.raw_000 + nSound);			
		}
		catch (Exception e)
		{ 
			e.printStackTrace();			
		} 
		return temp;
	}	


	public static int getResourceLengthSoundRaw(int nSound) 
	{ 
		int temp = 0; 
		
		try
		{ 	 					
			mIS = mRes.openRawResource(R.raw.raw_000 + nSound);	
			
			//get size 
			temp = mIS.available();
				
			mIS.close(); 	 
			mIS = null;
		}  
		
		//temp = 0 unless the resource was opened successfully  
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
			temp = 0;
		} 
		return temp; 
	}	
	
	/**
	 * Prints the stack trace and returns null if the string ID cannot be resolved.
	 */
	public static String getString (int id, Context c) 
	{
		String temp = null;

		try
		{
			temp = c.getResources().getString(id);
		}
		catch (Exception error)
		{
			error.printStackTrace();

		}
		return temp;
	}	
	
	
	private static native void nativeInit();

	public static void destroy ()
	{
		// After this, init must run again before the path-based or sound loaders are used.
		mRes = null;
		mAssets = null;
		mIS = null;	
	}
}
