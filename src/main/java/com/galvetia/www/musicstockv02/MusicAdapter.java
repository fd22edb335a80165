package com.galvetia.www.musicstockv02;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each Music entry as a row with its title, a spinner that stays invisible until the row
 * is tapped, and its icon.
 */
public class MusicAdapter extends ArrayAdapter<Music> {

    public MusicAdapter(Context context, ArrayList<Music> music) {
        super(context, 0, music);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        }
        Music music = getItem(position);
        TextView musicName = (TextView) listItemView.findViewById(R.id.musicName);
        musicName.setText(music.getMusicName());
        ImageView playImage = (ImageView) listItemView.findViewById(R.id.play);
        playImage.setImageResource(music.getPlayOrPause());
        return listItemView;
    }
}
