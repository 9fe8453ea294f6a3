package code.inka.co.kr;

import android.app.Activity;
import android.content.Intent;

/**
 * A child screen of a NavigationViewController: pushing a screen and going back are handed on to
 * the controller that hosts it.
 */
public class NavigationView
	extends Activity
{
	/**
	 * The parent must be a NavigationViewController; any other parent makes this cast throw.
	 */
	public void pushActivity(Intent intent)
	{
		((NavigationViewController)getParent()).pushActivity(intent);
	}

	/**
	 * Called by the controller when this screen shows again after the one above it was popped.
	 */
	public void onResumeFunc()
	{
	}

	@Override
	public void onBackPressed()
	{
		Activity parent = getParent();
		// Outside a controller, back goes to whatever parent there is, or else to the Activity's
		// own default.
		if (parent instanceof NavigationViewController)
			((NavigationViewController)parent).back();
		else if (parent != null)
			parent.onBackPressed();
		else
			super.onBackPressed();
	}

	/**
	 * Public, so the controller can pass results on to its current child.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}
