/*
 * Reads numbered chunks out of a packed .msr file, looked for among the app's assets (locale
 * folder, then "en/", then the asset root) and last in the app's private files directory.
 * openChunkFile loads the header, a count followed by absolute byte offsets, and loadChunk copies
 * the bytes between two neighbouring offsets into the caller's array. loadData, loadChunkImage and
 * loadChunkMovie size that array and hand back raw bytes, an Image or a Movie. Only one file is
 * open at a time and every chunk read shares its stream and position, which is why the loading
 * methods are synchronized. Static helpers resolve, test, date and delete files in the files
 * directory.
 */
package velnerel.lib;

import android.annotation.TargetApi;
import android.graphics.Movie;
import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;

public class MSR {
	
	/**
	 * At most one of assetStream and localFile is in use: an asset is read forward as a stream, a
	 * files-directory copy by seeking.
	 */
	InputStream assetStream = null;
	RandomAccessFile localFile = null;
	/**
	 * Chunk i runs from chunkOffset[i] up to chunkOffset[i+1], so there is one chunk fewer than
	 * offsets.
	 */
	int[] chunkOffset = null;
	/**
	 * Byte position of assetStream counted from the start of the asset, used to skip forward
	 * instead of reopening.
	 */
	int streamPos = 0;
	int chunkCount = 0;
	
	String strChunkFile = ""; // Chunkfile name being active
	String strFilePath = "";
	int LastRID = -1;
		
		
    public synchronized int getSize() { return (chunkCount-1); }

	public synchronized boolean openChunkFile(String strFileName) {
		boolean bSuccess = true;
		
		// The same name skips reopening. closeChunkFile and a failed open set the name to null, so
		// any later name reopens.
		if(!strFileName.equals(strChunkFile)) {
			if(assetStream != null)
				closeChunkFile();
	
			if(localFile != null) {
				try { localFile.close(); } catch(IOException e) {}
				localFile = null;
			}
			strChunkFile = strFileName;
			if(!strFileName.endsWith(".msr"))
				strFileName += ".msr";
			
			String strLocale = Locale.getDefault().getLanguage();
			// || stops at the first source that opens, so a localized asset wins over an "en/" one
			// and any asset wins over a files-directory copy.
			bSuccess = _open(strLocale+"/"+strFileName) || _open("en/"+strFileName) || _open(strFileName) || _openLocal(strFileName);
			
			// Setting streamPos to chunkOffset[0] treats the first chunk as starting where the
			// header ends: a count field of 2 gives three offsets and a 16-byte header, so
			// chunkOffset[0] would be 16.
			if(bSuccess)
				streamPos = chunkOffset[0];
			else
				strChunkFile = null;
		}
		return bSuccess;
	}
	
	public boolean _open(String strAssetPath) {
		try {
			assetStream = GameView.mContext.getAssets().open(strAssetPath);

			// The stored count is one less than the number of offsets that follow it.
			chunkCount = readInt()+1;
			chunkOffset = new int[chunkCount];
			for(int i=0; i<chunkCount; i++)
				chunkOffset[i] = readInt();
			strFilePath = strAssetPath;
		} catch(Exception e) { return false; }

		localFile = null;
		return true;
	}
	
	public boolean _openLocal(String strFileName) {
		assetStream = null;
        File f = MSR.getMSRFile(strFileName);
        if(!f.exists()) {
            return false;
        }
        boolean bRtn = true;
        try {
        	localFile = new RandomAccessFile(f,"r");
            // Same header layout as _open, but each int goes through MSNetwork.htonl after
            // RandomAccessFile's big-endian readInt.
            chunkCount = MSNetwork.htonl(localFile.readInt()) + 1;
            chunkOffset = new int[chunkCount];
            for(int i=0; i<chunkCount; i++)
            	chunkOffset[i] = MSNetwork.htonl(localFile.readInt());
        } catch(Exception e) {
            bRtn = false;
            Log.d("velnerel.lib", "File load error:" + e.toString());
            try { if(localFile != null) localFile.close(); } catch(IOException e1) {}
            localFile = null;
        }
        return bRtn;
	}
	
	/**
	 * False when the chunk could not be read whole.
	 */
	public synchronized boolean loadChunk(int nIndex, byte[] data) {		
		// data.length sets how many bytes are read; callers keep nIndex below getSize() so
		// chunkOffset[nIndex+1] exists.
		if(assetStream != null) {
	        try {
				// A chunk at or ahead of the current position is reached by skipping; one behind
				// it needs the asset reopened and skipped from byte 0, because the stream cannot
				// go back.
				if(streamPos <= chunkOffset[nIndex])
		        {
					if(streamPos<chunkOffset[nIndex])
						new DataInputStream(assetStream).skipBytes(chunkOffset[nIndex] - streamPos);
		        }
				else {
					assetStream.close();
					assetStream = null;
					assetStream = GameView.mContext.getAssets().open(strFilePath);
					new DataInputStream(assetStream).skipBytes(chunkOffset[nIndex]);
			    }
				// Skips and reads go on until they are whole; a short stream throws.
				new DataInputStream(assetStream).readFully(data);
				streamPos = chunkOffset[nIndex+1];
				return true;
			}
	        catch(Exception e) {
				// Where the stream stands is unknown: the next chunk opens the asset again.
				streamPos = Integer.MAX_VALUE;
			}
		}
		else if(localFile != null) {
			try {
				// Seeking makes the order of chunk requests irrelevant for a files-directory copy.
				localFile.seek(chunkOffset[nIndex]);
				localFile.readFully(data);
				streamPos = chunkOffset[nIndex+1];
				return true;
			} catch (IOException e) {
				Log.d("velnerel.lib", "MSR error in RA file");
			}
		}
		return false;
	}

	public synchronized Movie loadChunkMovie(int nIndex) {
		if(nIndex >= getSize())
			return null;
		byte[] data = new byte[chunkOffset[nIndex+1]-chunkOffset[nIndex]];
		if(!loadChunk(nIndex, data))
			return null;
		Movie movie = Movie.decodeByteArray(data, 0, data.length);
		return movie;
	}

	public synchronized Image loadChunkImage(int nIndex) {
		Image rtnImage = null;
		if(nIndex >= getSize())
			return rtnImage;
		int lSize = chunkOffset[nIndex+1]-chunkOffset[nIndex];
		byte[] data = new byte[lSize];
		if(!loadChunk(nIndex, data))
			return rtnImage;
		try	{
			
			rtnImage = Image.createImage(data, 0, data.length);
			// When GameView.rX is 1.5 or more the image is scaled by 1/rX; an OutOfMemoryError is
			// swallowed, leaving null or whatever image was made before it.
			if(GameView.rX >= 1.5f)
				rtnImage.transformImage(1.0f / GameView.rX);
		} catch(java.lang.OutOfMemoryError e) {}
		return rtnImage;
	}
	
	public synchronized byte[] loadData(int nIndex) {
		if(nIndex >= getSize())
			return null;
		
		byte[] data = new byte[chunkOffset[nIndex+1]-chunkOffset[nIndex]];
		if(!loadChunk(nIndex, data))
			return null;
		return data;
	}
	
    public int readInt(byte b[], int nOfs) {
        // Big-endian: bytes 00 00 01 02 give 258, and writeInt stores 258 in that same order.
        int nW = ((int)b[nOfs++] & 0xff) << 24;
        nW += ((int)b[nOfs++] & 0xff) << 16;
        nW += ((int)b[nOfs++] & 0xff) << 8;
        nW += ((int)b[nOfs] & 0xff);
        return nW;
   }
	
    public void writeInt(byte b[], int nOfs, int n) {
		b[nOfs+3] = (byte)(n & 0xff);
		b[nOfs+2] = (byte)((n >> 8) & 0xff);
		b[nOfs+1] = (byte)((n >> 16) & 0xff);
		b[nOfs+0] = (byte)((n >> 24) & 0xff);
    }
    
    // Little-endian int from the asset stream
    public synchronized int readInt() throws Exception {
        int n,nW;
        // Bytes 02 01 00 00 give 258.
        n = assetStream.read();
        nW = n;
        n = assetStream.read();
        nW |= n << 8;
        n = assetStream.read();
        nW |= n << 16;
        n = assetStream.read();
        nW |= n << 24;
        return nW;
    }
    
	public synchronized void closeChunkFile() {
		chunkOffset = null;
		try {
			if(assetStream!=null)
				assetStream.close();
			if(localFile != null)
				localFile.close();
		} catch(Exception e) {}
		assetStream = null;
		localFile = null;
		strChunkFile = null;
	}
	
	public static boolean isExist(String strFileName) {
		if(strFileName == null)	return false;
        File f = MSR.getMSRFile(strFileName);
        return f.exists();
	}
	
	public static boolean isExist(String strFileName, int nFileSize) {
		if(strFileName != null) {
	        File f = MSR.getMSRFile(strFileName);
	        // File.length is 0 for a missing file, so asking for size 0 also matches a file that
	        // does not exist.
	        if(f.length() == nFileSize)
	        	return true;
		}
        return false;
	}
	
	public static boolean remove(String strFileName) {
		// No name means nothing to delete, which is reported as success.
		if(strFileName == null)	return true;
        File f = MSR.getMSRFile(strFileName);
        return f.delete();
	}
	
	public static File getMSRFile(String strFileName) {
		if(strFileName == null)
			strFileName = "";
        return new File(GameView.mContext.getFilesDir().getAbsolutePath(), strFileName);
	}
	
    @TargetApi(9)
	public static long getAvailableDiskSpace() {
    	if(Build.VERSION.SDK_INT >= 9) {
    		// Creates the pv folder if absent and reports the usable space on its volume;
    		// getUsableSpace needs API 9, so older systems get Integer.MAX_VALUE.
    		File f = MSR.getMSRFile("pv");
    		f.mkdir();
    		return f.getUsableSpace();
    	}
    	else
    		return Integer.MAX_VALUE;
	}
	
	public static long getModified(String strFileName) {
		if(strFileName != null) {
	        File f = MSR.getMSRFile(strFileName);
	        if(f.exists())
	        	return f.lastModified();
		}
        // 0 stands for a null name or a missing file.
        return 0;
	}
}
