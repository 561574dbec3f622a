/*
 * Hosts the main browse screen by placing a MainBrowseFragment into the main_browse_fragment
 * container of the activity_main layout.
 */
package com.example.tvapp;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.home.MainBrowseFragment;

/**
 * TV 메인 액티비티
 *
 * 메인 브라우즈 프래그먼트를 표시합니다.
 */
public final class MainActivity extends FragmentActivity {
    public MainActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the fragment already in the container, so
        // adding it only on a fresh start avoids stacking a second copy; commitNow applies the
        // replace before onCreate returns.
        if(savedInstanceState == null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_browse_fragment, new MainBrowseFragment(), null);
            transaction.commitNow();
        }
    }
}
