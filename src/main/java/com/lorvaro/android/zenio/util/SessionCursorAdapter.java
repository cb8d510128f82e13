package com.lorvaro.android.zenio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;
import com.lorvaro.android.zenio.provider.AndroidSession;
import com.lorvaro.math.ZenioSession;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Provides the various view representations(header and list items) for the sessions history list.
 * The header contains the year and month for the following sessions.
 * The view might be changed depending on the selected units within the preferences (PractiseSetting).
 *
 */
public class SessionCursorAdapter extends CursorAdapter
{
	/**
	 * Tag for verbose logging; with LOGV set, every header found in calculateSectionHeaders is
	 * logged.
	 */
	private static final String TAG = "SessionCursorAdapter";
	private static final boolean LOGV = true;

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		RelativeLayout content;
		CheckBox marked;
		TextView firstLine;
		TextView secondLine;
		TextView thirdLine;
		TextView notes;
		TextView secondLineRight;
		TextView thirdLineRight;
		TextView scoreLine;
	}

	/**
	 * Maps list position of each header to its "MMMM yyyy" text. Keys are added in rising order,
	 * which getSectionForPosition relies on when it stops at the first larger key.
	 */
	private LinkedHashMap<Integer, String> sectionsIndexer;
	private final LayoutInflater mLayoutInflater;
	private final int mHeaderRes;
	private Context mContext;
	public static final int TYPE_COUNT = 2;
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_NORMAL = 1;
	private boolean mSelectionMode = false;
	/**
	 * Ids of checked sessions, filled by the row checkboxes; the list is returned as is by
	 * getSelectedItems.
	 */
	private List<Long> mSelectedSessions = new ArrayList<Long>();

	// various Weightings from shared Preferences
	private double weightingOpencloseSTD;
	private double weightingPositionY;
	private double weightingImpactSTD;
	private double weightingImpact;
	private double weightingRhythm;
	private double weightingOpenclose;

	/**
	 * Constructor. Creates a new SessionCursorAdapter.
	 *
	 * @param context
	 *            The context.
	 * @param c
	 *            Cursor from DB
	 */
	public SessionCursorAdapter( Context context, Cursor c )
	{

		// Call the CursorAdapter constructor with the given Cursor.
		super( context, c );

		mContext = context;

		// - Create container for index position/Section mapping.
		sectionsIndexer = new LinkedHashMap<Integer, String>();

		// Headers use the platform's preference category layout; the header branch of getView
		// casts its root to TextView.
		mHeaderRes = android.R.layout.preference_category;

		mLayoutInflater = LayoutInflater.from( context );

		Resources res = context.getResources();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences( context );
		// Weights are read once here, so a change of preferences only shows in a newly created
		// adapter. They must match SessionUtils.getScore or list scores and highscore scores
		// differ.
		String practiceSetting = settings.getString( "practiceSettingPref",
				res.getString( R.string.settings_consistency ) );

		// Apply the weights to the total score:
		weightingOpencloseSTD = 1.0d;
		if ( res.getString( R.string.settings_consistency_and_accuracy ).equals( practiceSetting ) )
		{
			weightingOpencloseSTD = 0.75d;
		}
		else if ( res.getString( R.string.settings_accuracy ).equals( practiceSetting ) )
		{
			weightingOpencloseSTD = 0.25d;
		}

		weightingPositionY = 0.75d;
		weightingImpactSTD = settings.getBoolean( "includeSweetpointPref", false ) ? 0.75f : 1.0f;

		// The float division widens to double, so 34 becomes about 0.3400000035, not exactly 0.34.
		weightingImpact = settings.getInt( "impactWeightingPref", 34 ) / 100.0F;
		weightingRhythm = settings.getInt( "rhythmWeightingPref", 33 ) / 100.0F;
		// Open/close takes what is left of 1.0: defaults give 1 - 0.34 - 0.33 = 0.33. If the two
		// preferences add up to more than 100 this weight goes negative.
		weightingOpenclose = 1.0d - weightingImpact - weightingRhythm;

		// process the buffered cursor
		if ( c != null )
		{
			// mDataSetObserver is already set here, because field initializers run before the
			// constructor body.
			calculateSectionHeaders();
		}

		// observe updates of the cursor
		if ( c != null )
			c.registerDataSetObserver( mDataSetObserver );
	}

	// DataSetObserver listens to data set changes
	private DataSetObserver mDataSetObserver = new DataSetObserver()
	{

		@Override
		public void onChanged()
		{
			calculateSectionHeaders();
		}

		// Clearing the headers makes getCount drop back to the bare cursor count while the data is
		// invalid.
		@Override
		public void onInvalidated()
		{
			sectionsIndexer.clear();
		}

	};

	/**
	 * Calculates Index of the different Sections in the header
	 */
	private void calculateSectionHeaders()
	{
		String last = "";
		int index = 0;
		int count = 0;

		Cursor c = getCursor();
		if ( c != null )
		{

			sectionsIndexer.clear();

			// Rewinds so the loop's first moveToNext lands on row 0 even if the cursor was moved
			// before.
			c.moveToPosition( -1 );

			// - Creates index for the different Sections
			while ( c.moveToNext() )
			{
				// - Get the name, in the index column.
				long unixTimestamp = c
						.getLong( c.getColumnIndexOrThrow( "session_timestamp" ) );

				java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat( "MMMM yyyy" );
				// session_timestamp is in seconds; times 1000L gives milliseconds. Grouping uses
				// the default locale and time zone.
				String sessionDate = sdf.format( new Date( unixTimestamp * 1000L ) );

				if ( !sessionDate.equals( last ) )
				{
					last = sessionDate;
					sectionsIndexer.put( index + count, last );
					if ( LOGV )
					{
						Log.v( TAG, "Group " + last + "at position: " + ( index + count ) );
					}
					count++;
				}

				index++;
			}
		}
	}

	/**
	 * Formats a session header (its a workaround for doing a special format)
	 */
	public String getGroupCustomFormat( Object groupname )
	{
		// Returning null keeps the header text unchanged; subclasses override this to reformat it.
		return null;
	}

	/**
	 * Returns the View for each list entry (list item or section header).
	 */
	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View MyView = null;
		int viewType = getItemViewType( position );

		if ( viewType == TYPE_NORMAL )
		{
			// Get the item corresponding to this position
			Cursor c = (Cursor) getItem( position );

			// Check data
			if ( c == null )
			{
				// if the cursor is null, return an empty header view
				MyView = mLayoutInflater.inflate( mHeaderRes, null );
			}
			else
			{

				// Set position for cursor
				position = getSectionForPosition( position );
				// Maps the list position to the cursor row by dropping the headers before it.
				c.moveToPosition( position );

				ViewHolder holder;
				// Check if an existing view is being reused, otherwise inflate new
				// view from custom row layout
				if ( convertView == null )
				{
					convertView = mLayoutInflater.inflate( R.layout.sessionlist_item, parent, false );

					// view lookup cache stored in tag
					holder = new ViewHolder();
					holder.marked = (CheckBox) convertView.findViewById( R.id.checkBoxMarked );
					holder.marked.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
						{
							if ( isChecked )
							{
								// The tag holds the session id as a Long, set in selection mode
								// below.
								if ( !mSelectedSessions.contains( buttonView.getTag() ) )
									mSelectedSessions.add( (Long) buttonView.getTag() );
							}
							else
							{
								// getTag() returns Object, so this calls remove(Object) and drops
								// the id itself, not an index.
								mSelectedSessions.remove( buttonView.getTag() );
							}
						}
					} );
					holder.content = (RelativeLayout) convertView.findViewById( R.id.relativeLayoutInfo );
					holder.firstLine = (TextView) convertView.findViewById( R.id.session_firstLine );
					holder.notes = (TextView) convertView.findViewById( R.id.session_notes );
					holder.secondLine = (TextView) convertView.findViewById( R.id.session_secondLine );
					holder.thirdLine = (TextView) convertView.findViewById( R.id.session_thirdLine );
					holder.secondLineRight = (TextView) convertView.findViewById( R.id.session_secondLineRight );
					holder.thirdLineRight = (TextView) convertView.findViewById( R.id.session_thirdLineRight );
					holder.scoreLine = (TextView) convertView.findViewById( R.id.session_scoreText );
					convertView.setTag( holder );
				}
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				// get data from cursor
				long id = c.getLong( c.getColumnIndexOrThrow( "_id" ) );
				String notes = c.getString( c.getColumnIndexOrThrow( "notes" ) );
				String playerName = c
						.getString( c.getColumnIndexOrThrow( "player_firstname" ) )
						+ " " + c.getString( c.getColumnIndexOrThrow( "player_lastname" ) );

				String putterName = c.getString( c.getColumnIndexOrThrow( "putter_name" ) );
				String recorded_by = c.getString( c.getColumnIndexOrThrow( "recorded_by" ) );

				long onlineId = c.getLong( c.getColumnIndexOrThrow( "online_session_id" ) );

				// Penalties for Score calculation
				double positionPenaltyY = c.getDouble( c.getColumnIndexOrThrow( "std_position_y" ) );
				double positionPenaltyZ = c.getDouble( c.getColumnIndexOrThrow( "std_position_z" ) );
				double positionPenaltyDistance = c.getDouble( c.getColumnIndexOrThrow( "position_distance" ) );
				double rhythmPenalty = c.getDouble( c.getColumnIndexOrThrow( "std_rhythm" ) );
				double openclosePenalty = c.getDouble( c.getColumnIndexOrThrow( "std_openclose_at_impact" ) );
				double opencloseAdvancedPenalty = c.getDouble( c
						.getColumnIndexOrThrow( "avg_openclose_at_impact" ) );

				// saved time
				long time_long = c.getLong( c.getColumnIndexOrThrow( "session_timestamp" ) );

				// valueOf throws if the column holds a name the enum does not have.
				ZenioSession.Distance distance = ZenioSession.Distance.valueOf( c
						.getString( c.getColumnIndexOrThrow( "distance" ) ) );
				ZenioSession.Training training = ZenioSession.Training.valueOf( c
						.getString( c.getColumnIndexOrThrow( "training" ) ) );
				ZenioSession.SessionType sessionType = ZenioSession.SessionType.valueOf( c
						.getString( c.getColumnIndexOrThrow( "type" ) ) );

				SimpleDateFormat sdf = new SimpleDateFormat( "dd MMM HH:mm" );
				sdf.setTimeZone( TimeZone.getDefault() );
				// Seconds to milliseconds again; long times int stays long, so there is no
				// overflow.
				String date = sdf.format( new Timestamp( time_long * 1000 ) );

				String sessionTypeName = "";
				if ( ZenioSession.SessionType.FITTING.equals( sessionType ) )
				{
					sessionTypeName = sessionType.toString() + " (" + putterName + ")";
				}
				else
				{
					sessionTypeName = sessionType.toString() + " (" + training.toString() + " / "
							+ distance.toString() + ")";
				}

				// Score Weighted
				double totalScore = AndroidSession.ScoreWeighted(
						weightingPositionY, weightingImpactSTD, weightingOpencloseSTD,
						weightingImpact, weightingRhythm, weightingOpenclose,
						positionPenaltyY, positionPenaltyZ, positionPenaltyDistance, rhythmPenalty,
						openclosePenalty, opencloseAdvancedPenalty );

				// Example: 0.6649 gives 66%, 0.665 gives 67%.
				long longscore = Math.round( totalScore * 100.0d );
				String scoretext = "" + longscore + "%";

				// fill the layout elements with data
				holder.firstLine.setText( playerName );
				if ( notes != null && !"".equals( notes ) )
				{
					holder.notes.setVisibility( View.VISIBLE );
					holder.notes.setText( notes );
				}
				else
				{
					holder.notes.setVisibility( View.GONE );
				}

				holder.secondLine.setText( date );
				holder.secondLineRight.setText( sessionTypeName );
				holder.thirdLine.setText( recorded_by != null && !"".equals( recorded_by ) ? recorded_by : "Unknown" );
				holder.thirdLineRight.setText( onlineId < 0 ? "Local" : "Synced" );
				holder.scoreLine.setText( scoretext );

				// Bands use the unrounded score, so 0.665 shows "67%" but gets the yellow shape,
				// since it is below 2/3.
				if ( totalScore >= (1.0d / 3.0d) * 2.0d )
				{
					holder.scoreLine.setBackgroundResource( R.drawable.score_green_shape );
				}
				else if ( totalScore >= 1.0d / 3.0d )
				{
					holder.scoreLine.setBackgroundResource( R.drawable.score_yellow_shape );
				}
				else
				{
					holder.scoreLine.setBackgroundResource( R.drawable.score_red_shape );
				}

				// hide / show checkbox for multiple selection
				if ( mSelectionMode )
				{
					holder.marked.setTag( id );
					// A recycled row's box, or one left ticked from an earlier selection, shows
					// whether this session is selected now.
					holder.marked.setChecked( mSelectedSessions.contains( id ) );
					holder.marked.setVisibility( View.VISIBLE );
				}
				else
				{
					holder.marked.setVisibility( View.GONE );
				}

				MyView = convertView;
			}
		}
		else
		{
			/*
			 * In case the list item is part of the headers, inflate the view that
			 * contains header's text.
			 */
			MyView = (TextView) mLayoutInflater.inflate( mHeaderRes, null );

			String sectionname = sectionsIndexer.get( position );

			// We offer this function to sub classes to allow them to format
			// the String headline.
			// (e.g. translation to another language)
			String customHeadline = getGroupCustomFormat( sectionname );

			if ( customHeadline != null )
				sectionname = customHeadline;

			((TextView) MyView).setText( sectionname );

		}

		return MyView;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two different item types.
		return TYPE_COUNT;
	}

	@Override
	public int getCount()
	{
		// Total rows are cursor rows plus one per header.
		return super.getCount() + sectionsIndexer.size();
	}

	@Override
	public boolean isEnabled( int position )
	{
		// Headers are not clickable or selectable.
		return getItemViewType( position ) == TYPE_NORMAL;
	}

	/**
	 * Returns a position which the list is shifted when header views are added
	 * to the ListView.
	 * 
	 * @param section
	 *            Section to add offset for.
	 * @return Returns position shifted.
	 */
	public int getPositionForSection( int section )
	{
		if ( sectionsIndexer.containsKey( section ) )
		{
			return ++section;
		}
		else
		{
			return section;
		}
	}

	/**
	 * Returns the cursor position for a list position (without preceding headers).
	 */
	public int getSectionForPosition( int position )
	{
		// Example with headers at 0 and 3: position 4 has two smaller keys, so it maps to cursor
		// row 2.
		int posCount = 0;

		for ( Integer key : sectionsIndexer.keySet() )
		{

			if ( position > key )
			{
				posCount++;
			}
			else
				break;
		}

		return position - posCount;
	}

	/**
	 * Returns item at position in list (return null if header is at that
	 * position).
	 */
	@Override
	public Object getItem( int position )
	{
		int viewType = getItemViewType( position );
		if ( viewType == TYPE_NORMAL )
		{
			// notice the conversion of header position to cursor pos
			return super.getItem( getSectionForPosition( position ) );
		}
		else
		{
			// For a header the position is passed without the header shift.
			return super.getItem( position );
		}
	}

	/**
	 * Returns the id of the item at position in list, with the same conversion as getItem.
	 */
	@Override
	public long getItemId( int position )
	{
		return super.getItemId( getItemViewType( position ) == TYPE_NORMAL ? getSectionForPosition( position ) : position );
	}

	/**
	 * Returns TYPE_HEADER if the position passed in is that of a header, TYPE_NORMAL otherwise.
	 */
	@Override
	public int getItemViewType( int position )
	{
		return position == getPositionForSection( position ) ? TYPE_NORMAL : TYPE_HEADER;
	}

	/**
	 * On content changed cursor is changed, thus we must recalculate Headers
	 */
	@Override
	public void changeCursor( Cursor cursor )
	{

		// Must run before super.changeCursor, which replaces what getCursor returns; otherwise the
		// old cursor would keep recalculating headers.
		if ( getCursor() != null )
			getCursor().unregisterDataSetObserver( mDataSetObserver );

		super.changeCursor( cursor );

		if ( cursor != null )
		{
			// Runs after super.changeCursor so getCursor already returns the new cursor.
			calculateSectionHeaders();
			cursor.registerDataSetObserver( mDataSetObserver );
		}
	}

	/*
	 * Override Methods from the CursorAdapter Methods which have to be
	 * implemented
	 */
	@Override
	public View newView( Context context, Cursor cursor, ViewGroup parent )
	{
		return null;
	}

	@Override
	public void bindView( View view, Context context, Cursor cursor )
	{
	}

	public void setSelectionMode( boolean mode )
	{
		mSelectionMode = mode;
		// Selection starts empty on entering the mode. Leaving it keeps the ids so the caller can
		// still read them.
		if ( mSelectionMode ) mSelectedSessions.clear();
		notifyDataSetChanged();
	}
	
	public List<Long> getSelectedItems()
	{
		return mSelectedSessions;
	}
}
