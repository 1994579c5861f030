/*
 * GenerateProxyActivity subclass that reports com.zaltatro.broadcast.lite as its plugin package
 * name.
 */
package com.zaltatro.broadcast.lite;

import com.volcengine.zeus.activity.GenerateProxyActivity;

public class Activity_main_singleTask2 extends GenerateProxyActivity {

	@Override
	public String getPluginPkgName() {
		return "com.zaltatro.broadcast.lite";
	}
}
