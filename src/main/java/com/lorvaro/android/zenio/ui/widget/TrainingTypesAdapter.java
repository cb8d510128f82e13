/*
 * Lists a fixed set of five training types, each pairing a Training value with a label string and
 * an icon. getView inflates a new trainings_row on every call and fills its text and image from
 * the entry at that position. getItem returns the enum constant's name and getItemId its ordinal
 * in Training.
 */
package com.lorvaro.android.zenio.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvaro.android.zenio.R;
import com.lorvaro.math.ZenioSession.Training;

public class TrainingTypesAdapter extends BaseAdapter {

	/**
	 * Array order is list order, and positions index it directly, so a position outside 0..4
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private TrainingType[] trainingTypes = new TrainingType[] { 
			new TrainingType( Training.STRAIGHT, R.string.STRAIGHT, R.drawable.trainingtype_sm ),
			new TrainingType( Training.DOWNHILL, R.string.DOWNHILL, R.drawable.trainingtype_dm ),
			new TrainingType( Training.UPHILL, R.string.UPHILL, R.drawable.trainingtype_um ),
			new TrainingType( Training.LRBREAK, R.string.LRBREAK, R.drawable.trainingtype_lm ),
			new TrainingType( Training.RLBREAK, R.string.RLBREAK, R.drawable.trainingtype_rm ) };

	/**
	 * Needed only to get a LayoutInflater in getView.
	 */
	Context context;
	
	public TrainingTypesAdapter( Context context ) {
		this.context = context;
	}
	

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {
		LayoutInflater inflater = LayoutInflater.from( context );
		View row = inflater.inflate( R.layout.trainings_row, parent, false );

		TextView textView = (TextView) row.findViewById( R.id.TextViewTraining );
		textView.setText( trainingTypes[position].textResId );

		ImageView imageView = (ImageView) row.findViewById( R.id.ImageViewTraining );
		imageView.setImageResource( trainingTypes[position].imageResId );

		return row;
	}

	@Override
	public int getCount() {
		return trainingTypes.length;
	}

	@Override
	public Object getItem( int position ) {
		return trainingTypes[position].id.name();
	}


	@Override
	public long getItemId( int position ) {
		return trainingTypes[position].id.ordinal();
	}


	// A single TrainingType row here
	private class TrainingType {
		private Training id;
		private int textResId;
		private int imageResId;
		
		public TrainingType(Training id, int textId, int imageId ) {
			this.id = id;
			this.textResId = textId;
			this.imageResId = imageId;
		}
	}	
}
