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
    public void W(Bundle savedInstanceState) {
        super.W(savedInstanceState);
        setupPages(viewPager);

        tabLayout.setupWithViewPager(viewPager);
        tabLayout.c(new TabLayout.d_2() {
            @Override public void a(TabLayout.g_2 tab) {}
            @Override public void b(TabLayout.g_2 tab) {}
            @Override public void c(TabLayout.g_2 tab) {}
        });
    }

    @Override
    public void c0(Bundle savedInstanceState) {
        super.c0(savedInstanceState);
    }

    @Override
    public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        // Get views based on fragment_settings.xml layout
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);

        return view;
    }

    public final void setupPages(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(o());
        adapter.addFragment(new SettingsFragment(), "");
        adapter.addFragment(new SettingsFragment2(), "");
        viewPager.setAdapter(adapter);
    }
}
