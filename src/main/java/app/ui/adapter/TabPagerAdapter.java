package app.ui.adapter;

import androidx.fragment.app.Fragment;

import c.l.a.h_2;
import c.l.a.l_2;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends l_2 {

    public List<Fragment> fragments = new ArrayList<>();
    public List<String> titles = new ArrayList<>();

    public TabPagerAdapter(h_2 fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int c() {
        return fragments.size();
    }

    @Override
    public CharSequence e(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment p(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}
