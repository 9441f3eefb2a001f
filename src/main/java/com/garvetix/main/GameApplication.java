/*
 * Keeps static references to the application and an optional context so code without a Context can
 * reach one; on startup it registers itself, initializes the external SDK, then sets up Fresco.
 */
package com.garvetix.main;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.ft.android.sdk.implement.SDKExternalInterface;

public class GameApplication extends Application
{
	private static Application _instance;
	private static Context _context;
	
	public static Context getContext()
	{
		// An explicitly set context wins over the application instance; if both are null this
		// returns null.
		return _context != null ? _context : _instance;
	}

	public static void setApplicationContext(Context context)
	{
		// Only the first non-null context is kept, and later calls are ignored.
		if (_context != null) return;
		_context = context;
	}

	public static void setApplicationInstance(Application instance)
	{
		if (_instance != null) return;
		_instance = instance;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// This assignment is unconditional, so onCreate replaces any instance set earlier through
		// setApplicationInstance.
		_instance = this;
		SDKExternalInterface.getInstance().SDKApplicationInit(this);
		// FrescoUtil's pipeline; without its native code it runs on every device and JVM alike.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
	}
}
