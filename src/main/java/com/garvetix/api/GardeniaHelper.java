/*
 * Keeps the game activity and a single lazily built permission list view, showing it on the UI
 * thread and hiding it on request. init must run before either method, since both use the stored
 * activity.
 */
package com.garvetix.api;

import com.garvetix.api.view.PermissionListView;
import com.garvetix.main.GameMainActivity;

import java.util.concurrent.Callable;

public class GardeniaHelper {
	private static GameMainActivity mAcitivity = null;
	private static PermissionListView permissionView;

	public static void init(GameMainActivity activity) {
		GardeniaHelper.mAcitivity = activity;

	}

	public static GameMainActivity getActivity() {
		return mAcitivity;
	}


	public static void ShowPermissionListView(Callable<Integer> onReadyCallbackFunction){

		// The view is created once. Later callbacks passed to ShowPermissionListView are ignored
		// because the existing view is reused.
		if(permissionView==null)
		{
			permissionView=new PermissionListView(onReadyCallbackFunction);
		}
		
		// Showing is posted to the UI thread, but hiding below runs on the caller's thread.
		mAcitivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mAcitivity.showView(permissionView.getView());
			}	
		});
	}
	

	public static void HidePermissionListView(){

		if (permissionView != null) {
			mAcitivity.hideView(permissionView.getView());
		}

	}
}
