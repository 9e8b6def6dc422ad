/*
 * Lets the user pick routes across tabs of route groups and returns the picked IDs to the caller.
 * onCreate reads the incoming "routeList", sets up the toolbar, tabs and pager, and starts
 * FetchRouteTypesTask. When the result arrives on the main thread, each JSON group becomes a
 * RouteListFragment tab that uses selectedRoutes for its initial checks. The select button
 * rebuilds that list from every tab's checked IDs in order and finishes with RESULT_OK; the
 * toolbar's back arrow finishes with no result.
 */
package ru.fenretia.mapperm2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectRouteActivity extends AppCompatActivity {

	protected Toolbar toolbar;
	protected ViewPager viewPager;
	protected RouteTabsAdapter pagerAdapter;
	RelativeLayout loadingPanel;
    /**
     * Shared by reference with every RouteListFragment through setSelectedIds; stays empty when
     * the caller passed no list.
     */
    protected ArrayList<String> selectedRoutes = new ArrayList<String>();
	protected TabLayout tabLayout;
	
	private class FetchRouteTypesTask extends NetworkTask {

		@Override
		protected String doInBackground(String... arg0) {

			try {
				Calendar c = Calendar.getInstance(); 

				// The current date, formatted as day, month and four-digit year separated by dots,
				// becomes part of the request path.
				String formattedDate = new SimpleDateFormat("dd.MM.yyyy")
						.format(c.getTime());
				
				OkHttpClient client = new OkHttpClient();
				 
				Request.Builder requestBuilder = new Request.Builder();
				requestBuilder.url(
						"http://map.gptperm.ru/json/route-types-tree/"+formattedDate+
						"/");
				
				// Any failure, including a missing body, is logged and becomes a null result.
				String txtResponse = client.newCall(requestBuilder.build()).execute().body().string();
				return txtResponse;
			} catch (Exception e) {
				Log.v("mapperm", "network error", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			loadingPanel.setVisibility(View.GONE);

			handleResponse(SelectRouteActivity.this, result);
			
			try {
				
				// Expects a top-level array of groups, each with a title and a children array; a
				// null result throws here and ends in the toast.
				JSONArray items = new JSONArray(result);

				for (int i = 0; i < items.length(); i++) {
					
					JSONObject item = items.getJSONObject(i);

					// Built before it has a view, so loadRoutes fills its list now and
					// onCreateView wraps that list later.
					RouteListFragment fragment = new RouteListFragment();
					fragment.setSelectedIds(selectedRoutes);
					fragment.loadRoutes(item.getJSONArray("children"));
					
					pagerAdapter.addFragment(fragment, item.getString("title"));
					// Tells the pager, and through setupWithViewPager the tabs, to pick up the new
					// page.
					pagerAdapter.notifyDataSetChanged();
				}
				
			} catch (Exception e) {
				Log.v("mapperm", "json error", e);
				Toast t = Toast.makeText(SelectRouteActivity.this, "Не удалось" +
						" установить соединение", Toast.LENGTH_LONG);
				t.show();
			}


		}

		@Override
		protected void onPreExecute() {
			loadingPanel.setVisibility(View.VISIBLE);
		}
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Route fragments are not restored: the tabs are fetched again below, and the pager would
		// reuse restored fragments in place of the new ones, which then never get views.
		super.onCreate(null);
        setContentView(R.layout.activity_selectroute);

        Intent intent = getIntent();
        if (intent.getStringArrayListExtra("routeList") != null) {
	        selectedRoutes = intent.getStringArrayListExtra("routeList");
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        
        loadingPanel = findViewById(R.id.loadingPanel);
        
        final TextView progressBarDescr = findViewById(R.id.progressBarDescr);
        // Hidden here and shown by onPreExecute, which runs inside execute on this thread, so
        // loadingPanel must be found before the task starts.
        loadingPanel.setVisibility(View.GONE);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        
		FetchRouteTypesTask task = new FetchRouteTypesTask();
		// onPostExecute is posted to the main thread and runs only after onCreate returns, so
		// pagerAdapter, created below, is set by then.
		task.execute();

	    viewPager = findViewById(R.id.pager);
	    // Keeps up to ten pages on each side created, so those tabs hold views and adapters and
	    // can report their selections.
	    viewPager.setOffscreenPageLimit(10);
	    
	    pagerAdapter = new RouteTabsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // This listener and setupWithViewPager keep tab and page selection in step; onTabSelected
        // below also moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setupWithViewPager(viewPager);        
        
        pagerAdapter.notifyDataSetChanged();
        
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

          @Override
          public void onTabSelected(final TabLayout.Tab tab) {
              viewPager.setCurrentItem(tab.getPosition());	              
          }

          @Override
          public void onTabUnselected(final TabLayout.Tab tab) {
          }

          @Override
          public void onTabReselected(final TabLayout.Tab tab) {
        	  
          }
        });
        
        Button selectButton = findViewById(R.id.selectButton);
        selectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The list still holds the incoming selection, so it is emptied and rebuilt from
				// the fragments' own check state.
				selectedRoutes.clear();
				
				List<Fragment> fragments = pagerAdapter.getFragments();
				for (int i=0; i<fragments.size(); i++) {
					if (fragments.get(i) != null) {
						// Every fragment in the adapter is a RouteListFragment, since
						// onPostExecute is the only place that adds them.
						RouteListFragment routeListFragment = (RouteListFragment) fragments.get(i);
						if (routeListFragment != null) {
							ArrayList<String> routeListFragmentSelectedRouteIds = 
									routeListFragment.getSelectedRouteIds();

							// Null for a tab whose view was never created, which then adds
							// nothing. A route checked in two tabs is added twice.
							if (routeListFragmentSelectedRouteIds != null) {
								selectedRoutes.addAll(
										routeListFragmentSelectedRouteIds);
							}
						}
					}
				}

				Intent returnIntent = new Intent();
				returnIntent.putExtra("routeList", selectedRoutes);
				// RESULT_OK with "routeList" is what MapsActivity's onActivityResult acts on.
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
				
			}
		});

	}


}
