/*
 * Adapter that fills each row from a list of WordEntry, showing number, word, explanation and a
 * checkbox. Memorized entries are drawn in gray, and the explanation is hidden while the entry's
 * hint count is 0.
 */
package com.zalrotro.korea.word;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrotro.korea.phone.puzzlei.R;

import java.util.ArrayList;

public class WordAdapter extends ArrayAdapter<WordEntry> {
	private ArrayList<WordEntry> items;
	private int layoutRes;
	private LayoutInflater inflater;

	public WordAdapter(Context context, int textViewResourceId, ArrayList<WordEntry> objects) {
		super(context, textViewResourceId, objects);
		layoutRes = textViewResourceId;
		this.items = objects;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getPosition(WordEntry item) {
		// WordEntry does not override equals, so this matches the same object only, giving its
		// last index or -1 when absent.
		return items.lastIndexOf(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public WordEntry getItem(int index) {
		return items.get(index);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(layoutRes, null);
		}
		WordEntry word = getItem(position);

		if (word != null) {
			int hintCount = items.get(position).getHintCount();

			TextView number = (TextView) v.findViewById(R.id.number);
			number.setText(String.valueOf(word.getNumber()));
			
			TextView wordView = v.findViewById(R.id.word);
			TextView explanationView = v.findViewById(R.id.explain);
			explanationView.setText(word.getExplanation());

			CheckBox checkBox = v.findViewById(R.id.word_check);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(items.get(position).isChecked());
			
			// isMemorized reads the same checked flag as the checkbox, so a checked row is also
			// drawn in gray.
			if (word.isMemorized()) {
				wordView.setTextColor(0xff808080);
				explanationView.setTextColor(0xffc0c0c0);
			} else {
				wordView.setTextColor(0xffffffff);
				explanationView.setTextColor(0xffffffff);
			}

			if (hintCount == 0) {
				// INVISIBLE keeps the explanation's space in the layout, so rows keep their height
				// whether or not it is shown.
				explanationView.setVisibility(View.INVISIBLE);
			} else {
				explanationView.setVisibility(View.VISIBLE);
			}

			wordView.setText(word.getWord());
			explanationView.setText(word.getExplanation());
		}
		return v;
	}
}
