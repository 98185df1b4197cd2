/*
 * Static helpers shared by the coloring screens. They create storage folders, scale bitmaps and
 * convert them to and from byte blobs for database cursors. They also read a whole file, style
 * text between marker tokens, pick the locale's book list file, check connectivity and show a
 * one-button dialog. None of them keeps state between calls.
 */
package tallatro.coloring;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

import tallatro.alphabet.tracer.imaginarium.gplay.R;

public class Utils {
	private static final String TAG = "Utils";

	public static void createDirectory(String path) throws Exception{
		Log.d(TAG, "createDirectory "+path);
		File galleryFileDir = new File(path);
		// An existing path is left as it is, whether it is a folder or a file; a failed mkdirs
		// becomes an Exception with a fixed message.
		if(!galleryFileDir.exists()){
			if(!galleryFileDir.mkdirs()){
				throw new Exception("Please insert sd card");
			}
		}
	}

    //reduce image file size
    static public Bitmap ResizeToMaximumFileSize(Bitmap bm) {
        // Halves both sides, so an 800x600 bitmap becomes 400x300; the input is recycled, so
        // callers must not use bm afterwards.
        int width = bm.getWidth();
        int height = bm.getHeight();

		float xscale = 0.5f;
		float yscale = 0.5f;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(xscale, yscale);
        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        bm.recycle();
        return resizedBitmap;
    }

    //scale image to fit within the given size
    static public Bitmap ResizeImage(Bitmap bitmap, int maxWidth, int maxHeight) {
        //use the smaller scale so the whole image fits
        float scaleWidth = (float)maxWidth / (float)bitmap.getWidth();
        float scaleHeight = (float)maxHeight / (float)bitmap.getHeight();

        // For example, fitting 1000x500 into 400x400 gives scaleWidth 0.4 and scaleHeight 0.8, so
        // 0.4 is used and the result is 400x200. Smaller images are scaled up the same way, and
        // the input is not recycled.
        float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
        Log.d(TAG, "ResizeImage scaleWidth=" + scaleWidth + ", scaleHeight=" + scaleHeight + ", scale="+scale);
        Matrix matrix = new Matrix();

        // resize the bit map
        matrix.postScale(scale, scale);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return resizedBitmap;

    }

    public static Bitmap getBlobToBitmap(Cursor photocursor, String photo_image) {
        Bitmap bitmap = null;

        try {
            byte[] photoBig = photocursor.getBlob(photocursor.getColumnIndex(photo_image));

            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inTempStorage = new byte[16 * 1024];
            bfo.inPreferredConfig = Bitmap.Config.RGB_565;

            // RGB_565 drops transparency. A null blob gives null, and any exception while reading
            // the column or decoding is printed and also ends in null.
            bitmap = (photoBig != null ? BitmapFactory.decodeByteArray(photoBig, 0, photoBig.length, bfo) : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static byte[] getBlobFromBitmap(Bitmap bmp) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] byteArray = baos.toByteArray();

        return byteArray;
    }

    public static byte[] ReadBytesFromFile(String path) {
        File file = new File(path);
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        byte[] bytes = null;
        int offset = 0;
        try {
            // For a file stream, available() is the number of bytes left in the file, so the
            // buffer holds the whole file.
            int remaining = fis.available();
            bytes = new byte[remaining];
            // Reads repeat because one read may return fewer bytes than asked; an empty file gives
            // one zero-length read and an empty array.
            do {
                int numRead = fis.read(bytes, offset, remaining);
                offset += numRead;
                remaining -= numRead;
            } while (remaining > 0);
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }
        // Reached after success and after an IOException alike, so the stream is closed either
        // way.
        close(fis);

        return bytes;
    }

    /**
     * Closes a stream that has been read or written to the end; a failure to close is only
     * printed.
     */
    public static void close(Closeable stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static CharSequence setSpanBetweenTokens(CharSequence text, String token,
                                                    CharacterStyle... cs) {
        // Start and end refer to the points where the span will apply
        int tokenLen = token.length();
        // For example, with text "a ##b## c" and token "##", start is 2 + 2 = 4 and end is the
        // next "##" at 5, so the span covers "b".
        int start = text.toString().indexOf(token) + tokenLen;
        int end  = text.toString().indexOf(token, start);

        // A missing token or a single token leaves end at -1, so the text comes back unchanged.
        if (start > -1 && end > -1) {
            // Copy the spannable string
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            // Set the span
            for (CharacterStyle c : cs)
                ssb.setSpan(c, start, end, 0);

            // delete the second token
            ssb.delete(end, end + tokenLen);
            // delete the first one
            ssb.delete(start - tokenLen, start);

            // In the example the result reads "a b c" with "b" styled; deleting the later token
            // first keeps start valid for the second deletion.
            text = ssb;
        }

        return text;
    }

	public static String getABCColoringBooksFileName() {
		String fileName = MySharedPref.ABC_ENGLISH_FILE_NAME;
		// Spanish is chosen only when the default locale's language is "es"; every other language
		// gets the English file.
		if (inSpanish())
			fileName = MySharedPref.ABC_SPANISH_FILE_NAME;
		return fileName;
	}
	
	public static boolean inSpanish() {
		return Locale.getDefault().getLanguage().equals("es");
	}

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which is reported as not connected.
        NetworkInfo ni = conManager.getActiveNetworkInfo();

        return (ni != null && ni.isConnected());
    }

    /**
     * Shows a message titled with the app name; its single positive button has no listener, so
     * tapping it only closes the dialog.
     */
    public static void showSimpleDialog(Context ctx, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(message);
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.drawable.icon_dialog);

        // Set the action buttons
        builder.setPositiveButton(ctx.getResources().getString(R.string.positive_button), null);

        // Show the dialog
        builder.show();
    }
}
