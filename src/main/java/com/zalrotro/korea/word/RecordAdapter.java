/*
 * Adapter that shows WordEntry rows from a list it keeps itself, reusing row views through a
 * ViewHolder stored as the view's tag. Each row's word color depends on its hint count, and the
 * number, word and checked state are filled in only for hint counts 1 and 2.
 */
package com.zalrotro.korea.word;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalrotro.korea.phone.puzzlei.R;

import java.util.ArrayList;

public class RecordAdapter extends ArrayAdapter<WordEntry> {
    private ArrayList<WordEntry> items;
    private Context context;
	private int layoutRes;

    public RecordAdapter(Context context, int textViewResourceId, ArrayList<WordEntry> objects) {
        // The list is not passed to ArrayAdapter, so its own storage stays empty and getCount
        // below reads the kept list instead.
        super(context, textViewResourceId);
        this.context = context;
		layoutRes = textViewResourceId;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // This fresh holder is used only when a row is inflated; a reused row swaps it for the one
        // in its tag.
        ViewHolder vh = new ViewHolder();

        if (v == null) {
        	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the layout's root size attributes are not applied.
            v = inflater.inflate(layoutRes, null);

            vh.numberView = (TextView) v.findViewById(R.id.word_number);
            vh.wordView = (TextView) v.findViewById(R.id.word);
            vh.korView = (TextView) v.findViewById(R.id.kor);
            vh.checkView	= (CheckBox)v.findViewById(R.id.word_check);
            
            v.setTag(vh);
        } else {
            vh = (ViewHolder)v.getTag();
        }
        
        // Any other hint count matches no case, so a reused row keeps the text, color and check
        // from the entry it showed before.
        switch (items.get(position).getHintCount()) {
		case 1:
			vh.wordView.setTextColor(Color.parseColor("#acacac"));
            vh.numberView.setText(""+items.get(position).getNumber());
            vh.wordView.setText(items.get(position).getWord());
            vh.checkView.setChecked(items.get(position).isChecked());
			break;
		case 2:
            vh.wordView.setTextColor(Color.parseColor("#ffffff"));
            vh.numberView.setText(""+items.get(position).getNumber());
            vh.wordView.setText(items.get(position).getWord());
            vh.checkView.setChecked(items.get(position).isChecked());
			break;
		}

        return v;
    }

    static class ViewHolder {
        TextView numberView;
        TextView wordView;
        TextView korView;
        CheckBox checkView;
    }
}
