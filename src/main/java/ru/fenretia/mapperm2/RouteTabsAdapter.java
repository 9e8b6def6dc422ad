/*
 * Pager adapter holding tab fragments and their titles, returned by position. addFragment appends
 * to both lists together, which keeps them index-aligned.
 */
package ru.fenretia.mapperm2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class RouteTabsAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments = new ArrayList<>();
	private final List<String> titles = new ArrayList<>();

	public RouteTabsAdapter(final FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return titles.get(position);
	}


	public void addFragment(final Fragment fragment, final String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	public List<Fragment> getFragments() {
		// Returns the live list, not a copy.
		return fragments;
	}
	
	@Override
	public Fragment getItem(final int position) {
		// The pager calls this only when its fragment manager holds no fragment for the position;
		// otherwise it reuses the fragment it already has.
		return fragments.get(position);
	}

}
