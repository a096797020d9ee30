/*
 * Shows the stored notifications in a RecyclerView and keeps it current by polling, every 500 ms
 * on the thread that created the view, the "db_updated" integer in the "db_update" preferences: 1
 * reloads all records from DatabaseClass into a new NotiAdapter and resets the flag to 0, while 2
 * only redraws the current adapter. onCreateView writes 1 before the first poll so the list loads
 * at once, and onDestroyView stops the loop. The fragment also registers with the hosting
 * Viewpager activity as a data-update listener from attach to destroy, though both of its
 * callbacks are empty.
 */
package galsalio.com.zerofall;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RecentNotifications extends Fragment implements Viewpager.DataUpdateListener {

    ArrayList<HashMap<String, String>> notifications_list;
    NotiAdapter adapter;
    DatabaseClass database;
    SharedPreferences sh_Pref;
    Handler m_Handler;
    Runnable mRunnable;



    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.recent_notifs, container, false);
        database = new DatabaseClass(getActivity());
        final ImageView bg = root.findViewById(R.id.bg_image);
        final TextView bgtext = root.findViewById(R.id.bg_text);

        // Setting the flag to 1 makes the first poll pass below load the list immediately.
        sh_Pref = getActivity().getSharedPreferences("db_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor toEdit = sh_Pref.edit();
        toEdit.putInt("db_updated", 1);
        toEdit.commit();

        m_Handler = new Handler();

            // polls the "db_updated" flag every 500 ms and reloads the list when it is set
            mRunnable = new Runnable()
            {
                public void run()
                {

                    try
                    {
                        int any_update = sh_Pref.getInt("db_updated", 0);
                        if(any_update==1 )
                        {
                            // Each reload builds a fresh adapter and layout manager and attaches
                            // them, instead of updating the previous adapter.
                            notifications_list = database.getAll_notifications();
                            adapter = new NotiAdapter(getActivity(), notifications_list, database);
                            RecyclerView list_of_notifs = root.findViewById(R.id.list_notifs);
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                            // use a linear layout manager
                            list_of_notifs.setLayoutManager(mLayoutManager);
                            list_of_notifs.setItemAnimator(new DefaultItemAnimator());
                            // specify an adapter
                            list_of_notifs.setAdapter(adapter);

                            // Read again after the adapter is attached; the schedule pass below
                            // works on the list assigned here.
                            notifications_list = database.getAll_notifications();

                            for(int i=0; i<notifications_list.size(); i++)
                            {
                                //getting schedule time
                                String time = notifications_list.get(i).get("schedule");
                                // Here schedule is parsed as epoch milliseconds; a value that does
                                // not parse throws, the catch skips the rest of this pass and the
                                // flag stays 1, so the next pass reloads again.
                                if(!time.equals("0")) {

                                    // Get Current Time
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTimeInMillis(Long.valueOf(time));
                                    Calendar curr_cal = Calendar.getInstance();
                                    if(cal.getTimeInMillis() < curr_cal.getTimeInMillis()){
                                        // Past times are set to "0" only in the map held in
                                        // memory; nothing is written back to the database.
                                        notifications_list.get(i).put("schedule","0");
                                    }
                                }
                            }
                            // An empty result shows the background image and text in place of the
                            // list.
                            if(notifications_list.size()>0) {
                                bg.setVisibility( View.INVISIBLE );
                                bgtext.setVisibility( View.INVISIBLE );
                            }
                            else {
                                bg.setVisibility( View.VISIBLE );
                                bgtext.setVisibility( View.VISIBLE );
                            }
                            adapter.notifyDataSetChanged();
                            SharedPreferences.Editor toEdit = sh_Pref.edit();
                            toEdit.putInt("db_updated", 0);
                            toEdit.commit();
                        }else if(any_update==2)
                        {
                            // The flag is not cleared in this case, so the adapter is redrawn on
                            // every pass until the flag changes.
                            adapter.notifyDataSetChanged();
                        }

                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Rescheduled outside the try, so polling continues after an exception.
                    m_Handler.postDelayed(mRunnable, 500);
                }
            };

        // The first pass runs synchronously inside onCreateView, before the view is returned.
        mRunnable.run();

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the next onCreateView starts polling again
        m_Handler.removeCallbacks(mRunnable);
    }

    @Override
    public void updateUi() {

    }


    @Override
    public void onAttach(Activity activity) {
        // The hosting activity must be a Viewpager or the cast throws ClassCastException.
        super.onAttach(activity);
        ( (Viewpager) activity).registerDataUpdateListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ( (Viewpager) getActivity()).unregisterDataUpdateListener(this);
    }

    @Override
    public void editnotification(int pos) {

    }

}
