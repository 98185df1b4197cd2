/*
 * Click handler that hands a stored address string to an ACTION_VIEW intent, taken either from a
 * string resource or given directly.
 */
package tallatro.coloring.listener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class OpenWebPageListener implements View.OnClickListener {

    private Activity activity;
    private String id;

    /**
     * The Integer is resolved to its string once, here, so onClick only parses the stored text.
     */
    public OpenWebPageListener(Activity activity, Integer idResource) {
        this.activity = activity;
        this.id = activity.getString(idResource);
    }

    public OpenWebPageListener(Activity activity, String idResource) {
        this.activity = activity;
        this.id = idResource;
    }

    @Override
    public void onClick(View v) {
        // The activity starts whatever app handles the parsed Uri.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(id));
        activity.startActivity(intent);
    }

}
