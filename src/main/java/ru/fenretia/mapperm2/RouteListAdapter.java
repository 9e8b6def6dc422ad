/*
 * Binds route entries to list rows of number, title and checkbox, and writes each checkbox change
 * back into the entry's map under "checked". The items list is the same object the owning fragment
 * fills, so getCheckedRouteIds sees the state the user left, including rows scrolled off screen.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package ru.fenretia.mapperm2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

public class RouteListAdapter extends BaseAdapter{
	/**
	 * Each map holds String routeNumber, title and routeId plus a Boolean checked; without
	 * checked, the unboxing casts would fail.
	 */
	ArrayList<Map<String, Object>> items;
	LayoutInflater inflater;
	
	public RouteListAdapter( Context context, ArrayList<Map<String,Object>> items) {
	  this.items = items;
	  inflater = LayoutInflater.from(context);
	}

	private class ViewHolder{
	    TextView numberText;
	    TextView titleText;
	    CheckBox checkBox;
	}	
	
	public ArrayList<String> getCheckedRouteIds() {
		ArrayList<String> routeIds = new ArrayList<String>();
		for (int i=0; i < items.size(); i++) {
			if ((Boolean) items.get(i).get("checked")) { 
				routeIds.add((String) items.get(i).get("routeId"));
			}
		}
		return routeIds;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as IDs, since entries carry no stable identity here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		 
		if (convertView == null) {
			holder = new ViewHolder();
		    convertView = inflater.inflate(R.layout.list_item, null);
		    holder.numberText = convertView.findViewById(R.id.text1);
		    holder.titleText = convertView.findViewById(R.id.text2);
		    holder.checkBox = convertView.findViewById(R.id.checkBox);
		    
		    // Attached once per inflated row. It finds its item through the checkbox tag, not a
		    // captured position, because a recycled row shows a different item each time.
		    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int getPosition   = (Integer) buttonView.getTag();
                    if (isChecked) {
                        items.get(getPosition).put("checked",true);
                    }else {
                        items.get(getPosition).put("checked",false);
                    }
                }
            });
		    convertView.setTag(holder);		    
		    
		} else {
			holder = (ViewHolder) convertView.getTag();		  
		}
		holder.numberText.setText((String) items.get(position).get("routeNumber"));
		holder.titleText.setText((String) items.get(position).get("title"));
		// The tag must be set before setChecked: setChecked fires the listener, which would
		// otherwise copy this item's state onto the item the row showed before.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked((Boolean) items.get(position).get("checked"));

		return convertView;
	}

}
