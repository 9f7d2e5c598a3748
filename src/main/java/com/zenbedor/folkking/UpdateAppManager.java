/*
 * Offers an app update at most once per process through a singleton: init reads the newest server
 * version from ConfMgr, compares it with AppInfo.VERSION_CODE, and shows a dialog unless that
 * version was marked ignored. The positive button downloads and installs the APK after asking for
 * storage permission, and in the non-forced dialog the negative button stores an ignore flag for
 * that version.
 */
package com.zenbedor.folkking;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.service.SysTaskUtils;

public class UpdateAppManager
{
	private static UpdateAppManager _inst = new UpdateAppManager();

	public static UpdateAppManager getInstance()
	{
		return _inst;
	}

	public void init()
	{
		// The field bshow makes later calls return at once, even when no dialog was shown.
		if (bshow)
			return;
		bshow = true;

		AlertDialog.Builder builder;
		String recentVer = ConfMgr.getStringValue("appconfig",
				"server_recent_version", "");
		// This local bshow is the per-version ignore flag written by mLsn3 and is separate from
		// the field; it defaults to true when unset.
		boolean bshow = ConfMgr.getBoolValue("appconfig",
				"updateapk" + recentVer, true);

		if (TextUtils.isEmpty(recentVer) == false
				&& compareVersion(recentVer, AppInfo.VERSION_CODE) > 0 && bshow)
		{
			String force = ConfMgr.getStringValue("appconfig",
					"server_update_force", "");
			// server_update_force equal to 1 only replaces the ignore button with a plain dismiss;
			// the dialog stays cancelable either way.
			boolean ret = "1".equals(force);
			if (ret)
			{
				builder = new AlertDialog.Builder(MainActivity.getInstance())
						.setMessage("最新版腐次元已经为您准备好了,是否现在下载?")
						.setTitle("更新提示")
						.setPositiveButton("立即更新", mLsn2)
						.setNegativeButton("下次再说", null);
			}
			else
			{
				builder = new AlertDialog.Builder(MainActivity.getInstance())
						.setMessage("最新版腐次元已经为您准备好了,是否现在下载?")
						.setTitle("更新提示")
						.setPositiveButton("立即更新", mLsn2)
						.setNegativeButton("忽略此版本", mLsn3);
			}
			AlertDialog build = builder.show();
	        build.setCancelable(true);
	        build.setCanceledOnTouchOutside(true);
		}
	}
	

	
	boolean bshow = false;

	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Without permission it only requests it and returns, so the user has to tap again.
			if (AppInfo.hasStoragePermissions(MainActivity.getInstance()) == false)
			{
				AppInfo.requestStoragePermissions(MainActivity.getInstance());
				return;
			}

			BaseToast.show("开始下载腐次元");
			String recentVer = ConfMgr.getStringValue("appconfig",
					"server_recent_version", "");
			String name = "http://download.example/appxin_"
					+ recentVer;
			String apkadd = name + ".apk";
			String newadd = ConfMgr.getStringValue("appconfig",
					"server_updateaddr", "");
			// A non-empty server_updateaddr replaces the version-based file name.
			if (TextUtils.isEmpty(newadd) == false)
			{
				apkadd = "http://download.example/" + newadd;
			}
			SysTaskUtils.downloadAndInstallApk(MainActivity.getInstance(),
					"腐次元", apkadd, "fuciyuan_" + recentVer, 0);
		}
	};

	//忽略此版本
	DialogInterface.OnClickListener mLsn3 = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			String recentVer = ConfMgr.getStringValue("appconfig",
					"server_recent_version", "");
			ConfMgr.setBoolValue("appconfig", "updateapk" + recentVer, false,false);
		}
	};

	private static int compareVersion(String a, String b)
	{
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			String p = i < x.length ? x[i].replaceFirst("^0+(?=.)", "") : "0";
			String q = i < y.length ? y[i].replaceFirst("^0+(?=.)", "") : "0";
			// Leading zeros are stripped and missing parts count as 0; then the longer digit
			// string wins, else text order decides. For example 1.02.3 against 1.2.10 ties twice,
			// then 3 loses to 10 by length, giving a negative result.
			int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
			if (c != 0)
				return c;
		}
		return 0;
	}

	String getApkPath(String appname)
	{
		StringBuilder sb = new StringBuilder(KwDirs.getDir(21));
		sb.append("fuciyuan_").append(appname).append(".apk");
		return sb.toString();
	}
}
