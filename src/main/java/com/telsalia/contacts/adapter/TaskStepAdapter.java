/*
 * Shows a list of task steps, each a title with a remove icon; tapping the icon deletes that step
 * and redraws the list. The list is held by reference and returned by getMap, so the caller sees
 * every removal.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.data.TaskRewardData;

import java.util.List;

public class TaskStepAdapter extends BaseAdapter {

    private Context mContext;
    private List<TaskRewardData.StepBean> mapList;

    public TaskStepAdapter(Context mContext, List<TaskRewardData.StepBean> mapList) {
        this.mContext = mContext;
        this.mapList = mapList;
    }

    /**
     * A null list is ignored, keeping the current steps without a redraw.
     */
    public void updateAdapter(List<TaskRewardData.StepBean> mapList){
        if(mapList != null) {
            this.mapList = mapList;
            notifyDataSetChanged();
        }
    }

    public List<TaskRewardData.StepBean> getMap() {
        return mapList;
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_post_task_step, null);
            viewHolder.stepTitle = (TextView) view.findViewById(R.id.stepTitle);
            viewHolder.subStep = (ImageView) view.findViewById(R.id.subStep);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.stepTitle.setText(mapList.get(position).getStepName());
        // The position is captured at bind time. notifyDataSetChanged rebinds the rows, so later
        // taps use the shifted positions. For example, removing step 0 of three makes the old step
        // 1 row rebind as position 0.
        viewHolder.subStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapList.remove(position);
                TaskStepAdapter.this.notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Holds the title and remove-icon views of a recycled row.
     */
    private class ViewHolder {
        private TextView stepTitle;
        private ImageView subStep;
    }


}
