/*
 * Builds a permission prompt from the current activity and runs the supplied callback on each tap
 * of its check button; the callback is stored before the layout is inflated, and getView hands
 * that layout to the caller to attach.
 */
package com.garvetix.api.view;

import android.view.View;
import android.widget.Button;

import com.garvetix.R;
import com.garvetix.api.GardeniaHelper;

import java.util.concurrent.Callable;

public class PermissionListView
{
    private View layout = null;
	private Button btn_Check = null;
	private Callable<Integer> finishCallbackFunc = null;

    public PermissionListView(Callable<Integer> callbackFunc)
    {
		this.finishCallbackFunc = callbackFunc;
		init();
    }

    private void init()
    {
        layout = GardeniaHelper.getActivity().getLayoutInflater().inflate(R.layout.garvetix_permission_view, null);
        btn_Check = layout.findViewById(R.id.garvetix_btnCheck);
        btn_Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCheckPerssion();
            }
        });
    }
	
	private void clickCheckPerssion() {
		// With no callback a tap does nothing; any exception from the callback is printed, and its
		// result is ignored.
		if(null != this.finishCallbackFunc)
		{
			try {
				this.finishCallbackFunc.call();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    public View getView() {
        return layout;
    }
}
