/*
 * Feeds the current session's hits to a list. The session is read once from SessionHolder when the
 * adapter is built; count, items and ids come from it, and getView restyles a recycled row rather
 * than creating one.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.android.zenio.util.SessionHolder;

public class SessionAdapter extends BaseAdapter {
	
	protected AndroidSession currentSession = SessionHolder.getCurrentSession();
	
	
	@Override
	public int getCount()
	{
		return currentSession == null ? 0 : currentSession.getHitCount();
	}

	@Override
	public Object getItem( int position )
	{
		return currentSession == null ? null : currentSession.getHit( position );
	}

	@Override
	public long getItemId( int position )
	{
		// The id is the position, or -1 when there is no session.
		return currentSession == null ? -1 : position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		if (currentSession != null && convertView != null) {
		    AlphaAnimation animation = new AlphaAnimation( 1.0f, 0.8f );
		    animation.setFillAfter( true );

			// The selected row gets the list-entry colour and the others alternate between grey
			// and light grey by even or odd position; every restyled row fades to 0.8 alpha and
			// stays there after the animation ends.
			int selPosition = SessionHolder.getPositionOfSelectedHit();
		    if (selPosition != -1 && position == selPosition)
		    	convertView.setBackgroundColor( convertView.getResources().getColor( R.color.background_listentry ) );
		    else if (position % 2 == 0)
		    	convertView.setBackgroundColor( Color.GRAY );
		    else
		    	convertView.setBackgroundColor( Color.LTGRAY );

		    convertView.setAnimation( animation );
		}
		else
			convertView = null;
		
		return convertView;
	}
	
}
