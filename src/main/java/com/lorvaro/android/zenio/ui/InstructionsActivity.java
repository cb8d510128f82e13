package com.lorvaro.android.zenio.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvaro.android.constants.ZenioConstants;
import com.lorvaro.android.zenio.R;

/**
 * The setup instructions as plain text: posture, hands and stance, three ways each, in the order
 * of ZenioConstants.INSTRUCTION_TYPE.
 */
public class InstructionsActivity extends BaseActivity {

	private static final int[] INSTRUCTIONS = new int[] {
		ZenioConstants.INSTRUCTION_TYPE.POSTURE_UPRIGHT,
		ZenioConstants.INSTRUCTION_TYPE.POSTURE_STANDARD,
		ZenioConstants.INSTRUCTION_TYPE.POSTURE_CROUCHED,
		ZenioConstants.INSTRUCTION_TYPE.HANDS_LHF,
		ZenioConstants.INSTRUCTION_TYPE.HANDS_MID,
		ZenioConstants.INSTRUCTION_TYPE.HANDS_RHF,
		ZenioConstants.INSTRUCTION_TYPE.STANCE_CLOSE,
		ZenioConstants.INSTRUCTION_TYPE.STANCE_STANDARD,
		ZenioConstants.INSTRUCTION_TYPE.STANCE_WIDE };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		String[] groups = res.getStringArray(R.array.instruction_groups);
		String[] texts = res.getStringArray(R.array.instruction_texts);
		StringBuilder text = new StringBuilder();
		for (int type : INSTRUCTIONS) {
			// Each group has three instructions and starts with its heading
			if (type % 3 == 0)
				text.append(type == 0 ? "" : "\n").append(groups[type / 3]).append("\n\n");
			text.append(texts[type]).append("\n\n");
		}

		TextView view = new TextView(this);
		int padding = (int) (16 * res.getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setText(text.toString().trim());
		ScrollView scroll = new ScrollView(this);
		scroll.addView(view);
		setContentView(scroll);
	}
}
