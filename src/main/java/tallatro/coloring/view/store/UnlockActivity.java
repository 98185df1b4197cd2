/*
 * Lets the user type an unlock code, posts it with an app identifier to a remote validation
 * service off the UI thread, and unlocks all content on success. validateCode rejects blank input
 * and a missing connection before starting UnlockCodesTask. The task shows a non-cancelable
 * spinner, gets the raw response body from executePost, and turns it into a message through
 * checkResult and parseResult. parseResult returns the marker string "Codigo ok" on success, which
 * makes onPostExecute call setEverythingEnabled and close. Any other text is shown in a dialog.
 */
package tallatro.coloring.view.store;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import tallatro.alphabet.tracer.imaginarium.gplay.R;
import tallatro.coloring.BaseActivity;
import tallatro.coloring.Utils;
import tallatro.coloring.codes.InputStreamConverter;

public class UnlockActivity extends BaseActivity
{
	private EditText			txtCode;
	/**
	 * Created once in onCreate and reused by every task run: shown in onPreExecute, dismissed in
	 * onPostExecute.
	 */
	private ProgressDialog		unlockDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		unlockDialog = new ProgressDialog(this);
	}

	private void initViews()
	{
		// One font loaded from assets and applied to both texts and the validate button.
		Typeface popupTypeface = Typeface.createFromAsset(getAssets(),"archerbold.otf");
		setContentView(R.layout.unlock_dialog);
		
		ImageView closeButton = (ImageView) findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		TextView wowText = (TextView) findViewById(R.id.wow_text);
		wowText.setTypeface(popupTypeface);
		TextView everythingText = (TextView) findViewById(R.id.everythingText);
		everythingText.setTypeface(popupTypeface);
		
		Button validateBtn = (Button) findViewById(R.id.send_wow_code);
		validateBtn.setTypeface(popupTypeface);
		validateBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				validateCode();
			}
		});
		
		txtCode = (EditText) findViewById(R.id.wow_code);
		txtCode.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				// Fires on the keyboard's send action or a hardware Enter key; event is null for
				// soft-keyboard actions, hence the null check. Returning false leaves the default
				// handling in place as well.
				if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					validateCode();
				}
				return false;
			}
		});
	}

	private void validateCode()
	{
		String code = txtCode.getText().toString();
		// Whitespace-only input counts as empty, but the untrimmed text is what gets sent.
		if (code.trim().equals(""))
		{
			Toast.makeText(this, getResources().getString(R.string.result_code_empty),Toast.LENGTH_SHORT).show();
		}
		else
		{
			if (!Utils.isNetworkConnected(this))
			{
				Toast.makeText(this,
						getResources().getString(R.string.check_internet_connection), Toast.LENGTH_SHORT)
						.show();
			}
			else
			{
				// A fresh AsyncTask per attempt, since one instance can execute only once.
				UnlockCodesTask task = new UnlockCodesTask();
				task.execute(code);
			}
		}
	}

	/**
	 * Blocking, so it is called from doInBackground. It form-encodes params into the POST body and
	 * reads the whole response body into a String with InputStreamConverter.slurp; any network or
	 * protocol failure propagates to the caller.
	 */
	public String executePost(String url, List<NameValuePair> params) throws Exception
	{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(new UrlEncodedFormEntity(params));
		HttpResponse response = httpclient.execute(httppost);
		InputStream inputStream = response.getEntity().getContent();
		String result = InputStreamConverter.slurp(inputStream);
		return result;
	}

	private class UnlockCodesTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			unlockDialog.setCancelable(false);
			unlockDialog.setMessage(getResources().getString(R.string.please_wait));
			unlockDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			unlockDialog.setProgress(0);
			unlockDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String code = params[0];
			// Stays empty when an exception other than UnknownHostException is caught, so
			// checkResult then hands "" on to parseResult.
			String result = "";
			
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			BasicNameValuePair appParam = new BasicNameValuePair("app","alphabettracer");
			BasicNameValuePair codeParam = new BasicNameValuePair("code", code);
	
			postParams.add(appParam);
			postParams.add(codeParam);

			try
			{
				result = executePost("http://codes.example/validate",postParams);
			}
			catch (UnknownHostException e)
			{
				Log.e("UnknownHostException", "UnknownHostException in http://codes.example/validate");
				// A marker set locally, not sent by the server; checkResult maps "5006" to the
				// unknown_host_exception message.
				result = "5006";
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}
		
		private String checkResult(String result)
		{
			Log.d("Result",""+result);
			String resultString = "";
			// Comparisons use the trimmed response, so trailing whitespace does not break
			// matching; for example "5003\n" still maps to result_code_nok.
			if (result.trim().equals("5002"))
			{
				// code expired
				resultString = getResources().getString(R.string.result_code_expired);
			}
			else if (result.trim().equals("5005") || result.trim().equals("5004") || result.trim().equals("5003") || result.trim().equals("5001"))
			{
				resultString = getResources().getString(R.string.result_code_nok);
			}
			else if (result.trim().equals("5006"))
			{
				resultString = getResources().getString(R.string.unknown_host_exception);
			}
			else
			{
				// no error code, need to parse the string
				resultString =  parseResult(result);
			}
			return resultString;
		}

		private String parseResult(String result)
		{
			Log.d("Result to parse",""+result);
			String webResult = "";
			JSONParser jsonParser = new JSONParser();
			try
			{
				// The four fields are only logged. Getting through this block without a
				// ParseException is what counts as a valid code.
				JSONObject jsonObj = (JSONObject) jsonParser.parse(result);
				String id = (String) jsonObj.get("id");
				long timesUsed = (Long) jsonObj.get("timesUsed");
				String productId = (String) jsonObj.get("productId");
				String appName = (String) jsonObj.get("appName");
			
				Log.d("Result",id+timesUsed+productId+appName);
				// Internal marker matched in onPostExecute and never shown to the user.
				webResult = "Codigo ok";
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				// A reply that is not parseable JSON is reported as an invalid code.
				webResult = getResources().getString(R.string.result_code_nok);
			}
			return webResult;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Dismissed before the result is examined, so the spinner closes on every outcome.
			unlockDialog.dismiss();
			
			String resultCode = checkResult(result);
			if (resultCode.equals("Codigo ok"))
			{
				//code ok, its valid
				String messageToDisplay = getResources().getString(R.string.result_code_ok);
				// Persists the unlock through the shared-preferences helper inherited from
				// BaseActivity before the screen closes.
				mMySharedPref.setEverythingEnabled(UnlockActivity.this);
				Toast.makeText(UnlockActivity.this, messageToDisplay, Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				String messageToDisplay = resultCode;
				// Every other outcome (expired, invalid or network message) is shown in a dialog,
				// and the screen stays open for another attempt.
				Utils.showSimpleDialog(mContext, messageToDisplay);
			}
		}		
		
	}
}
