/*
 * Shows one list row per prayer with its time, an alarm on/off icon and, on the row marked next, a
 * blinking countdown to that prayer. Each row keeps its alarm state as "1" or "0" in a text view.
 * Binding sets that text from the Session flag "prayer"+id, and the icon click listener flips the
 * text, the flag and the alarm together through SampleAlarmReceiver.setAlarm. Binding also cancels
 * the row's old countdown before showTimeToNextPrayer starts a new one in the holder's timer
 * field.
 */
package com.altazo.reader.prayers;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.altazo.reader.R;
import com.altazo.reader.classes.Session;
import com.altazo.reader.prayers.alarm.SampleAlarmReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PrayerAdapter extends RecyclerView.Adapter<PrayerAdapter.MyViewHolder> {

    /**
     * Held as passed in; getItemCount and the wrap-around lookup in onBindViewHolder read it
     * directly.
     */
    private List<Prayer> prayerList;
    /**
     * One receiver instance serves the toggles of every row; it is only used to call setAlarm, not
     * registered here.
     */
    private SampleAlarmReceiver alarm = new SampleAlarmReceiver();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * alarmStatus holds "1" or "0" and is the row's alarm state that the click and touch
         * listeners read.
         */
        public TextView title, time, note, id, alarmStatus, nextTime;
        public ImageView imgAlarm;
        public Context context;
        public RelativeLayout prayerPanel;
        // The countdown this row runs, cancelled when the row is bound again.
        public CountDownTimer timer;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txtPrayerName);
            time = view.findViewById(R.id.txtPrayerTime);
            note = view.findViewById(R.id.txtPrayerNote);
            id = view.findViewById(R.id.txtID);
            imgAlarm = view.findViewById(R.id.imgAlarmOnOff);
            alarmStatus = view.findViewById(R.id.txtAlarmStatus);
            nextTime = view.findViewById(R.id.txtNextPrayerTime);
            prayerPanel = view.findViewById(R.id.prayer_info_panel);

            context = view.getContext();

        }
    }


    public PrayerAdapter(List<Prayer> prayerList) {
        this.prayerList = prayerList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for its layout params but not attached, as RecyclerView
        // attaches the row itself.
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.prayer_list_row, parent, false);

        final ImageView img = itemView.findViewById(R.id.imgAlarmOnOff);

        // Set once per created view, so it reads id, title, notes and status from the row's views
        // at click time and keeps working after the row is bound to another prayer.
        img.setOnClickListener(view -> {
            TextView txtID = itemView.findViewById(R.id.txtID);
            TextView txtTitle = itemView.findViewById(R.id.txtPrayerName);
            TextView txtNote = itemView.findViewById(R.id.txtPrayerNote);
            TextView txtAlarmStatus = itemView.findViewById(R.id.txtAlarmStatus);

            Context context = itemView.getContext();
            // The same key is read in onBindViewHolder and by both receivers' setAlarm, so a
            // toggle here decides whether later refreshes and reboots set or cancel this prayer.
            String prayerKey = "prayer" + txtID.getText().toString();

            if(txtAlarmStatus.getText().toString().equals("1")) {
                img.setImageResource(R.drawable.alarm_off);
                txtAlarmStatus.setText("0");
                Session.WriteBoolean(context, prayerKey, false);
                // The last argument true cancels; notes is passed as the alarm time, which
                // setAlarm parses as HH:mm.
                alarm.setAlarm(context,txtNote.getText().toString(), txtTitle.getText().toString(), Integer.parseInt(txtID.getText().toString()), true);
            }else {
                img.setImageResource(R.drawable.alarm_yellow_on);
                txtAlarmStatus.setText("1");
                Session.WriteBoolean(context, prayerKey, true);
                alarm.setAlarm(context,txtNote.getText().toString(), txtTitle.getText().toString(), Integer.parseInt(txtID.getText().toString()), false);
            }
        });


        // Only while the alarm is on, the icon turns white on press and back to yellow on release.
        // Returning false leaves the event unconsumed so other handling still runs.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView txtAlarmStatus = itemView.findViewById(R.id.txtAlarmStatus);
                if(txtAlarmStatus.getText().toString().equals("1")) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        img.setImageResource(R.drawable.alarm_white_on);
                    }else if (event.getAction() == MotionEvent.ACTION_UP) {
                        img.setImageResource(R.drawable.alarm_yellow_on);
                    }
                }
                return false;
            }
        });

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Prayer prayer = prayerList.get(position);
        // Holders are recycled, so without this an old countdown would keep writing into the
        // reused row's nextTime.
        if (holder.timer != null)
            holder.timer.cancel();

        holder.title.setText(prayer.getTitle());
        holder.time.setText(prayer.getTime());
        holder.note.setText(prayer.getNotes());
        holder.id.setText(String.valueOf(prayer.getID()));

        // With no saved flag, sunrise and midnight default to off and every other prayer to on,
        // matching both receivers.
        boolean defaultOn = (!(prayer.getTitle().equals(holder.context.getString(R.string.sunrise))) && !(prayer.getTitle().equals(holder.context.getString(R.string.midnight))));
        boolean isOn = Session.ReadBoolean(holder.context, "prayer" + prayer.getID(), defaultOn);
        if (isOn) {
            // The next prayer's row gets the white icon because its background is the highlighted
            // drawable.
            if (prayer.getIsNext()) {
                holder.imgAlarm.setImageResource(R.drawable.alarm_white_on);
            }else{
                holder.imgAlarm.setImageResource(R.drawable.alarm_yellow_on);
            }
                holder.alarmStatus.setText("1");
        } else {
            holder.imgAlarm.setImageResource(R.drawable.alarm_off);
            holder.alarmStatus.setText("0");
        }

        int bgDrawable = R.drawable.list_row_selector;
        if (prayer.getIsNext()) {
            bgDrawable =  R.drawable.prayer_name_selected;
        }
        
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            holder.prayerPanel.setBackgroundDrawable(ContextCompat.getDrawable(holder.context, bgDrawable));
        } else {
            holder.prayerPanel.setBackground(ContextCompat.getDrawable(holder.context, bgDrawable));
        }


        if (prayer.getIsNext()) {
            String prevPrayerTime;
            // Row 0 takes its previous prayer from index 6, which is the last row when the list
            // holds seven prayers.
            if (position == 0) {
                prevPrayerTime = prayerList.get(6).getNotes();
            } else {
                prevPrayerTime = prayerList.get(position - 1).getNotes();
            }

            String curPrayerTime = prayer.getNotes();
            String curPrayerTitle = prayer.getTitle();

            Log.d("prevPrayerTime", prevPrayerTime);
            Animation animation = new AlphaAnimation(0.0f, 1.0f); //fade from invisible to visible
            animation.setDuration(2000); //2 second duration for each animation cycle
            animation.setStartOffset(50);
            animation.setRepeatMode(Animation.REVERSE); //reverse direction on each repeat
            animation.setRepeatCount(Animation.INFINITE); //repeating indefinitely


            holder.nextTime.setVisibility(View.VISIBLE);
            holder.nextTime.startAnimation(animation);
            
            // Notes are passed as times here, and the countdown runs toward the current row's
            // notes value.
            showTimeToNextPrayer(curPrayerTime, curPrayerTitle,prevPrayerTime, holder);
        }else{
            holder.nextTime.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return prayerList.size();
    }



    private void showTimeToNextPrayer(String curPrayerTime, String curPrayerTitle, String prevPrayerTime, final MyViewHolder holder){
        Date curPrayerNotes; //TO: curPrayerTime
        Date prevPrayerNotes; //FROM: prevPrayerTime
        Date curTime;
        SimpleDateFormat simpleDateFormat;

        try {
            // A HH:mm pattern parses each time onto the same epoch day, so differences below
            // measure time of day only.
            simpleDateFormat = new SimpleDateFormat("HH:mm");
            // Formatting now and parsing it again drops the date and seconds, putting now on that
            // same day as the prayer times.
            String curDate = simpleDateFormat.format(Calendar.getInstance().getTime());
            curTime = simpleDateFormat.parse(curDate.toUpperCase());

            prevPrayerNotes = simpleDateFormat.parse(prevPrayerTime.toUpperCase());
            curPrayerNotes = simpleDateFormat.parse(curPrayerTime.toUpperCase());

            Log.d("times", curDate + ", " + prevPrayerTime + ", " + curPrayerTime);


            // Previous 12:00 and current 15:30 give 3.5 h; previous 22:00 and current 05:00 give a
            // negative value, which the next branch handles.
            long difference = curPrayerNotes.getTime() - prevPrayerNotes.getTime();

            Log.d("main difference", difference + "");

            boolean nextDayPrayer = false;
            if(difference < 0){
                nextDayPrayer = true;
            }

            Log.d("IsNextDay", nextDayPrayer + "");

            if(nextDayPrayer){
                //IF NEXT PRAYER TIME IS AFTER MIDNIGHT THEN DIFFERENCE IS NEGATIVE BUT ITS NOT.
                //SO WE CALCULATE THIS NEXT DAY DIFFERENCE.
                prevPrayerNotes = simpleDateFormat.parse(prevPrayerTime.toUpperCase());
                // For 22:00 to 05:00 the parts are 23:59 minus 22:00, 1 h 59 min, plus 05:00 minus
                // 00:00, 5 h, so 6 h 59 min.
                Date endOfDay = simpleDateFormat.parse("23:59");
                long tempDiff1 = endOfDay.getTime() - prevPrayerNotes.getTime();
                //One minutes is missing because 23:59 could not be reached if the minute changed already
                Log.d("first difference", tempDiff1 + "");
                Date startOfDay = simpleDateFormat.parse("00:00");
                long tempDiff2 = simpleDateFormat.parse(curPrayerTime.toUpperCase()).getTime() - startOfDay.getTime();
                Log.d("second difference", tempDiff2 + "");

                difference = tempDiff1 + tempDiff2;
                Log.d("new difference", difference + "");
            }


            // This is the time left until the current prayer: current 15:00 and now 12:30 give
            // 2.5 h. A current prayer earlier in the day than now falls after midnight.
            long leftTime = curPrayerNotes.getTime() - curTime.getTime();
            // Current 05:00 with now 23:00 gives minus 18 h, and adding 24 h yields 6 h.
            if (leftTime < 0)
                leftTime += 24 * 60 * 60 * 1000;

            Log.d("leftTime", leftTime + ", " + curTime.getTime() + ", " + prevPrayerNotes.getTime() + ", " + curPrayerNotes.getTime());

            int progressInterval =   100 / ((int)difference / 1000);

            Log.d("final difference", difference + "");
            if (difference < 0)
                difference = difference * -1;


            // The timer runs for the time left, so it ends at the current prayer. Example: 2.5 h
            // left first shows 02:30:00.
            holder.timer = new CountDownTimer(leftTime, 1000) {
                @Override
                public void onTick(long l) {
                    // Each part is taken from the remaining milliseconds: 3,725,000 ms gives 1 h,
                    // 2 min and 5 s, shown as 01:02:05.
                    int second = (int) (l / (1000)) % 60;
                    int minute = (int) ((l / (1000 * 60)) % 60);
                    int hour = (int) ((l / (1000 * 60 * 60)) % 24);

                    holder.nextTime.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                }

                @Override
                public void onFinish() {
                    // When the countdown reaches the prayer, the row hides the countdown and shows
                    // the plain time.
                    holder.nextTime.setVisibility(View.GONE);
                    holder.time.setVisibility(View.VISIBLE);
                }
            }.start();
        } catch (ParseException e) {
            // On a time that does not parse, the error is printed and no countdown is started for
            // this bind.
            e.printStackTrace();
        }
    }


}
