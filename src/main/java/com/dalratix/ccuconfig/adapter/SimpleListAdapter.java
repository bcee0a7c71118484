/*
 * Renders SimpleListData rows into the simple_item layout for a ListView and reuses recycled row
 * views through a holder kept in each view's tag. Header rows get a gray background and show only
 * their first text. They are also reported as disabled, so list clicks come only from detail rows.
 */
package com.dalratix.ccuconfig.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.ccuconfig.R;
import com.dalratix.ccuconfig.model.SimpleListData;

import java.util.List;

public class SimpleListAdapter extends ArrayAdapter<SimpleListData> {
	
	/**
	 * getView and isEnabled read this list, but getCount and getItem, inherited from ArrayAdapter,
	 * keep using the list given to the constructor. A list passed to setSimplelist should
	 * therefore have the same length.
	 */
	private List<SimpleListData> simplelist; 
	private LayoutInflater inflater;
	private Context context;
	
	public SimpleListAdapter(Context context, int textViewResourceId, List<SimpleListData> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.simplelist = objects;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the visibility and texts of the item it showed last, so every view
		// state below is set on each call, not only when it changes.
		SimpleListHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.simple_item, parent, false);
			holder = new SimpleListHolder();
			holder.image = (ImageView)convertView.findViewById(R.id.image);
			holder.firstText = (TextView)convertView.findViewById(R.id.first_text);
			holder.textArea = (LinearLayout)convertView.findViewById(R.id.text_area);
			holder.secondText = (TextView)convertView.findViewById(R.id.second_text);
			holder.thirdText = (TextView)convertView.findViewById(R.id.third_text);
			holder.imageArea = (LinearLayout)convertView.findViewById(R.id.image_area);
			convertView.setTag(holder);
		} else {
			holder = (SimpleListHolder)convertView.getTag();
		}
		SimpleListData item = simplelist.get(position);
		//image
		holder.image.setVisibility(View.GONE);
		if(item.getImage() != null) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setImageDrawable(item.getImage());
		} 
		holder.firstText.setText(item.getFirstText());
		holder.textArea.setVisibility(View.VISIBLE);
		holder.imageArea.setVisibility(View.GONE);
		//text
		holder.secondText.setText(item.getSecondText());
		holder.thirdText.setText(item.getThirdText());
		if(item.isHeader()){
			convertView.setBackgroundColor(context.getResources().getColor(R.color.darker_gray));
			holder.secondText.setVisibility(View.GONE);
			holder.thirdText.setVisibility(View.GONE);
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.backgraund_transparent));
			holder.secondText.setVisibility(View.GONE);
			holder.thirdText.setVisibility(View.GONE);
			// Detail rows show the second and third lines only when those lines hold non-empty
			// text.
			if(item.getSecondText() != null && !"".equals(item.getSecondText())){
				holder.secondText.setVisibility(View.VISIBLE);
			}
			if(item.getThirdText() != null && !"".equals(item.getThirdText())){
				holder.thirdText.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the child views, which are looked up once per inflated row.
	 */
	private class SimpleListHolder {
		private ImageView image;
		private TextView firstText;
		private LinearLayout textArea;
		private TextView secondText;
		private TextView thirdText;
		private LinearLayout imageArea;
	}
	public void setSimplelist(List<SimpleListData> simplelist) {
		this.simplelist = simplelist;
	}
	@Override
	public boolean isEnabled(int position) {
		return !simplelist.get(position).isHeader();
	}
}
