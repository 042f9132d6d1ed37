package com.sf.monarch.java.a.Sendwyre.P6.Kyc;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The five pages of the KYC pager, in order: contact (P1), address (P2), birth date and SSN (P3),
 * identity photos (P4) and bank link (P5). MonarchPayKycPagerActivity keeps all five alive
 * (offscreen limit 5), so each page is made once and its static fields stay filled.
 */
public class MonarchPayKycViewPagerAdapter extends FragmentPagerAdapter {

    public MonarchPayKycViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: return new MonarchPayKycP1Fragment();
            case 1: return new MonarchPayKycP2Fragment();
            case 2: return new MonarchPayKycP3Fragment();
            case 3: return new MonarchPayKycP4Fragment();
            default: return new MonarchPayKycP5Fragment();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
