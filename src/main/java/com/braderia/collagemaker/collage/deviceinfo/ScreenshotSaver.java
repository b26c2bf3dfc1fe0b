/*
 * Renders a view into an ARGB_8888 bitmap, encodes it as JPEG at quality 100 and writes the bytes
 * to the given path. Returns the written path, or null when the view has no size or the file
 * cannot be written.
 */
package com.braderia.collagemaker.collage.deviceinfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotSaver {
	private static Bitmap drawViewToBitmap(View view) {
		Bitmap returnedBitmap = null;
		try {
			// createBitmap throws IllegalArgumentException for a zero width or height, for example
			// on a view not yet laid out; that case becomes a null result.
			returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (IllegalArgumentException e) {
			return null;
		}
		final Canvas canvas = new Canvas(returnedBitmap);
		// Re-lays the view at its layout-param size before drawing, so the output matches the size
		// the caller set, such as screen width and height.
		view.layout(0, 0, view.getLayoutParams().width, view.getLayoutParams().height);
		view.draw(canvas);
		return returnedBitmap;
	}

	public static String saveScreenshot(View screenView, String imagePath) {
		Log.d("check_contact","takeScreenshot: "+imagePath);

		screenView.setDrawingCacheEnabled(true);
		screenView.buildDrawingCache(true);
		Bitmap bitmap = drawViewToBitmap(screenView);
		if (bitmap == null) {
			return null;
		}
		screenView.setDrawingCacheEnabled(false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		byte[] byteArray = bytes.toByteArray();
		ByteArrayInputStream bis = new ByteArrayInputStream(byteArray);

		File outputImage = new File(imagePath);
		// The JPEG is copied from memory to the file in 1024-byte chunks, overwriting any existing
		// file, and try-with-resources closes the stream. On an error the exception is logged and
		// null is returned.
		try (FileOutputStream fos = new FileOutputStream(outputImage)) {
			int bytesRead;
			byte[] buffer = new byte[1024];
			while ((bytesRead = bis.read(buffer)) > 0) {
				fos.write(buffer, 0, bytesRead);
			}
			bis.close();
			return outputImage.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("check_contact","takeScreenshot: "+e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("check_contact","takeScreenshot: "+e);

		}
		return null;
	}
}
