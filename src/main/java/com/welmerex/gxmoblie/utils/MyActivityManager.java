/*
 * Lazily created singleton keeping a stack of Activities that callers push and pop themselves.
 */
package com.welmerex.gxmoblie.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 打开的界面栈，会话过期时关闭其它界面
 */
public class MyActivityManager {
	private static MyActivityManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private MyActivityManager() {
	}

	public static MyActivityManager getScreenManager() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void popActivity(Activity activity) {
		// Removes by equality; an Activity not in the stack leaves it unchanged.
		activityStack.remove(activity);
	}

	/**
	 * 关闭除最上面一个以外的所有界面，最上面的界面由调用者自己关闭
	 */
	public void popAllActivityExceptOne() {
		while (activityStack.size() > 1) {
			// remove(0) takes the oldest entry each time, so the most recently pushed Activity is
			// the one left.
			activityStack.remove(0).finish();
		}
	}
}
