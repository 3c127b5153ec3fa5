package eu.syrario.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.syrario.android.R;
import eu.syrario.android.ui.activities.MainMapActivity;

/**
 * Pages through the units and the zones; Save writes the zone notifications for them on the
 * server, as the settings' Save does.
 */
public class CreateNotificationDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_create_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The pages are nested fragments, so they live in the child fragment manager.
        ((ViewPager) view.findViewById(R.id.create_notification_pager)).setAdapter(
                new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public int getCount() {
                        return 2;
                    }

                    @Override
                    public Fragment getItem(int position) {
                        return position == 0 ? PagerObjectFragment.newInstance() : PagerGeozonesFragment.newInstance();
                    }
                });
        view.findViewById(R.id.save_notification_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading the zones ends in MapFragment.setNotification for the units and zones.
                ((MainMapActivity) getActivity()).mMapFragment.getGeoZones();
                dismiss();
            }
        });
    }
}
