/*
 * Pager adapter that serves pages from a caller-supplied list of fragments: page n is the list's
 * nth fragment, and the page count is the list's size.
 */
package com.lanlevio.superbackup.appbackup;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;
	
	public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Pages are not copied, so later changes to the list are seen by the adapter.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
