/*
 * Logs each uncaught exception and its thread name through log4j, falling back to Logcat if that
 * logging throws. It then passes the exception on to the handler saved at construction.
 */
package com.renroza.bsafe.main;

import android.util.Log;

import org.apache.log4j.Logger;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler 
{
	public static final Logger aLog = Logger.getLogger(UncaughtExceptionHandler.class.getSimpleName());
	MainActivity mainActivity=null;
	Thread.UncaughtExceptionHandler systemHandler=null;
	public UncaughtExceptionHandler(MainActivity context)
	{
		mainActivity=context;
		// Hands on to the handler it replaces (on a later MainActivity, the one that one replaced), which ends the process
		Thread.UncaughtExceptionHandler previous=Thread.getDefaultUncaughtExceptionHandler();
		// Unwrapping means a second instance saves the first instance's saved handler rather than
		// the first instance itself, so one crash is logged only once.
		systemHandler=previous instanceof UncaughtExceptionHandler ? ((UncaughtExceptionHandler)previous).systemHandler : previous;
	}
	@Override
	public void uncaughtException(Thread thread, Throwable exc) {
		
		try {
			aLog.error("UncaughtExceptionHandler: uncaught exception in thread " + thread.getName()
					+ " - error :" + exc);
	
		} catch (Exception ex) {
			try {
				aLog.error("UncaughtExceptionHandler: Cannot Resolve thread or exception");
				
			} catch (Exception e1) {
				Log.e("UncaughtException", "UncaughtException in aLog");
			
			}
		}
		// If there was no earlier default handler, the exception is only logged.
		if (systemHandler != null) systemHandler.uncaughtException(thread, exc);
	}
}
