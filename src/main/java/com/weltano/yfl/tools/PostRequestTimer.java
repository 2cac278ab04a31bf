package com.weltano.yfl.tools;

import com.duowan.mobile.netroid.Request;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 网络请求状态监视
 * 
 * Status:
 * <p>
 * <tt>true</tt>: 30s内已请求过
 * <p>
 * <tt>false</tt>: 上次请求已超过30s;
 * <p>
 * <tt>null</tt>: 未请求过
 * 
 */
public class PostRequestTimer {

	/** 默认间隔时间： 30s */
	static final long DEFAULT_DELAY = 30000L;

	/** 请求状态保存，以url地址为key */
	static final ConcurrentHashMap<String, Boolean> STATUS = new ConcurrentHashMap<String, Boolean>();

	/**
	 * 判断是否有效请求
	 * <p>
	 * 请求利用两个条件去判断
	 * <p>
	 * 1. 相同的网络请求在30s内拒绝
	 * <p>
	 * 2. 利用Timer定时释放请求
	 */
	public static boolean isValid(Request<?> request) {
		// A url is refused only while its entry is true, that is within DEFAULT_DELAY of the first
		// accepted call.
		boolean isValid = true;
		String url = request.getUrl(); // 利用url区分不同的请求
		Boolean status = STATUS.get(url);
		// Check and set are not atomic; the map itself is safe for the timer threads' writes.
		if (status == null || status == false) {
			STATUS.put(url, true);
			new RequestTimerTask(url);
		} else { // 30s内已请求过
			isValid = false;
		}

		return isValid;
	}

	/**
	 * 计时器，用于监视请求
	 */
	static class RequestTimerTask extends TimerTask {
		/**
		 * Each task owns a Timer thread, cancelled after its one run.
		 */
		Timer timer = new Timer();
		private String url;

		public RequestTimerTask(String url) {
			this.url = url;
			timer.schedule(this, DEFAULT_DELAY);
		}

		@Override
		public void run() {
			// Set to false rather than removed, so a url's entry stays in the map.
			STATUS.put(url, false);
			timer.cancel();
		}
	}
}
