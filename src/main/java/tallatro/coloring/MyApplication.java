/*
 * Process-wide holder for the Activity last passed to setCurrentActivity. get() creates the single
 * instance lazily, and since the constructor sets the static field, any later instance replaces
 * it.
 */
package tallatro.coloring;

import android.app.Activity;

public class MyApplication {
	
	private static MyApplication application;
	private Activity currentActivity;
	  
	public MyApplication() {
		application = this;
	}
	
	public static MyApplication get() {
		if (application == null) {
			new MyApplication();
		}
		return application;
	}
	
	public void setCurrentActivity(Activity currentActivity)
	{
		this.currentActivity = currentActivity;
	}
	
	public Activity getCurrentActivity(){
	    return currentActivity;
	}
}
