/*
 * Exports a drawing bitmap either as an email attachment or as a PNG in the public Pictures
 * folder. shareEmail has createTempBitmap write the bitmap to a temporary file under ROOT_PATH,
 * then passes that file's URI to an ACTION_SEND intent. shareGallery writes a timestamped file and
 * asks the media scanner to index it.
 */
package tallatro.coloring;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import tallatro.alphabet.tracer.imaginarium.gplay.R;

public class Sharing {

	/**
	 * Resolved once, when the class loads.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +"/Coloring/";
	// Email
	public static final int SHARE_EMAIL = 1;
	public static final int SHARE_GALLERY = 4;
	
	private Activity mActivity;
	
	public Sharing(Activity a) {
		this.mActivity = a;
	}

	public void shareEmail(Bitmap bitmap) {
		
		try {
			String file = createTempBitmap(bitmap);
			if (file != null) {
				String bodyMessage = mActivity.getString(R.string.app_name);
				String subject = mActivity.getString(R.string.email_subject);

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("plain/text");

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(bodyMessage));
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
						Uri.parse("file://" + file));
				
		        mActivity.startActivity(emailIntent);
			}
		} catch (Exception ex) {
			// Any failure, such as the temporary file not opening, is printed and shown as a toast
			// instead of being thrown.
			ex.printStackTrace();
			Toast.makeText(mActivity, mActivity.getString(R.string.failed_process_image), Toast.LENGTH_LONG).show();
		}
	}
	
	
	public void shareGallery(Bitmap bmp) throws Exception{
    	if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(mActivity, mActivity.getString(R.string.share_sdcard), Toast.LENGTH_LONG).show();
		} else {
			File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			// The millisecond timestamp in the name keeps each save from overwriting an earlier
			// one.
			long timestamp = Calendar.getInstance().getTimeInMillis();

			File file = new File(path, this.mActivity.getString(R.string.drawing_name) + timestamp + ".png");
			
			// The Pictures directory is created before the stream opens, because FileOutputStream
			// fails when the parent folder is missing.
			path.mkdirs();

			FileOutputStream out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			// Scanning makes the new file visible to gallery apps; the completion callback does
			// nothing.
			MediaScannerConnection.scanFile(mActivity,
					new String[] { file.toString() }, null,
					new MediaScannerConnection.OnScanCompletedListener() {
						public void onScanCompleted(String path, Uri uri) {
						}
					});
		}
    }
	
	private String createTempBitmap(Bitmap bitmap) throws IOException {
		// The file name is fixed, so each email share overwrites the previous temporary image; the
		// Coloring folder is not created here and must already exist.
		File tempFile = new File(ROOT_PATH, mActivity.getString(R.string.temp_bitmap));
		FileOutputStream out = new FileOutputStream(tempFile);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		
		return tempFile.getAbsolutePath();
	}
}
