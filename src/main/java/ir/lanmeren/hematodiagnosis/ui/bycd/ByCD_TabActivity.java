package ir.lanmeren.hematodiagnosis.ui.bycd;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ir.lanmeren.hematodiagnosis.R;

/**
 * Pager holding tabs 2 to 5 of the by-CD flow. The adapter keeps the old behaviour of calling
 * setUserVisibleHint, which the tabs use to load their data.
 */
public class ByCD_TabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bycd_tabactivity);

        final String[] titles = getResources().getStringArray(R.array.bycd_tabs);
        ViewPager viewPager = findViewById(R.id.bycd_pager);
        // All four pages stay alive, so tabs 3 and 4 keep their rows when the user comes back
        // from tab 5.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0: return ByCD_FragmentTab2.newInstance();
                    case 1: return ByCD_FragmentTab3.newInstance();
                    case 2: return ByCD_FragmentTab4.newInstance();
                    default: return ByCD_FragmentTab5.newInstance();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
