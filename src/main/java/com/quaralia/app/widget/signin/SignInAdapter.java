/*
 * Lists sign-in records in a RecyclerView, inflating one wpl_signin_adapter row per SignInBean.
 * The list is held by reference, so its owner changes it in place and then calls
 * notifyDataSetChanged. The first row is drawn in strong blue and every other row in light blue.
 */
package com.quaralia.app.widget.signin;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.workplatform.wssb.ykb.R;

import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter<SignInAdapter.SignInViewHolder> {
    private List<SignInBean> records;
    private Context context;

    public SignInAdapter(Context context, List<SignInBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public void onBindViewHolder(SignInViewHolder holder, int position) {
        SignInBean bean = records.get(position);
        String time = bean.attendtime;
        if (!TextUtils.isEmpty(time)) {
            // Show only hours and minutes of "date HH:mm:ss"
            if (time.contains(" ")) {
                // For a value like "<date> 08:30:15", splitting on the space gives "08:30:15", and
                // cutting at the last colon leaves "08:30". A value without a space is shown as it
                // is.
                time = time.split(" ")[1];
                if (time.contains(":")) {
                    time = time.substring(0, time.lastIndexOf(":"));
                }
            }
            holder.timeText.setText(time);
        }

        String location = bean.attendlocation;
        if (!TextUtils.isEmpty(location)) {
            // Drops everything from the last "(" on, so "Main St near (id)" becomes "Main St near
            // ". SignInRepositoryImpl.submitLocation appends the device id in such parentheses.
            if (location.contains("(")) {
                location = location.substring(0, location.lastIndexOf("("));
            }
            holder.locationText.setText(location);
        }

        // Only position 0 gets the blue point, triangle and background with white text; the other
        // rows get light-blue images and fixed hex text colours. Both branches set every property,
        // so a recycled row never keeps the other style.
        if (position == 0) {
            holder.pointIcon.setImageResource(R.drawable.wpl_point_blue);
            holder.triangleIcon.setImageResource(R.drawable.wpl_triangle_blue);
            holder.contentIcon.setImageResource(R.drawable.wpl_round_blue_bg);
            holder.locationText.setTextColor(Color.WHITE);
            holder.timeText.setTextColor(Color.WHITE);
        } else {
            holder.pointIcon.setImageResource(R.drawable.wpl_point_lightblue);
            holder.triangleIcon.setImageResource(R.drawable.wpl_triangle_lightblue);
            holder.contentIcon.setImageResource(R.drawable.wpl_round_lightblue_bg);
            holder.locationText.setTextColor(Color.parseColor("#7697c8"));
            holder.timeText.setTextColor(Color.parseColor("#5d78a2"));
        }
    }

    @Override
    public SignInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.wpl_signin_adapter, parent, false);
        SignInViewHolder holder = new SignInViewHolder(view);
        return holder;
    }

    @Override
    public int getItemCount() {
        // records must not be null.
        return records.size();
    }

    class SignInViewHolder extends RecyclerView.ViewHolder {
        ImageView pointIcon;
        ImageView contentIcon;
        ImageView triangleIcon;
        TextView locationText;
        TextView timeText;

        SignInViewHolder(View itemView) {
            super(itemView);
            pointIcon = (ImageView) itemView.findViewById(R.id.iv_point);
            contentIcon = (ImageView) itemView.findViewById(R.id.iv_content);
            triangleIcon = (ImageView) itemView.findViewById(R.id.iv_triangle);
            locationText = (TextView) itemView.findViewById(R.id.tv_location);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
