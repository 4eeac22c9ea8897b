/*
 * Pager adapter over a list of fragments kept in the order they were added; position i shows the
 * i-th fragment, and only the current page is resumed.
 */
package app.garden2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends androidx.fragment.app.FragmentPagerAdapter {
  private final List<Fragment> fragments = new ArrayList<>();

  public FragmentListAdapter(FragmentManager fm) {
    super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
  }

  @Override
  public Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  public void addFragment(Fragment fragment) {
    // Does not call notifyDataSetChanged, so a pager already using this adapter is not told the
    // count changed.
    fragments.add(fragment);
  }
}
