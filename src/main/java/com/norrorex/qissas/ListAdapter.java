/*
 * Adapts a list of string maps to a ListView, showing each map's "title" with one of six
 * drawables. Rows are reused through a holder kept in the view's tag. Positions 0 to 5 get pic1 to
 * pic6 in order, and later positions get a random one of the six.
 */
package com.norrorex.qissas;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class ListAdapter extends BaseAdapter {
	/**
	 * Replaced by the constructor's list, which is used as given, so later changes to it show
	 * after the next redraw.
	 */
	ArrayList<HashMap<String, String>> contents = new ArrayList<HashMap<String, String>>();
	private final LayoutInflater layoutInflater;
	private Context context;
	
	public ListAdapter(Context context, ArrayList<HashMap<String, String>> contents) {
		this.context = context;
		this.contents = contents;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ContentHolder holder;

		if (view == null) {
			// The context must be an Activity; any other Context fails this cast on the first row
			// inflated.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(R.layout.list_content, parent, false);
			holder = new ContentHolder();

			/*
			 * Elements of the list view
			 */
			holder.imgIcon = view.findViewById(R.id.list_image);
			holder.txtTitle = view.findViewById(R.id.title);

			/*
			 * Keep the holder in the view's tag
			 */
			view.setTag(holder);
		} else {
			// Reused views already carry the holder set when they were first inflated.
			holder = (ContentHolder) view.getTag();
		}

		/*
		 * List text 
		 */
		holder.txtTitle.setText(contents.get(position).get("title"));

		/*
		 * Handle random array images
		 */
		
		if (position >= 6) {
			// Random choice in 0..5, so e.g. position 9 shows one of the six pictures and may show
			// another one each time the row is rebound.
			position = new Random().nextInt(6);
		}

		// Position here is always in 0..5, so exactly one of these branches sets the image.
		if (position == 0) {
			holder.imgIcon.setImageResource(R.drawable.pic1);
		}
		if (position == 1) {
			holder.imgIcon.setImageResource(R.drawable.pic2);
		}
		if (position == 2) {
			holder.imgIcon.setImageResource(R.drawable.pic3);
		}
		if (position == 3) {
			holder.imgIcon.setImageResource(R.drawable.pic4);
		}
		if (position == 4) {
			holder.imgIcon.setImageResource(R.drawable.pic5);
		}
		if (position == 5) {
			holder.imgIcon.setImageResource(R.drawable.pic6);
		}

		return view;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	static class ContentHolder {
		ImageView imgIcon;
		TextView txtTitle;
	}
}
