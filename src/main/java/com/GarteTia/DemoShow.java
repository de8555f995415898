// The first-run demo: three pages, swipe left or tap the button.
package com.GarteTia;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ViewFlipper;

public class DemoShow extends Activity
{
	private ViewFlipper m_vfDemo;
	private Button m_btnNext;
	/**
	 * This holds the X of the last finger-down and is compared with the finger-up X to detect a
	 * leftward swipe.
	 */
	private float m_fDownX;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.demoshow);
		m_vfDemo = (ViewFlipper) findViewById(R.id.vf_demo);
		m_btnNext = (Button) findViewById(R.id.btn_demo_next);
		m_btnNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showNextPage();
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// A swipe counts when the finger ends more than 50 px left of where it went down; for
		// example, down at 300 and up at 100 is 200. It never counts on the last page, so a swipe
		// cannot finish the demo; only the button can.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			m_fDownX = ev.getX();
		else if (ev.getAction() == MotionEvent.ACTION_UP && m_fDownX - ev.getX() > 50
				&& m_vfDemo.getDisplayedChild() < m_vfDemo.getChildCount() - 1)
			showNextPage();
		// Returning true consumes the down event, so the matching up event is delivered here as
		// well.
		return true;
	}

	// Main's onActivityResult (request 10) then saves Had_demo.
	private void showNextPage()
	{
		int iLast = m_vfDemo.getChildCount() - 1;
		if (m_vfDemo.getDisplayedChild() < iLast)
		{
			m_vfDemo.showNext();
			// Reaching the last page relabels the button. The next tap then takes the else branch
			// and finishes with RESULT_OK.
			if (m_vfDemo.getDisplayedChild() == iLast)
				m_btnNext.setText(R.string.demo_start);
		}
		else
		{
			setResult(RESULT_OK);
			finish();
		}
	}
}
