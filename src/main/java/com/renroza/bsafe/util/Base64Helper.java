/*
 * Converts Base64 text to raw bytes or to a decoded Bitmap. It also draws a square letter avatar
 * to use where no picture exists.
 */
package com.renroza.bsafe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

public class Base64Helper {

	public static byte[] Base64Decode(String data) {
		// DEFAULT mode tolerates line breaks in the input. Text that is not valid Base64 makes
		// decode throw IllegalArgumentException.
		return Base64.decode(data, Base64.DEFAULT);
	}

	/**
	 * Returns null when the decoded bytes are not an image.
	 */
	public static Bitmap getBitmapImage(Context context, String base64) {
		byte[] data = Base64Decode(base64);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * The letter in white on a square whose colour depends on the letter.
	 */
	public static Bitmap getAlphabetImage(Context context, String letter) {
		int size = 96;
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The hue comes from the first character's code. For example, 'A' is 65, 65 * 47 = 3055,
		// and 3055 % 360 = 175. An empty letter string throws here.
		float[] hsv = {letter.toUpperCase().charAt(0) * 47 % 360, 0.6f, 0.7f};
		canvas.drawColor(Color.HSVToColor(hsv));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(size / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative and descent positive, so subtracting half their sum lowers the
		// baseline until the glyph is centred vertically.
		canvas.drawText(letter.toUpperCase(), size / 2, size / 2 - (paint.descent() + paint.ascent()) / 2, paint);
		return bitmap;
	}
}
