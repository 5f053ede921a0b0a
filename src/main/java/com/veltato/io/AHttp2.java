/*
 * Streams an HTTP resource to a player by byte position and keeps a disk cache of the bytes
 * fetched. AHttp2's open prepares a CacheFile, named by the URL's MD5 unless a path was set, and
 * an InterHttp download thread. Its read serves bytes from the cache when it can; otherwise it
 * takes them from the thread's in-memory window and writes them through to the cache. InterHttp
 * fills a 5 MiB window with ranged GETs and reconnects at a new offset when a reader asks for
 * bytes outside it, sharing window state under mLockObject. Configure paths and headers before
 * open, call read and seek after it, and finish with close or reSet.
 */
package com.veltato.io;

import android.os.Environment;

import com.veltato.APlayerAndroid;
import com.veltato.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class AHttp2 implements ExtIOBase{
    public static final String TAG     = "AHttp2";

    public String              mUrlPath                        	= null;
    public Map<String, String> mMap                     			= null;
    /**
     * Stream position of the next read; read advances it by the bytes returned and seek overwrites
     * it.
     */
    public long                mCurPos                         	= 0;
    /**
     * Total resource length, where 0 means unknown; getFileSize fills it lazily, and
     * InterHttp.getFileLength also writes this field directly.
     */
    public long                mFileSize                       	= 0;
    /**
     * Disk cache; set to null when it cannot be opened and by closeBufFile.
     */
    public CacheFile 			mFileBuf                    		= null;
    public String              mCacheFileDir                   	= null; 		// 缓存文件路径
    public InterHttp           mInterHttp                      	= null;
    /**
     * Whether the download thread was started; open skips starting it when the cache already knows
     * the size, so read starts it on the first cache miss.
     */
    public boolean 			mInterHttpStart						= false;
    public String 				mCurCacheFileName                 	= null; 		// 缓存文件名称
    public boolean 			mUseCache                     		= false;
    /**
     * When true, close deletes both cache files whatever result string it receives.
     */
    public boolean 			mDeleteCache                     	= true;
    /**
     * Threshold compared with the reported read position; exceeding it records the head tag in the
     * cache.
     */
    public int 				mCacheHeadLength                    = 5000; 		// 缓存头长度
    /**
     * When true, crossing the head threshold turns caching off, so only data written before that
     * point stays cached.
     */
    public boolean 			mOnlyCacheHead                    	= false; 		// 只缓存头数据
    /**
     * Stays -1 until the polling thread parses its first value.
     */
    public int 				mReadPosition                    	= -1;			// 当前读取的长度
    public Thread              mFetchReadPositionThread          	= null;
    /**
     * Loop flag for the polling thread; close clears it before joining.
     */
    public boolean         	mFetchReadPositionThreadRun   		= true;

    public AHttp2() {
        super();
        mUrlPath = null;
        mCurPos = 0;
        mFileSize = 0;
        mFileBuf = null;
        mInterHttp = null;
        mCacheFileDir = null;
        mCurCacheFileName = "";
        // Caching starts enabled here even though the field initializer says false.
        mUseCache = true;
        mDeleteCache = true;
        mMap = new HashMap<String, String>();
        mInterHttpStart = false;
    }

    /**
     * Returns 1 and stores the directory only if the path is (or becomes) a directory, otherwise
     * -1. mkdirs reports failure by returning false, so the isDirectory check is what rejects a
     * path that could not be created.
     */
    public int setCacheFileDir(String mapPath){
        File file = new File(mapPath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        if(!file.isDirectory()){
            return -1;
        }

        mCacheFileDir = mapPath;
        return 1;
    }

    public String getCacheFileDir(){
        return this.mCacheFileDir;
    }

    public int setCachePath(String cachePath){
        Log.i(TAG, "ahttp2 setCachePath cachePath = " + cachePath);
        // A null or empty path leaves the earlier name in place; a non-empty one becomes the base
        // name to which CacheFile appends ".data" and ".rec".
        if(cachePath != null && cachePath.length() > 0){
            mUseCache = true;
            mCurCacheFileName = cachePath;
        }

        return 1;
    }

    public int setIsDeleteCache(boolean isDeleteCache){
        Log.i(TAG, "ahttp2 setIsDeleteCache isDeleteCache = " + isDeleteCache);
        mDeleteCache = isDeleteCache;
        return 1;
    }

    public void setUseCache(boolean use){
        mUseCache = use;
        return;
    }

    public boolean getUseCache(){
        return mUseCache;
    }

    public int setCacheHeadLength(int cacheHeadLength){
        mCacheHeadLength = cacheHeadLength;
        return 1;
    }

    public int setOnlyCacheHead(boolean onlyCacheHead){
        mOnlyCacheHead = onlyCacheHead;
        return 1;
    }

    /**
     * Starts at most one polling thread per instance; a second call returns 1 at once. The thread
     * asks the player for a config value, waits 100 ms, parses it as an int and stops after the
     * first position above mCacheHeadLength. Any exception, including a non-numeric value, is
     * logged and polling continues until close clears the flag.
     */
    public int listenReadPosition(final APlayerAndroid aplayer){
        Log.i(TAG, "listenReadPosition enter");
        if(mFetchReadPositionThread != null){
            return 1;
        }
        mFetchReadPositionThreadRun = true;
        mFetchReadPositionThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while(true){
                    if(!mFetchReadPositionThreadRun){
                        break;
                    }

                    String value = aplayer.getConfig(31);
                    try{
                        Thread.sleep(100);
                        mReadPosition = Integer.parseInt(value);
                        Log.i(TAG, "ahttp readPosition = " + mReadPosition);
                        // Strictly greater: with the default 5000, a position of 5000 keeps
                        // polling and 5001 tags the head.
                        if(mReadPosition > mCacheHeadLength){
                            mFileBuf.addHeadTag();
                            if(mOnlyCacheHead){
                                mUseCache = false;
                            }
                            break;
                        }
                    }catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        });

        mFetchReadPositionThread.start();

        return 1;
    }

    /**
     * Push-style alternative to listenReadPosition. In head-only mode it just disables caching and
     * records no tag; otherwise it tags the head. Example with the default threshold: position
     * 6000 triggers, 5000 does not.
     */
    public void onReadPosition(int position){
        if(position > mCacheHeadLength){
            if(mOnlyCacheHead){
                mUseCache = false;
            }else{
                if(mFileBuf != null){
                    mFileBuf.addHeadTag();
                }
            }
        }
        return;
    }

	/**
	 * Lookup order is the remembered value, then the size stored in the cache header, then the
	 * Content-Length from the download thread, which may block until a connection opens. A result
	 * of 0 is not remembered, so each call asks again.
	 */
	private long getFileSize(){
    	if(mFileSize != 0){
    		return mFileSize;
    	}

    	if(mFileBuf != null){
    		mFileSize = mFileBuf.getFileSize();
    	}

    	if(mFileSize == 0){
    		if(mInterHttp != null){
    			mFileSize = mInterHttp.getFileLength();
    		}
    	}

		return mFileSize;
	}

    @Override
    public int open(String path) {
        Log.i(TAG, "ahttp2 " + path);

        // Both helpers are created once and reused; reSet and close set the downloader to null, so
        // the next open builds a new one.
        if(mFileBuf == null){
	        mFileBuf = new CacheFile();

        }

        if (mInterHttp == null) {
            mInterHttp = new InterHttp();
        }

        mUrlPath = path;

        // When the cache cannot be opened it is closed and caching is disabled, but streaming
        // still goes ahead over HTTP.
        if(!openBufFile()){
        	Log.e(TAG, "ahttp2 openBufFile is fail");
        	closeBufFile();
        	mUseCache = false;
        }

        // A size recorded in the cache header by an earlier session is enough to return without
        // any network access; the download thread then starts lazily in read.
        if(mFileBuf != null && mFileBuf.getFileSize() > 0){
        	return 1;
        }

        if(mInterHttp != null){
	        // The first connection is made synchronously on the caller's thread; if it fails, open
	        // returns -1 and the thread is never started.
	        if (!mInterHttp.open(path)) {
	        	Log.e(TAG, "Ahttp open fail");
	 	       	return -1;
	        }
	        mInterHttp.start();
	        mInterHttpStart = true;
        }

        // Writes the size into the cache header so a later open of the same cache can skip the
        // network here.
        if(getFileSize() > 0){
        	if(mFileBuf != null){
        		mFileBuf.setFileSize(getFileSize());
        	}
        }

        return 1;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the UTF-8 bytes, or null if hashing fails,
     * which makes openBufFile fail.
     */
    private String stringToMD5(String plainText) {
        byte[] secretBytes = null;
        try {
            secretBytes = MessageDigest.getInstance("MD5").digest(
                    plainText.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder md5code = new StringBuilder(2 * secretBytes.length);
        for (byte b : secretBytes) {
            int i = b & 0xff;
            // Pads single-digit bytes, so byte value 10 becomes "0a" rather than "a" and the
            // result length stays fixed.
            if (i < 0x10) {
                md5code.append("0");
            }
            md5code.append(Integer.toHexString(i));
        }
        return md5code.toString();
    }

    /**
     * Returns false when no cache is open, otherwise CacheFile.close's result.
     */
    private boolean closeBufFile(){
    	if (mFileBuf != null) {
    		boolean ret = mFileBuf.close();
	        mFileBuf = null;
	        return ret;
        }

    	return false;
    }

    /**
     * Without an explicit cache path, the name is the MD5 of the URL inside mCacheFileDir.
     */
    private boolean openBufFile(){
        // The derived name is stored in mCurCacheFileName, so later opens and close's deleteCache
        // use the same base name.
        if (mCurCacheFileName == null || mCurCacheFileName.length() == 0) {
            String md5Str = stringToMD5(mUrlPath);
            if (md5Str == null) {
            	return false;
            }

            if(mCacheFileDir == null){
            	// Default directory on external storage, used only when setCacheFileDir did not
            	// succeed earlier.
            	mCacheFileDir = Environment.getExternalStorageDirectory().toString() + "/ahttp/";
            }

            File file = new File(mCacheFileDir);
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            if(!file.isDirectory()){
                return false;
            }

            // Base name with no extension; CacheFile adds ".data" and ".rec" to it.
            mCurCacheFileName = new File(mCacheFileDir, md5Str).getPath();
        }

        if(mFileBuf != null && mCurCacheFileName != null && mCurCacheFileName.length() > 0){
        	return mFileBuf.open(mCurCacheFileName);
        }
        return false;
    }

	@Override
	public int read(ByteBuffer buffer) {
        if (buffer == null) {
            return -1;
        }
        // The buffer is filled from index 0 and its limit is the requested size; the caller reads
        // the returned count from the start of the buffer.
        buffer.position(0);

        int readByte = 0;
        int readSize = buffer.limit();
        if (readSize == 0) {
        	Log.e(TAG, "ahttp read size == 0");
            return -1;
        }

        byte[] szBuf = new byte[readSize];

        // A cache hit returns only up to the end of the cached block that holds mCurPos, so it can
        // be short: with a block covering 0 to 999, position 900 and a request of 500, the call
        // returns 100 bytes.
        if(mUseCache && mFileBuf != null){
        	try{
        		readByte = mFileBuf.read(mCurPos, szBuf, 0, readSize);
        	}catch (Exception e) {
        		Log.i(TAG, "file buf read " + e.toString());
        		mUseCache = false;
        		return -1;
			}

        	if(-1 != readByte){
	            Log.i(TAG, "Ahttp file buf read readbyte = " + readByte + " pos = " + mCurPos);
	            buffer.put(szBuf, 0, readByte);
	            mCurPos += readByte;
	            return readByte;
        	}
        }

        // Reached on the first cache miss after open returned early from the cache; the result of
        // InterHttp.open is not checked here.
        if(!mInterHttpStart){
    		Log.i(TAG, "Ahttp::read InterHttp start");
        	mInterHttpStart = true;
            mInterHttp.open(mUrlPath);
            mInterHttp.start();
        }

        // End of stream yields 0; because an unknown size is 0, this also returns 0 while the size
        // is still unknown.
        if(mCurPos >= getFileSize()){
        	return 0;
        }

        // Blocks until the window holds data at mCurPos, the thread stops, or abort is set.
        readByte = mInterHttp.read(szBuf, mCurPos, readSize);
        if (readByte == -1) {
            Log.e(TAG, "Ahttp mInterHttp read readbyte fail ");
            return -1;
        }

        Log.i(TAG, "Ahttp mInterHttp read readByte = " + readByte + " pos = " + mCurPos);
        buffer.put(szBuf, 0, readByte);
        // Write-through: network bytes are stored at the same stream position, and a write error
        // turns caching off without failing the read.
        if (mUseCache) {
        	if(mFileBuf != null){
	        	try{
					mFileBuf.write(mCurPos, szBuf, 0, readByte);
				}catch(Exception e){
					e.printStackTrace();
					mUseCache = false;
				}
			}
        }
        mCurPos += readByte;
        return readByte;
	}


	@Override
	public long seek(long offset, int whence) {
		Log.i(TAG, "Ahttp seek offset = " + offset + "whence = " + whence);
    	long seekPos = 0;
        // Whence 0 is absolute and 1 relative; 2 gives size minus offset (size 1000, offset 100
        // gives 900); 65536 returns the size without moving. Positions are not range-checked, and
        // reads at or past the end return 0.
        switch (whence) {
        case 0:
        	seekPos = offset;
            break;
        case 1:
        	seekPos = mCurPos + offset;
            break;
        case 2:
        	seekPos = getFileSize() - offset;
            break;
        case 65536:
        	seekPos = getFileSize();
        	return seekPos;
        default:
        	Log.e(TAG, "Ahttp seek whence = " + whence);
            return -1;
        }
        // Only the position changes here; InterHttp notices an out-of-window position in its own
        // read and reconnects.
        mCurPos = seekPos;
        return seekPos;
	}


	/**
	 * Tears down the cache and the downloader but keeps mCurCacheFileName, the flags, the request
	 * headers and the polling thread, so the next open reuses the same cache base name.
	 */
	@Override
	public int reSet() {
		Log.i(TAG, "ahttp2 reSet ");

		closeBufFile();

        if(mInterHttp != null){
        	mInterHttp.close();
        	mInterHttp = null;
        }

        mUrlPath = null;
        mCurPos = 0;
        mFileSize = 0;
        mFileBuf = null;
        mInterHttpStart = false;
		return 1;
	}


	@Override
	public int close(String ret) {
		Log.i(TAG, "ahttp2 close ret = " + ret);

		// The cache is closed first so its head tag is saved before any file is deleted.
		closeBufFile();

		if(mInterHttp != null) {
			mInterHttp.close();
			mInterHttp = null;
		}

		if(mFetchReadPositionThread != null){
			try {
				mFetchReadPositionThreadRun = false;
				// join waits without a timeout; the polling loop checks the flag once per pass,
				// roughly every 100 ms plus the config call.
				mFetchReadPositionThread.join();
				mFetchReadPositionThread = null;
			} catch (Exception e) {
				Log.e(TAG,e.toString());
			}
		}
        try {
        	// Files are removed either because deletion is always requested, or because the result
        	// string is none of the three listed values while caching is still enabled.
        	if(mDeleteCache){
				Log.e(TAG, "ahttp2 delete cache file ret = " + ret);
				deleteCache(mCurCacheFileName);
        	}else if(!ret.equals("0x1") && !ret.equals("0x0") && !ret.equals("0x80000006")){
        		if(mUseCache){
    				Log.e(TAG, "ahttp2 delete cache file ret = " + ret);
    				deleteCache(mCurCacheFileName);
        		}
        	}
        	return 1;
		} catch (Exception e) {
			Log.e(TAG, "close ahttp2 failed:" + e);
			e.printStackTrace();

	        mUrlPath = null;
	        mCurPos = 0;
	        mFileSize = 0;
	        mCurCacheFileName = null;
	        mFileBuf = null;
	        mMap.clear();

			return 1;
		}
	}

	/**
	 * Bytes per second that the download thread measured over roughly its last second, or 0 when
	 * no downloader exists.
	 */
	public int getSpeed(){
		if(mInterHttp != null){
			return mInterHttp.getSpeed();
		}

		return 0;
	}

	@Override
	public int abort(boolean abort){
		if(mInterHttp != null){
			mInterHttp.abort(abort);
		}

		return 0;
	}

	/**
	 * Opens the cache pair at the given base path, which creates both files if they are absent,
	 * and reports the bytes appended after the head tag, or 0 when no tag is set.
	 */
	public static long getCacheDataLength(String cachePath){
		CacheFile mFileBuf = new CacheFile();
    	if(!mFileBuf.open(cachePath)){
    		mFileBuf.close();
    		return 0;
    	}

    	long length = mFileBuf.getCacheDataLength();
    	mFileBuf.close();
    	return length;
	}

	/**
	 * Truncates cached data past the head tag and returns how many bytes were removed, or 0 when
	 * the files cannot be opened or no tag exists.
	 */
	public static long deleteCacheData(String cachePath){
    	Log.i(TAG, "deleteCacheData cachePath = " + cachePath);

		CacheFile mFileBuf = new CacheFile();
    	if(!mFileBuf.open(cachePath)){
    		mFileBuf.close();
    		return 0;
    	}

    	long delSize = mFileBuf.deleteCacheData();
    	mFileBuf.close();
    	return delSize;
	}

	/**
	 * Deletes whichever of the two files exist and returns true in every case, whether or not
	 * deletion succeeded.
	 */
	public boolean deleteCache(String path){
		String dataPath = path + ".data";
		File dataFile = new File(dataPath);
        if (dataFile.exists()) {
    		dataFile.delete();
        }
        String recPath = path + ".rec";
		File recFile = new File(recPath);
        if (recFile.exists()) {
        	recFile.delete();
        }

        return true;
	}


	@Override
	public int setRequestProperty(String key, String value) {
		// Headers are kept here and applied to every connection InterHttp opens, including
		// reconnects after a seek; putting the same key again replaces its value.
		mMap.put(key, value);
		return 0;
	}


    /**
     * Download thread with a sliding window: mBuffer holds stream bytes from mStartPos up to
     * mStartPos + mCurrentSize. A reader asking outside the window sets mSeekHttpPos, and run
     * reconnects with a Range header at that offset.
     */
    public class InterHttp extends Thread {
        /**
         * Window capacity, 5 MiB, allocated once per instance in the constructor.
         */
        public static final int BUFFERSIZE = 5 * 1024 * 1024;
        /**
         * Upper bound for a single read from the HTTP stream, 64 KiB.
         */
        public static final int   HTTPREADSIZE = 64*1024;

        /**
         * Loop flag; close clears it and run clears it again on exit so waiting readers give up.
         */
        public boolean            mReading = true;
        public InputStream        mInputStream = null;
        public HttpURLConnection  mHttpConnection = null;
        public String             mUrlPath = null;
        public byte[]             mBuffer = null;
        public ReentrantLock      mLock = new ReentrantLock();
        public long               mStartPos = 0;	   // HTTP开始下载的位置
        public int                mCurrentSize = 0;    // buffer可取数据的尾指针
        /**
         * Pending reconnect offset; -1 means none. Set by read for out-of-window positions and by
         * run after a stream error.
         */
        public long               mSeekHttpPos = -1;
        /**
         * getFileLength waits on this; it is cleared at the start of every closeHttpFile.
         */
        public boolean            mIsHttpOpen = false;
        /**
         * Guards the window fields and the connection between run and read; a reconnect holds it,
         * so readers wait meanwhile.
         */
        public Object             mLockObject = new Object();
        /**
         * Bytes received since mLastTime, turned into mSpeed about once per second.
         */
        public long               mSizeTotal = 0;
        public long               mLastTime = System.currentTimeMillis();

        public long               mSpeed = 0;
        /**
         * While set, read and getFileLength stop waiting.
         */
        public boolean            mAbort = false;

        public class DataPoint {
            public long time;
            public int size;
            public DataPoint() {
                time = 0;
                size = 0;
            }
        };

        public InterHttp() {
            super();
            mBuffer = new byte[BUFFERSIZE];
        }

		/**
		 * Requests everything from seek onward, for example "bytes=1048576-" for seek 1048576.
		 * Identity encoding keeps byte offsets equal to offsets in the resource. getInputStream
		 * sends the request, and any failure returns false with mIsHttpOpen unchanged.
		 */
		private boolean openHttpFile(String path, long seek) {
            Log.i(TAG, "openHttpFile url = " + path + " pos = " + seek);
            URL url;
            try {
                url = new URL(path);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            try {
                mHttpConnection = (HttpURLConnection) url.openConnection();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            mHttpConnection.setDoInput(true);
            mHttpConnection.setRequestProperty("Accept", "*/*");
            String rangStr = "bytes=" + seek + "-";
            mHttpConnection.setRequestProperty("Range", rangStr);
            mHttpConnection.setRequestProperty("Accept-Encoding", "identity");
            mHttpConnection.setDefaultUseCaches(false);
            mHttpConnection.setUseCaches(false);

    		// Custom headers are set after the defaults, so a key with the same name replaces
    		// Accept, Range or Accept-Encoding.
    		Iterator iterator = mMap.keySet().iterator();
    		String keyValue = "";
    		String key = "";
    		while(iterator.hasNext()){
    			key = (String)iterator.next();
    			keyValue = (String)mMap.get(key);

    			mHttpConnection.setRequestProperty(key, keyValue);
    		}

            try {
                mHttpConnection.setRequestMethod("GET");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            try {
                mInputStream = mHttpConnection.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (mInputStream == null) {
                return false;
            }

            mIsHttpOpen = true;
            return true;

        }

        /**
         * Connects at offset 0 on the caller's thread; AHttp2 calls start only after this
         * succeeds.
         */
        public boolean open(String path) {
            Log.i(TAG, "open enter");
            mUrlPath = path;
            boolean ret =  openHttpFile(mUrlPath, 0);
            Log.i(TAG, "open over");
            return ret;
        }

        private boolean closeHttpFile() {
            // Cleared first so getFileLength waits until a reconnect succeeds. If closing the
            // stream throws, the method returns false without disconnecting, and run counts that
            // as a failed reopen.
            mIsHttpOpen = false;
            try {
                if (mInputStream != null) {
                    mInputStream.close();
                    mInputStream = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (mHttpConnection != null) {
                mHttpConnection.disconnect();
                mHttpConnection = null;
            }
            return true;
        }

        /**
         * Polls every 100 ms until a connection is open and returns 0 if aborted or stopped. The
         * first connection asks for "bytes=0-", so its Content-Length is the whole body length.
         */
        public long getFileLength() {
        	while(!mIsHttpOpen){
        		if(mAbort || !mReading){
        			return 0;
        		}

        		try{
        			Thread.sleep(100);
        		}catch(Exception e){
        		}
        	}
            if (mHttpConnection != null) {
                String str = mHttpConnection.getHeaderField("Content-Length");
                if (str != null) {
                    // InterHttp has no size field of its own, so this stores into
                    // AHttp2.mFileSize.
                    mFileSize = Long.parseLong(str);
                    Log.i(TAG, "InterHttp getFileLength FileSize = " + mFileSize);
                    return mFileSize;
                }
            }
            return 0;
        }

        /**
         * Runs until stopped or until five reconnect attempts fail in a row; only a successful
         * read resets the count. The flag left by the previous pass picks the pause: 20 ms for no
         * data or no stream, 10 s after a failed open, none after a read error so reconnecting
         * starts at once.
         */
        @Override
        public void run() {
            int readByte = 0;
            int flag = 0;
            int failCount = 0;
            mLastTime = System.currentTimeMillis();


            while (mReading && failCount < 5) {
                long time = System.currentTimeMillis() - mLastTime;
                if(time > 1000) {
                    // Example: 655360 bytes over 1250 ms gives 524288 bytes per second.
                    mSpeed = (mSizeTotal*1000)/time;
                    mSizeTotal = 0;
                    mLastTime = System.currentTimeMillis();
                }

                // flag: 0 数据读取成功, 1 无数据, 2 读取出错, 3 无连接, 4 打开失败
                try {
                    if (flag == 0) {
                        failCount = 0;
                    } else if (flag == 1) {
                        Thread.sleep(20);
                    } else if (flag == 2) {
                    } else if (flag == 3) {
                        Thread.sleep(20);
                    } else if (flag == 4) {
                        Thread.sleep(10000);
                    }
                } catch (Exception e) {
                }

                synchronized (mLockObject) {
	                if(mSeekHttpPos != -1){
		                Log.i(TAG, "InterHttp:: seek http pos = " + mSeekHttpPos);

		                // Reconnects at the requested offset and empties the window; on failure
		                // the pending offset stays set, so the next pass retries after the 10 s
		                // pause.
		                if(!closeHttpFile() || !openHttpFile(mUrlPath, mSeekHttpPos)){
		                    failCount++;
		                    flag = 4;
		                    Log.e(TAG, "InterHttp:: closeHttpFile or openHttpFile is fail");
		                    continue;
		                }

		                mStartPos = mSeekHttpPos;
		                mCurrentSize = 0;
		                mSeekHttpPos = -1;
						Log.i(TAG, "InterHttp:: seek over");
	                }

	                // Connects when no stream exists, for example after an earlier open attempt
	                // failed.
	                if(mInputStream == null){
	                	long pos = 0;
                    	if(mSeekHttpPos != -1){
                    		pos = mSeekHttpPos;
                    	}
                    	Log.i(TAG, "openHttpFile start");
                        if(!openHttpFile(mUrlPath, pos)){
		                    failCount++;
		                    flag = 4;
		                    Log.e(TAG, "InterHttp:: openHttpFile is fail");
		                    continue;
                        }

		                mStartPos = pos;
		                mCurrentSize = 0;
		                mSeekHttpPos = -1;

						Log.i(TAG, "openHttpFile over");
	                }

	                readByte = 0;
	                if (mInputStream != null) {
	                    // Read size is the smallest of the free window space, 64 KiB and the bytes
	                    // left before the end. Example: 5200000 of 5242880 bytes used leaves
	                    // 42880, below 64 KiB; if 10000 bytes remain, 10000 is read.
	                    int canReadSize = BUFFERSIZE - mCurrentSize;
	                    // getFileSize here is AHttp2's; while the size is unknown (0) this is not
	                    // positive, so nothing is read until the size is known.
	                    long size = (getFileSize() - (mStartPos + mCurrentSize));

	                    canReadSize = HTTPREADSIZE < canReadSize ? HTTPREADSIZE : canReadSize;
	                    canReadSize = (canReadSize <= size ? canReadSize : (int) size);

	                    // Zero or less also occurs when the window is full; the thread then idles
	                    // in 20 ms steps until read slides the window.
	                    if (canReadSize > 0) {
	                        try {

	                            Log.i(TAG, "InterHttp::  mCurrentSize = " + mCurrentSize + " readByte = " + canReadSize);
	                            readByte = mInputStream.read(mBuffer,
	                                    mCurrentSize, canReadSize);
	                            if (readByte > 0) {
	                                mSizeTotal += readByte;
	                            }
	                            if (readByte == 0) {
	                                flag = 1;
	 							} else if (readByte > 0) {
	                            	flag = 0;
	 							} else {
	                            	flag = 2;
	 							}
	                            if (readByte == -1) {
		                            Log.e(TAG, "InterHttp:: http readByte == -1");
		                            // End of stream or an exception both schedule a reconnect at
		                            // the window start, and the window is then refilled from
		                            // there.
		                            mSeekHttpPos = mStartPos;
		                            readByte = 0;
	                            }
	                        } catch (Exception e2) {
	                        	readByte = 0;
	                        	flag = 2;
	                            Log.e(TAG, "InterHttp:: http read is fail");
	                            e2.printStackTrace();
	                            mSeekHttpPos = mStartPos;
	                        }
	                    } else {
	                        flag = 1;
	                    }
	                } else {
	                	flag = 3;
	                }
	                // Only positive counts grow the window; -1 and errors were turned into 0
	                // above.
	                if(readByte > 0){
                    	mCurrentSize += readByte;
	                }
                }
            }
            mSpeed = 0;
            mReading = false;
        }

        public boolean close(){
        	mReading = false;
        	// mAbort is set only briefly, to wake waiting readers while the thread gets up to 100
        	// ms to finish, and is then cleared before the connection is closed.
        	mAbort = true;
        	try{
        		join(100);
        	}catch (Exception e) {
				e.printStackTrace();
			}
        	mAbort = false;

        	return closeHttpFile();
        }

        public int abort(boolean abort){
        	mAbort = abort;
        	return 0;
        }

        /**
         * Copies stream bytes at pos from the window, polling every 100 ms until data is
         * available, the thread stops, or abort is set; in those last two cases it returns -1. At
         * most readLength bytes are copied, and never past the window's end.
         */
        public int read(byte[] buffer, long pos, int readLength) {
        	Log.i(TAG, "InterHttp read enter pos " + pos);
        	int ret = -1;
        	while (true) {
	            synchronized (mLockObject) {
	            	Log.i(TAG, "startPos = " + mStartPos + " currentSize = " + mCurrentSize + " pos = " + pos);
	            	// Empty window: wait, which happens before the first bytes arrive and right
	            	// after any reconnect request.
	            	if(mCurrentSize <= 0){
			            ret = -1;
	            	}else if(pos < mStartPos){
	                    mSeekHttpPos = pos;
	                    mCurrentSize = 0;
	                    mStartPos = mSeekHttpPos;
	                    ret = -1;
	                    Log.i(TAG, "InterHttp:: pos < mStartPos pos = " + pos + " mStartPos = " + mStartPos);
	                }else{
		                long offset = pos - mStartPos;
		                long remain = mCurrentSize - offset;

		                if (remain > 0) {
		                    ret = (int) remain;
		                    ret = (ret <= readLength ? ret : readLength);
		                    System.arraycopy(mBuffer, (int)offset, buffer, 0, ret);

							// When a request reaches past the window's capacity and the window is
							// over half full, the lower half is dropped. Example: start 0, 5242880
							// bytes held, pos 5200000 and length 65536 reach 5265536, so start and
							// size both become 2621440. The copy to the caller happens before the
							// slide, so its offset was still valid.
							if (readLength + pos > mStartPos + BUFFERSIZE && mCurrentSize > BUFFERSIZE/2) {
			                 	System.arraycopy(mBuffer, BUFFERSIZE/2, mBuffer, 0, BUFFERSIZE/2);
								mCurrentSize -= BUFFERSIZE/2;
								mStartPos += BUFFERSIZE/2;
							}
		                } else {
		                    ret = -1;
		                    // Positions up to 1 MiB past the filled end wait for the thread to
		                    // catch up; farther ones restart the window at pos. Example: with
		                    // 2000000 bytes from 0, pos 2500000 waits and pos 3200000 reconnects.
		                    if (offset >= BUFFERSIZE || pos - (mStartPos + mCurrentSize) > 1*1024*1024) {
		                    	mSeekHttpPos = pos;
			                    mCurrentSize = 0;
			                    mStartPos = mSeekHttpPos;
			                    Log.i(TAG, "InterHttp:: offset > BUFFERSIZE");
		                    }
		                }
	                }
	            }

	            if(ret > -1 || !mReading || mAbort){
	            	break;
	            }

	            try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
        	}

        	if(!mReading){
	            Log.e(TAG, "Ahttp read return for mReading == false");
        	}

        	if(mAbort){
	            Log.e(TAG, "Ahttp read return for abort");
        	}

            return ret;
        }

		public int getSpeed() {
			return (int)mSpeed;
		}
    }

    /**
     * Two files per cache. ".data" receives downloaded bytes by appending only. ".rec" has a
     * 76-byte header (magic, version, total size at offset 8, record count at 16, head-tag offset
     * at 20, 48 zero bytes) followed by 24-byte records: data-file offset, stream start and size.
     * mListBufNodes mirrors the records, sorted by stream start.
     */
    public static class CacheFile {
    	/**
    	 * compareTo orders blocks by stream start position, which the scans in read and write
    	 * depend on.
    	 */
    	public class BufNode implements Comparable{
			public long startPos;
			public long size;
			public long filePos;
			/**
			 * Offset of this block's record in ".rec", so its size field at +16 can be rewritten
			 * in place.
			 */
			public long recFilePos;

			private BufNode() {
			}

			@Override
			public int compareTo(Object another) {
				final BufNode other = (BufNode) another;
				if(this.startPos < other.startPos){
					return -1;
				}else if(this.startPos == other.startPos){
					return 0;
				}
				return 1;
			}
    	}

    	public static final int 			mRecFileHeadSize = 76;
    	public RandomAccessFile 			mRecRandomAccessFile        = null;
    	public FileOutputStream 			mDataFileOutputStream 		= null;
    	public RandomAccessFile 			mDataRandomAccessFile        = null;

    	public long 						mFileSize					= 0;
    	/**
    	 * Data-file length recorded by addHeadTag, where 0 means not set; close saves it at header
    	 * offset 20.
    	 */
    	public long 						mReservePos					= 0;		// 预留开始位置
    	public List<BufNode> 				mListBufNodes           	= new ArrayList<BufNode>();
    	public BufNode 					mCurWriteBufNode            = null;
    	/**
    	 * Current end of the data file, which is where the next appended bytes land.
    	 */
    	public long 						mWriteStreamPos             = 0;

    	public boolean open(String cacheFile) {
    		Log.i(TAG, "cache file open filePath = " + cacheFile);

	       	String headPath = cacheFile + ".data";
	       	String recFilePath = cacheFile + ".rec";
	       	File dataFile = new File(headPath);
	       	File recFile = new File(recFilePath);

	       	// The files must exist as a pair; a lone one is deleted so the cache starts empty.
	       	if(dataFile.exists() && !recFile.exists()){
	       		if(!dataFile.delete()){
		    		return false;
	       		}
	       	}
	       	if(!dataFile.exists() && recFile.exists()){
	       		if(!recFile.delete()){
		    		return false;
	       		}
	       	}

	       	if(!dataFile.exists()){
	       		try {
					dataFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
		    		return false;
				}
	       	}
	       	if(!recFile.exists()){
	       		try {
					recFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
		    		return false;
				}
	       	}
	       	// The data file is opened twice: an append stream for writes and a read-only handle
	       	// for reads.
	       	try {
	       		mDataFileOutputStream = new FileOutputStream(dataFile, true);
	       	} catch (Exception e) {
	       		e.printStackTrace();
	       		return false;
			}
	       	try {
	       		mDataRandomAccessFile = new RandomAccessFile(dataFile, "r");
	       	} catch (Exception e) {
	       		e.printStackTrace();
	       		return false;
			}
	       	try {
	       		mRecRandomAccessFile = new RandomAccessFile(recFile, "rw");
	       	} catch (Exception e) {
	       		e.printStackTrace();
	       		return false;
			}

			int recordNum = 0;
			long recFileLength = 0;
			try {
				recFileLength = mRecRandomAccessFile.length();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			if((int)recFileLength >= mRecFileHeadSize){
				try{
					byte[] szBuf = new byte[4];
					mRecRandomAccessFile.read(szBuf);
					// An unknown magic fails open, and the caller then runs without a cache; the
					// version field is read but not checked.
					if(szBuf[0] != 'a' || szBuf[1] != 'p' || szBuf[2] != 'l' || szBuf[3] != 'a'){
						return false;
					}

					// 版本号
					mRecRandomAccessFile.readInt();

					// 文件长度
					mFileSize = mRecRandomAccessFile.readLong();

					// 记录个数
					recordNum = mRecRandomAccessFile.readInt();

					// 预留长度
					mReservePos = mRecRandomAccessFile.readLong();

					mRecRandomAccessFile.seek(mRecFileHeadSize);
				} catch (Exception e) {
		       		e.printStackTrace();
		       		return false;
				}
			}else{
				// A new or short ".rec" gets a fresh header with size and count 0 and the current
				// head-tag offset.
				try{
					mRecRandomAccessFile.seek(0);
					byte[] szBuf = {'a', 'p', 'l', 'a'};
					mRecRandomAccessFile.write(szBuf);

					// 版本号 1.0
					mRecRandomAccessFile.writeInt(1);

					// 文件长度
					mRecRandomAccessFile.writeLong(0);

					// 缓存数据块个数
					mRecRandomAccessFile.writeInt(0);

					// 预留长度
					mRecRandomAccessFile.writeLong(mReservePos);	// 预留位置

					// 预留48字节
					szBuf = new byte[48];
					mRecRandomAccessFile.write(szBuf);
				} catch (Exception e) {
		       		e.printStackTrace();
		       		return false;
				}
			}

			// 校验大小
			try {
				if(mRecFileHeadSize != mRecRandomAccessFile.getFilePointer()){
					Log.e(TAG, "recfile size is not right");
					return false;
				}else{
					// The file length must match the record count exactly, e.g. 3 records means 76
					// + 72 = 148 bytes; a mismatch fails open. Exceptions in this check are only
					// printed.
					if(mRecRandomAccessFile.length() != mRecFileHeadSize + recordNum*24){
						Log.e(TAG, "recfile size is not right");
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			for(int i = 0; i < recordNum; i++){
				BufNode memBufNode = new BufNode();

				try{
					memBufNode.recFilePos = mRecRandomAccessFile.getFilePointer();
					memBufNode.filePos = mRecRandomAccessFile.readLong();
					memBufNode.startPos = mRecRandomAccessFile.readLong();
					memBufNode.size = mRecRandomAccessFile.readLong();
				} catch (Exception e) {
		       		e.printStackTrace();
		       		return false;
				}
				mListBufNodes.add(memBufNode);
			}

			if(mListBufNodes.size() > 1){
				Collections.sort(mListBufNodes);
			}
			Log.i(TAG, "ahttp2 AbufNode open nodesize = " + mListBufNodes.size());

			// Resumes appending by finding the block whose data ends at the current end of the
			// data file, so new bytes can extend it.
			mWriteStreamPos = dataFile.length();
			for(int i = 0; i < mListBufNodes.size(); i++){
				BufNode curNode = mListBufNodes.get(i);
				if(curNode.filePos + curNode.size == mWriteStreamPos){
					Log.i(TAG, "ahttp2 find mCurWriteBufNode filePos = " + curNode.filePos + " mWriteStreamPos = " + mWriteStreamPos);
					mCurWriteBufNode = curNode;
					break;
				}
			}

			// When no block qualifies, an empty record is appended with stream start 0; it can
			// grow only if the next write begins at stream position 0.
			if(mCurWriteBufNode == null){
				mCurWriteBufNode = new BufNode();
				mCurWriteBufNode.filePos = mWriteStreamPos;
				mCurWriteBufNode.startPos = 0;
				mCurWriteBufNode.size = 0;

				try{
					mCurWriteBufNode.recFilePos = (int)mRecRandomAccessFile.getFilePointer();
					mRecRandomAccessFile.writeLong(mCurWriteBufNode.filePos);
					mRecRandomAccessFile.writeLong(mCurWriteBufNode.startPos);
					mRecRandomAccessFile.writeLong(mCurWriteBufNode.size);

					// 记录个数
					mRecRandomAccessFile.seek(16);
					mRecRandomAccessFile.writeInt(mListBufNodes.size() + 1 );
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}

				mListBufNodes.add(mCurWriteBufNode);
			}
			return true;
		}

		/**
		 * Returns -1 when no block covers pos, which read treats as a cache miss. Example: a block
		 * with start 1000, size 500 and file offset 200, asked for pos 1200 and len 1000, reads
		 * 300 bytes from data offset 400.
		 */
		public int read(long pos,byte[] buf, int off, int len) throws Exception{
			if(mDataRandomAccessFile == null){
                return -1;
            }

			for(int i = 0; i < mListBufNodes.size(); i++){
				BufNode tempNode = mListBufNodes.get(i);
				long offset = pos - tempNode.startPos;
				long dataSize = pos - (tempNode.startPos + tempNode.size);
				if(offset >= 0 && dataSize < 0){
					int maxReadLength = (int)-dataSize;
					if(maxReadLength >= len){
						maxReadLength = len;
					}
					long fileSeekPos = tempNode.filePos + offset;
					mDataRandomAccessFile.seek(fileSeekPos);
					return mDataRandomAccessFile.read(buf, off, maxReadLength);
				}
			}
	    	return -1;
	    }

		/**
		 * Trims the new range against each cached block so every stream byte is stored once. It
		 * then appends the rest, either extending the current block or adding a new record, and
		 * keeps the count at header offset 16 in step.
		 */
		public void write(long pos, byte[] buf, int off, int len) throws Exception {

			if(mDataFileOutputStream == null || mRecRandomAccessFile == null){
				return;
			}

			boolean isListAdd = false;
			for(int i = 0; i < mListBufNodes.size(); i++){
				BufNode tempNode = mListBufNodes.get(i);
				long offsetStart = pos - tempNode.startPos;
				long offsetEnd = pos + len - (tempNode.startPos + tempNode.size);
				long datasize = pos - (tempNode.startPos + tempNode.size);
				// The new bytes run into a block that starts later, so only the part before it is
				// kept. Example: pos 100 and len 100 against a block starting at 150 leave len 50.
				if(offsetStart < 0 && offsetEnd < 0 && (pos + len - tempNode.startPos) > 0){
					len = (int)offsetStart * -1;
					break;
				}

				// 写入时取相邻数据补全到当前帧
				if (offsetStart > 0 && offsetEnd > 0 && datasize < 0) {
					// The range starts inside a block and runs past its end, so the covered part
					// is skipped. Example: a block covering 0 to 999 with pos 900 and len 300
					// gives pos 1000, off + 100 and len 200.
					pos -= datasize;
					off -= (int)datasize;
					len += (int)datasize;
				}

				// The range lies wholly inside a cached block, so nothing is written.
				if(offsetStart >= 0 && offsetEnd <= 0){
					len = 0;
					break;
				}
				// The range covers a whole block. Any part before the block is stored as its own
				// block, then the block itself is skipped. Example: a block at 100 of size 50 with
				// pos 50 and len 200 stores 50 bytes at 50, then continues with pos 150, off + 100
				// and len 100.
				if((offsetStart <= 0 && offsetEnd >= 0)){
					if (offsetStart != 0) {
						mCurWriteBufNode = new BufNode();
						mCurWriteBufNode.filePos = mWriteStreamPos;
						mCurWriteBufNode.startPos = pos;
						mCurWriteBufNode.size = (int)offsetStart * -1;
						long filelength = mRecRandomAccessFile.length();
						mRecRandomAccessFile.seek(filelength);
						mCurWriteBufNode.recFilePos = (int) filelength;
						mRecRandomAccessFile.writeLong(mCurWriteBufNode.filePos);
						mRecRandomAccessFile.writeLong(mCurWriteBufNode.startPos);
						mRecRandomAccessFile.writeLong(mCurWriteBufNode.size);

						// 记录个数
						mRecRandomAccessFile.seek(16);
						mRecRandomAccessFile.writeInt(mListBufNodes.size() + 1);

						mListBufNodes.add(mCurWriteBufNode);
						mDataFileOutputStream.write(buf, off, (int) mCurWriteBufNode.size);

						mWriteStreamPos += mCurWriteBufNode.size;
						isListAdd = true;
					}

					pos -= datasize;
					off -= (int)datasize;
					len += (int)datasize;
				}
			}

			if(len != 0){
				mDataFileOutputStream.write(buf, off, len);

				// Extends the current block only when the bytes continue it both in the stream and
				// at the end of the data file; only the record's size field is rewritten.
				if((mCurWriteBufNode.startPos + mCurWriteBufNode.size == pos) &&
					mWriteStreamPos == mCurWriteBufNode.filePos + mCurWriteBufNode.size){
					// 拼接2个节点数据
					mCurWriteBufNode.size += len;

					// 更新当前节点的size
					mRecRandomAccessFile.seek(mCurWriteBufNode.recFilePos + 16);
					mRecRandomAccessFile.writeLong(mCurWriteBufNode.size);
				}else{
					mCurWriteBufNode = new BufNode();
					mCurWriteBufNode.filePos = mWriteStreamPos;
					mCurWriteBufNode.startPos = pos;
					mCurWriteBufNode.size = len;
					long filelength = mRecRandomAccessFile.length();
					mRecRandomAccessFile.seek(filelength);
					mCurWriteBufNode.recFilePos = (int)filelength;
					mRecRandomAccessFile.writeLong(mCurWriteBufNode.filePos);
					mRecRandomAccessFile.writeLong(mCurWriteBufNode.startPos);
					mRecRandomAccessFile.writeLong(mCurWriteBufNode.size);

					// 记录个数
					mRecRandomAccessFile.seek(16);
					mRecRandomAccessFile.writeInt(mListBufNodes.size() + 1 );

					mListBufNodes.add(mCurWriteBufNode);
					isListAdd = true;
				}

				mWriteStreamPos += len;
			}
			// Re-sorts after any new block so the list stays ordered by stream start.
			if(isListAdd){
				Collections.sort(mListBufNodes);
			}
		}

		/**
		 * Marks the current end of the data file as the head boundary; the first mark is kept
		 * because later calls see a non-zero value.
		 */
		public int addHeadTag(){
			Log.i(TAG, "add HeadTag enter");
			if(mReservePos == 0){	// 已经设置过，就不再进行了
				mReservePos = mWriteStreamPos;
			}
			return 1;
		}

		public long getCacheDataLength(){
    		try {
    			if(mReservePos != 0){
    				// Bytes appended after the head boundary.
    				return mDataRandomAccessFile.length() - mReservePos;
    			}
    		} catch (Exception e) {
    			Log.e(TAG, "ahttp getCacheData" + e.toString());
			}
    		return 0;
    	}

		/**
		 * Cuts the cache back to the head boundary and returns the bytes removed from the data
		 * file, or 0 without a boundary.
		 */
		public long deleteCacheData(){
    		Log.i(TAG, "cache file deleteCacheData");

    		try {
    			if(mReservePos != 0){
		    		// Orders blocks by data-file offset, the order in which their bytes were
		    		// appended, so running sizes track data offsets.
		    		Collections.sort(mListBufNodes, new Comparator<BufNode> () {
		                @Override
		                public int compare(BufNode lhs, BufNode rhs) {
		                    int result = (int)(lhs.filePos - rhs.filePos);
		                    return result;
		                }
		    		});

		    		// Finds the block where the running size reaches the boundary. Example: sizes
		    		// 3000 and 4000 with boundary 5000 give keepIndex 1, recSize 2000 and a new
		    		// last size of 2000; ".rec" becomes 76 + 48 = 124 bytes with the size field at
		    		// 116.
		    		int sumRecSize = 0;
		    		int keepIndex = -1;
		    		for(int i = 0; i < mListBufNodes.size(); i++){
						sumRecSize += mListBufNodes.get(i).size;
						if(sumRecSize >= mReservePos){
							keepIndex = i;
							break;
						}
		    		}

		    		if (keepIndex != -1) {
			    		long recSize = sumRecSize - mReservePos;
		    			long lastNodeNewSize = mListBufNodes.get(keepIndex).size - recSize;
		    			int newHeadSize = mRecFileHeadSize + (keepIndex+1)*24;

		    			// 写文件记录
		    			mRecRandomAccessFile.setLength(newHeadSize);

		    			// 更新最后到保留节点的记录
		    			mRecRandomAccessFile.seek(newHeadSize - 8);
		    			mRecRandomAccessFile.writeLong(lastNodeNewSize);	// size
		    			mRecRandomAccessFile.seek(16);
		    			mRecRandomAccessFile.writeInt(keepIndex + 1);	// 记录个数
		    		}

		    		long delSize = mDataRandomAccessFile.length() - mReservePos;

		    		// The data file is cut through the append stream's channel, since the other
		    		// handle is read-only.
		    		mDataFileOutputStream.getChannel().truncate(mReservePos);

		    		return delSize;
				}
    		} catch (Exception e) {
				Log.e(TAG, "ahttp deleteCacheData" + e.toString());
			}

    		return 0;
    	}

		public boolean close(){
			try {
				if(mRecRandomAccessFile != null){
					// Saves the head boundary into the header before closing; returns true even if
					// this or any close throws.
					mRecRandomAccessFile.seek(20);
					mRecRandomAccessFile.writeLong(mReservePos);	//预留位置
				}
				if(mDataFileOutputStream != null){
					mDataFileOutputStream.close();
					mDataFileOutputStream = null;
				}
				if(mRecRandomAccessFile != null){
					mRecRandomAccessFile.close();
					mRecRandomAccessFile = null;
				}
				if(mDataRandomAccessFile != null){
					mDataRandomAccessFile.close();
					mDataRandomAccessFile = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		public long getFileSize() {
			return mFileSize;
		}

		/**
		 * Also stores the size at header offset 8, which open reads back so a later AHttp2.open
		 * can return without the network.
		 */
		public void setFileSize(long size){
			mFileSize = size;
			if(mRecRandomAccessFile != null){
				try{
					mRecRandomAccessFile.seek(8);
					mRecRandomAccessFile.writeLong(mFileSize);
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
