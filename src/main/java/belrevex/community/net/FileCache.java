/*
 * Maps URLs to cache files and trims the cache. getFile names each file by the MD5 of its URL plus
 * ".dat" and refreshes the modification time when a file is read. Because clear deletes the
 * oldest-modified files first, recently used files stay in the cache.
 */
package belrevex.community.net;

import android.content.Context;

import belrevex.community.util.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileCache {
	
	private File cacheDir;
	private final int MB = 0x100000;
	
	private final int CACHE_SIZE = 3;//单位MB
	
	private final int SD_CACHE_SIZE = 10;//单位MB

	public FileCache(Context context) {
		// 如果sd卡存在且剩余空间足够，则把缓存放到sd卡上，否则放到手机内存上
		if (Utils.isSDcardExist() && Utils.getAvailableExternalMemory() >= CACHE_SIZE) {
			cacheDir = new File(Utils.getAppFilesDirBySDCard(context) + "/imgfiles/");
		} else {
			cacheDir = new File(context.getCacheDir() + "/imgfiles/");
		}

		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String url) {
		String md5Url = Utils.getMD5Str(url);

		String filename = md5Url + ".dat";

		File f = new File(cacheDir, filename);
			// 标注文件更新时间，可以根据此时间来清除最早编辑过的文件
		if (f.exists()) {
			// Only an existing file is touched; a missing file is returned unchanged for the
			// caller to create.
			f.setLastModified(System.currentTimeMillis());
		}
		
		return f;

	}

	/**
	 * 文件缓存长度限制，缓存超出限制时按最后修改时间删除最旧的文件
	 */
	public synchronized void clear() {
		try {
			File[] files = cacheDir.listFiles();
			if (files == null) {
				return;
			}

			// 按文件最后修改时间排序，最先修改的会被删除
			Arrays.sort(files, new FileLastModifSort());
			// 获取缓存文件总大小（字节）
			int cacheDirSize = 0;
			// 获取sd卡剩余空间（MB）
			double freeSpaceOnSd = Utils.getAvailableExternalMemory();
			
			for (int i = 0; i < files.length; i++) {
				cacheDirSize += files[i].length();
			}
				
			// 删除40%的旧文件
			int removeFactor = (int) (0.4 * files.length);
			
			// With an SD card present, trimming starts at 10 MB (10,485,760 bytes) or when free
			// space drops below CACHE_SIZE; without one, the limit is 3 MB (3,145,728 bytes).
			if(Utils.isSDcardExist()&&(cacheDirSize >= SD_CACHE_SIZE * MB || freeSpaceOnSd <CACHE_SIZE)) {
				// 删除旧文件
				for (int i = 0; i < removeFactor; i++) {
					files[i].delete();
				}
			}
			//手机内存只保留3MB文件
			if(!Utils.isSDcardExist()&& cacheDirSize >= CACHE_SIZE * MB) {
					// 删除旧文件
				for (int i = 0; i < removeFactor; i++) {
					files[i].delete();
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			long c1 = arg0.lastModified();
			long c2 = arg1.lastModified();
			// Sorts in ascending lastModified order, so index 0 is the oldest file.
			return c1 == c2 ? 0 : (c1 > c2 ? 1 : -1);
		}
	}

}
