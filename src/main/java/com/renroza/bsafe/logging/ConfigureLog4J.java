package com.renroza.bsafe.logging;

import android.content.Context;
import android.os.Environment;

import com.renroza.bsafe.homepage.ServerStatusCheck;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.PreferenceManager;

import java.io.File;
import java.io.IOException;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ConfigureLog4J {
	/** Writes the logged events to the local error log; ServerStatusCheck.InitializeDevice gives it the device id. */
	public static LogSqliteAppender sqliteAppender = null;

	/**
	 * Creating renroza.log first tests whether external storage is writable; on IOException
	 * /mnt/emmc is used instead. Either way ExternalDirectory ends with a separator, which the
	 * file name below relies on.
	 */
	public static void configure(Context context) {
		final LogConfigurator logConfigurator = new LogConfigurator();
		try {
			File test = new File(Environment.getExternalStorageDirectory()+ File.separator + "renroza.log");
			test.createNewFile();
			ServerStatusCheck.ExternalDirectory = Environment.getExternalStorageDirectory()+ File.separator;
		} catch (IOException e) {
			MainActivity.aLog.warn("Environment.getExternalStorageDirectory() Failed setting to /mnt/emmc/");
			ServerStatusCheck.ExternalDirectory = "/mnt/emmc"+File.separator;
		}
        logConfigurator.setFileName(ServerStatusCheck.ExternalDirectory + "renroza.log");
        // The root level comes from the stored preference.
        logConfigurator.setRootLevel(new PreferenceManager(context).getLogLevel());
        logConfigurator.setUseFileAppender(true);
        logConfigurator.configure();
        Logger.getRootLogger().addAppender(sqliteAppender = new LogSqliteAppender(context.getApplicationContext()));
    }
	
	/**
	 * Changes only the root logger's level at runtime; the file setup is left as it is.
	 */
	public static void changeLogLevel(Level logLevel) {
        Logger root = Logger.getRootLogger();
        root.setLevel(logLevel);
    }
}
