// A pull-to-refresh ListView: a header row (position 0) and a load-more footer.
package com.GarteTia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener
{
	/**
	 * The owner must call refreshComplete after onRefresh, because that is the only way out of the
	 * refreshing state.
	 */
	public interface OnRefreshListener
	{
		void onRefresh();
		void onLoadMore();
	}

	// Style flags: 1 shows the pull-to-refresh header, 4 the load-more footer.
	public static final int STYLE_REFRESH = 1;
	public static final int STYLE_LOADMORE = 4;
	/**
	 * In IDLE the header content is hidden. PULL and RELEASE track the drag, and REFRESHING holds
	 * the header open until refreshComplete.
	 */
	static final int STATE_IDLE = 0;
	static final int STATE_PULL = 1;
	static final int STATE_RELEASE = 2;
	static final int STATE_REFRESHING = 3;

	private OnRefreshListener m_Listener;
	private View m_vHeader;
	private View m_vHeaderContent;
	private TextView m_txtLabel;
	private TextView m_txtUpdated;
	private View m_vFooterContent;
	/**
	 * This is the header content's natural height, measured once. A pull longer than this arms the
	 * refresh.
	 */
	private int m_iHeaderHeight;
	/**
	 * The flags start at 0, so neither the pull header nor the load-more footer works until
	 * setViewStyleFlags is called.
	 */
	private int m_iFlags = 0;
	private boolean m_bShowRefresh = true;
	private int m_iState = STATE_IDLE;
	/**
	 * This is the Y of the finger-down that began a pull, or -1 when that touch did not start at
	 * the top of the list.
	 */
	private float m_fStartY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		m_vHeader = inflater.inflate(R.layout.pulltorefresh_header, this, false);
		m_vHeaderContent = m_vHeader.findViewById(R.id.ptr_content);
		m_txtLabel = (TextView) m_vHeader.findViewById(R.id.ptr_label);
		m_txtUpdated = (TextView) m_vHeader.findViewById(R.id.ptr_updated);
		// measure(0, 0) measures as UNSPECIFIED in both directions, which gives the content's
		// unconstrained height before any layout.
		m_vHeaderContent.measure(0, 0);
		m_iHeaderHeight = m_vHeaderContent.getMeasuredHeight();
		// The header is added as a non-selectable header, so it takes adapter position 0 and
		// shifts every data row down by one.
		addHeaderView(m_vHeader, null, false);

		View vFooter = inflater.inflate(R.layout.pulltorefresh_footer, this, false);
		m_vFooterContent = vFooter.findViewById(R.id.ptr_loadmore);
		m_vFooterContent.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				loadMore();
			}
		});
		addFooterView(vFooter, null, false);
		setOnScrollListener(this);
		updateStyle();
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		m_Listener = listener;
	}

	public void setViewStyleFlags(int iFlags)
	{
		m_iFlags = iFlags;
		updateStyle();
	}

	public void showRefreshView(boolean bShow)
	{
		m_bShowRefresh = bShow;
		updateStyle();
	}

	public void refreshComplete(String sUpdated)
	{
		m_txtUpdated.setText(getContext().getString(R.string.ptr_updated) + sUpdated);
		setState(STATE_IDLE, 0);
	}

	private boolean isRefreshEnabled()
	{
		return (m_iFlags & STYLE_REFRESH) != 0 && m_bShowRefresh;
	}

	private void updateStyle()
	{
		// Turning the header off collapses it, except during a refresh in progress, which only
		// refreshComplete ends.
		if (!isRefreshEnabled() && m_iState != STATE_REFRESHING)
			setState(STATE_IDLE, 0);
		m_vFooterContent.setVisibility((m_iFlags & STYLE_LOADMORE) != 0 ? View.VISIBLE : View.GONE);
	}

	// The header's top padding follows the pull; idle, its content is hidden.
	private void setState(int iState, int iPull)
	{
		m_iState = iState;
		m_vHeaderContent.setVisibility(iState == STATE_IDLE ? View.GONE : View.VISIBLE);
		// Negative top padding hides part of the header. For example, with a header 100 high, a
		// pull of 40 gives padding -60; at 100 the header is fully shown, and beyond that the
		// padding grows and the label says release.
		m_vHeader.setPadding(0, iState == STATE_IDLE || iState == STATE_REFRESHING ? 0 : iPull - m_iHeaderHeight, 0, 0);
		if (iState == STATE_PULL)
			m_txtLabel.setText(R.string.ptr_pull);
		else if (iState == STATE_RELEASE)
			m_txtLabel.setText(R.string.ptr_release);
		else if (iState == STATE_REFRESHING)
			m_txtLabel.setText(R.string.ptr_refreshing);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (isRefreshEnabled() && m_iState != STATE_REFRESHING)
		{
			switch (ev.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// At the top even when the (idle, zero-high) header row is not laid out.
				m_fStartY = getFirstVisiblePosition() <= 1 && (getChildCount() == 0
						|| getChildAt(0).getTop() >= getListPaddingTop()) ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// A value of -1 means the drag began away from the top, so its moves are left to
				// normal scrolling.
				if (m_fStartY >= 0)
				{
					int iPull = (int) (ev.getY() - m_fStartY);
					// Dragging back to or above the start point collapses the header again.
					if (iPull > 0)
						setState(iPull > m_iHeaderHeight ? STATE_RELEASE : STATE_PULL, iPull);
					else
						setState(STATE_IDLE, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				m_fStartY = -1;
				// Only a release past the header height calls onRefresh; a shorter pull springs
				// back to idle. CANCEL is treated the same as UP.
				if (m_iState == STATE_RELEASE)
				{
					setState(STATE_REFRESHING, 0);
					if (m_Listener != null)
						m_Listener.onRefresh();
				}
				else
					setState(STATE_IDLE, 0);
				break;
			}
		}
		// The event always reaches ListView as well, so scrolling and item clicks keep working
		// during a pull.
		return super.onTouchEvent(ev);
	}

	private void loadMore()
	{
		if (m_Listener != null)
			m_Listener.onLoadMore();
	}

	public void onScrollStateChanged(AbsListView view, int iScrollState)
	{
		// Only a list longer than the screen, scrolled down to its footer.
		if (iScrollState == SCROLL_STATE_IDLE && (m_iFlags & STYLE_LOADMORE) != 0
				&& getFirstVisiblePosition() > 0 && getLastVisiblePosition() == getCount() - 1)
			loadMore();
	}

	public void onScroll(AbsListView view, int iFirst, int iVisible, int iTotal)
	{
	}
}
