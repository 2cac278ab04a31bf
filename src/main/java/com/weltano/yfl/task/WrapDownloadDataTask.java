/*
 * Merges stored download records into freshly supplied package entities on a background thread,
 * then works out each entity's download state from the device. scanDownloads loads every record
 * from DownloadDao into a SparseArray keyed by id. doInBackground looks up each entity that has a
 * non-empty url by its id; on a match it copies progress, size, path and state, then overrides the
 * state. The entities are changed in place and returned as a list backed by the input array.
 */
package com.weltano.yfl.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.weltano.yfl.database.dao.DownloadDao;
import com.weltano.yfl.entity.DownloadEntity;
import com.weltano.yfl.entity.PackageEntity;
import com.weltano.yfl.utils.Constants;
import com.weltano.yfl.utils.PackageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 获取扫描的数据
 * 
 */
public class WrapDownloadDataTask<T extends PackageEntity> extends AsyncTask<T, Void, List<T>> {

	private Context context;
	
	public WrapDownloadDataTask(Context context) {
		this.context = context;
	}
	
	/**
	 * 扫描已存在下载记录
	 */
	private SparseArray<PackageEntity> scanDownloads() {
		// Records sharing an id overwrite each other, so the last one queried wins.
		SparseArray<PackageEntity> map = new SparseArray<PackageEntity>();
		List<DownloadEntity> downloads = 
				new DownloadDao().query();
		for (PackageEntity download : downloads) {
			map.put(download.getId(), download);
		}
		return map;
	}
	
	@Override
	protected List<T> doInBackground(T... values) {
		
		List<T> list = null;
		SparseArray<PackageEntity> map = scanDownloads();
		if (map == null) {
			list = Arrays.asList(values);
		} else {		
			for (T nd : values) {
				String url = nd.getUrl();
				if (!TextUtils.isEmpty(url)) {
					
					// Entities with no stored record keep their own values untouched.
					PackageEntity od = map.get(nd.getId());
					
					if (od != null) {
						nd.setDownloaded(od.getDownloaded());
						nd.setSize(od.getSize());
						nd.setPath(od.getPath());
						nd.setState(od.getState());
						
						// The copied state is only a baseline: each branch below replaces it, and
						// an installed package takes priority over the file checks.
						String pkg = nd.getPkg();
						if (PackageUtils.packageInstalled(context, pkg)) {
							// 已安装
							nd.setState(Constants.STATUS_INSTALLED);
						}  else {
							// Uses the path just copied from the stored record.
							File file = new File(nd.getPath());
							if (file.exists()) {
								long size = nd.getSize();
								// Example: 400 of 1000 bytes downloaded gives PAUSE, while 1000 of
								// 1000 gives INSTALL.
								if (nd.getDownloaded() < size) {
									// 未下载完成
									nd.setState(Constants.STATUS_PAUSE);									
								} else {
									// 下载完成
									nd.setState(Constants.STATUS_INSTALL);
								}
															
							} else {
								// 文件不存在，重置状态
								nd.setDownloaded(0L);
								nd.setState(Constants.STATUS_DOWNLOAD);
							}
						}
					}
				}
			}
			// Arrays.asList gives a fixed-size list backed by values, so the caller gets the same
			// mutated entities.
			list = Arrays.asList(values);
		}

		return list;
	}

}
