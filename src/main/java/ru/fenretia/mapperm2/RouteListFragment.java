/*
 * Shows one tab's list of routes with checkboxes. loadRoutes fills routes from JSON, marking
 * entries whose ID is in selectedIds, and may run before onCreateView; onCreateView then wraps
 * that same list in a RouteListAdapter. Tapping anywhere on a row toggles its checkbox, and
 * getSelectedRouteIds reads the checked IDs back through the adapter.
 */
package ru.fenretia.mapperm2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteListFragment extends Fragment {

	protected ListView listView;
	protected RouteListAdapter adapter;
	/**
	 * Shared with the adapter by reference, so clearing or adding here changes what the list
	 * shows.
	 */
	protected ArrayList<Map<String, Object>> routes = new ArrayList<Map<String, Object>>();
	protected ArrayList<String> selectedIds = new ArrayList<String>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.tab_fragment, container, false);
		listView = view.findViewById(R.id.list_view);
		adapter = new RouteListAdapter(getActivity(), routes);
		
		listView.setAdapter(adapter);		
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox cBox = view.findViewById(R.id.checkBox);
				// Flipping the checkbox runs the adapter's listener, so a row tap and a checkbox
				// tap update the entry the same way.
				cBox.setChecked(!cBox.isChecked());
	        }
	    });
		return view;
	}

	public void setSelectedIds(ArrayList<String> selectedRoutes) {
		// Keeps the caller's list itself, not a copy; call this before loadRoutes, which reads it.
		selectedIds = selectedRoutes;
	}

	public void loadRoutes(JSONArray children) {
		routes.clear();
		
		try {
			for (int j=0; j < children.length(); j++) {
				JSONObject child = children.getJSONObject(j);

				Map<String, Object> m = new HashMap<String, Object>();
				m.put("routeNumber", child.getString("routeNumber"));

				// Strips the leading number and comma, e.g. number "12" with title "12, North
				// Station" gives "North Station"; the number is used as regex text.
				String title = child.getString("title");
				title = title.replaceAll(
					"^"+child.getString("routeNumber")+", ", ""
				);
				m.put("title", title);
				m.put("routeId", child.getString("routeId"));
				
				boolean isChecked = 
						selectedIds.contains(child.getString("routeId")) ?
								true : false;
				
				m.put("checked", isChecked);
				routes.add(m);
			}
		} catch (Exception e) {
			Log.v("mapperm", "json error", e);
		}
	}

	public ArrayList<String> getSelectedRouteIds() {		
		// Null means onCreateView has not run, so there is no adapter to ask.
		return adapter == null ? null : adapter.getCheckedRouteIds();
	}


}
