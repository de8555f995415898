// The notice shown on later starts.
package com.GarteTia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * A plain notice screen with no state of its own; it does nothing but show its layout until the
 * close button ends it.
 */
public class AdviseShow extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because Android throws if a window feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.adviseshow);
		findViewById(R.id.btn_advise_close).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Finishing sets no result, so the screen that started this one gets no data back.
				finish();
			}
		});
	}
}
