/*
 * Hosts a tabbed pager with two settings pages, SettingsFragment first and SettingsFragment2
 * second, both with empty tab titles. onCreateView stores the pager and the tab bar in fields.
 * onActivityCreated, which runs after it, builds the adapter and links the tabs to the pager, so
 * the fields are set before use.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ui.adapter.TabPagerAdapter;

import ru.gardaro.flamelauncher.R;

public class SettingsTabsFragment extends Fragment {

    public ViewPager viewPager;
    public TabLayout tabLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter uses the child fragment manager, so the pages belong to this fragment rather
        // than to the activity.
        setupPages(viewPager);

        tabLayout.setupWithViewPager(viewPager);
        // All three callbacks are empty, so selecting a tab only does what setupWithViewPager
        // wires in.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {}
            @Override public void onTabUnselected(TabLayout.Tab tab) {}
            @Override public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Get views based on fragment_settings.xml layout
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);

        return view;
    }

    public final void setupPages(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        // Page order follows the order of the addFragment calls.
        adapter.addFragment(new SettingsFragment(), "");
        adapter.addFragment(new SettingsFragment2(), "");
        viewPager.setAdapter(adapter);
    }
}
