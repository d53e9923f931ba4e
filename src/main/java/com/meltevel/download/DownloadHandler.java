/*
 * Runs on the given looper and turns the download status code in msg.what into updates of the
 * progress dialog kept in manager.view. The start message fetches that dialog, and every message
 * checks it for null before use.
 */
package com.meltevel.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meltevel.ui.DownloadDialog;
import com.meltevel.ui.WebController;

/**
 * 文件下载handler
 */
class DownloadHandler extends Handler {
	final DownloadManager manager;
	
	public DownloadHandler(DownloadManager manager, Looper looper) {
	    super(looper);
	    this.manager = manager;
	  }

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {// 开始下载
			WebController.getInstance().reload();
			
			manager.view = DownloadDialog.getInstance(manager.context);
			
			if(manager.view != null 
					&& !manager.view.isShowing()){
				manager.view.showDialog();
			}
			
			if(manager.view != null)manager.view.setMessage("下载中...");
		} else if (msg.what == 2) {// 更新进度
			Bundle bundle = msg.getData();
			String size = bundle.getString("result");
			// The result string must be a decimal number; any other text makes parseInt throw
			// NumberFormatException.
			int progress = Integer.parseInt(size);
			if(manager.view != null)manager.view.setProgressValue(progress);
		} else if (msg.what == 0) {// 下载完成
			if(manager.view != null)manager.view.hideDialog();
		}else if(msg.what == 6 || msg.what == 5){//网络异常
			if(manager.view != null)manager.view.setMessage("网络异常，下载暂停");
		} else {
			if(manager.view != null)manager.view.setMessage("文件下载错误");
		}
	}
}
