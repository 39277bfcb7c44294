/*
 * Downloads and installs an application update in the background. onPreExecute shows a progress
 * dialog that cannot be cancelled. doInBackground asks the server for the "datas" field of the
 * application record named after this app, Base64-decodes it into a package file in the app's
 * files folder, and opens the system installer on it. onPostExecute closes the dialog, including
 * when the download failed and was only logged.
 */
package com.renroza.bsafe.upgrade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.renroza.bsafe.device.ApplicationDB;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.Base64Helper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import openerp.OEDomain;

import org.json.JSONObject;

public class SoftwareUpdateService extends AsyncTask<String, Void, Void> {

	private final ProgressDialog dialog;
	private Context context;

	public SoftwareUpdateService(Context ctx) {
		context = ctx;
		dialog = new ProgressDialog(ctx);
	}

	@Override
	protected void onPreExecute() {
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("Application Updating.....");
		dialog.show();
	}

	@Override
	protected Void doInBackground(String... aurl) {
		try {
			ApplicationDB appdb = new ApplicationDB(context);
			String[] columns = new String[1];
			columns[0] = "datas";
			OEDomain domain = new OEDomain();
			domain.add("name", "=",MainActivity.getApplicationName(context));
			// Takes the first matching record. If none matches, get(0) throws, the error is logged
			// and nothing is installed.
			JSONObject recobj = (JSONObject) appdb.getOEInstance().FetchDataFromServer(domain, columns, null, null)
					.getJSONArray("records").get(0);
			File outputFile = WriteDataToFile("Salesdiary.apk",recobj.getString("datas"));
			Intent intent = new Intent(Intent.ACTION_VIEW);  
			intent.setDataAndType(Uri.fromFile(outputFile), "application/vnd.android.package-archive");  
			// Required because the context passed in may not be an Activity, and starting an
			// activity from such a context needs a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			context.startActivity(intent);
		} catch (Exception e) {
			MainActivity.aLog.error("Software Update error! " + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		dialog.dismiss();
		dialog.cancel();
	}

	/**
	 * Any earlier copy of the file is deleted before writing. Although it declares IOException,
	 * every failure is caught, logged and returned as null.
	 */
	public File WriteDataToFile(String outputfilename,String BinaryData) throws IOException
	{
		File file = null;
		try {
			// The app's own folder: no other app can replace the package before it is installed
			File dir = context.getFilesDir();
			file = new File(dir, outputfilename);
			if (file.exists()) {
				file.delete();
			}
			byte[] data = Base64Helper.Base64Decode(BinaryData);
			FileOutputStream fos = new FileOutputStream(file);
			DataOutputStream os = new DataOutputStream(fos);
			try {
				os.write(data);
			} finally {
				// Closing in finally releases the file handle even when the write throws.
				os.close();
			}
			// Readable (not writable) by the package installer
			file.setReadable(true, false);
		} catch (Exception ex) {
			MainActivity.aLog.error(ex);
			file = null;
		}
		return file;
	}
}
