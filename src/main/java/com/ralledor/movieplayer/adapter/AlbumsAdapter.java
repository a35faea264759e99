/*
 * Backs the album grid with a list of albums: setList or clear swaps the list and tells the grid
 * to redraw. getView fills a cell with the album's title and passes the album's picture address to
 * the application's image loader for that cell's image view.
 */
package com.ralledor.movieplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ku6.android.microfilm.R;
import com.ralledor.movieplayer.api.Album;
import com.ralledor.movieplayer.moviePlayerApp;

import java.util.ArrayList;

/**
 * The album grid's cells: each album's title and picture.
 */
public class AlbumsAdapter extends BaseAdapter {

	private final Context mContext;
	private ArrayList<Album> mList = new ArrayList<Album>();

	public AlbumsAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setList(ArrayList<Album> list) {
		mList = list;
		notifyDataSetChanged();
	}

	/**
	 * Uses a new empty list, so a list passed to setList earlier is left untouched.
	 */
	public void clear() {
		mList = new ArrayList<Album>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so a click at position n carries id n.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView;
		if (cell == null) {
			cell = LayoutInflater.from(mContext).inflate(R.layout.novaalbumviewcell, parent, false);
		}
		Album album = mList.get(position);
		((TextView) cell.findViewById(R.id.PurpleRowTextView)).setText(album.title);
		moviePlayerApp.getApplication().getImageLoader()
				.displayImage(album.image, (ImageView) cell.findViewById(R.id.PurpleImageView));
		return cell;
	}
}
