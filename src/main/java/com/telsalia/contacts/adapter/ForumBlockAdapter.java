/*
 * Lists the boards of one forum category as rows, each showing a board name, a description and,
 * for category positions 0 and 1, a fixed icon picked by row index. The ListView pulls rows
 * through getCount and getView, and getView reuses inflated rows through a ViewHolder kept in the
 * view's tag. Tapping a row starts ForumDisplayActivity with that board's name and fid. The list
 * passed to the constructor is kept by reference, not copied.
 */
package com.telsalia.contacts.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsalia.contacts.R;
import com.telsalia.contacts.activity.ForumDisplayActivity;
import com.telsalia.contacts.data.ForumIndexData;

import java.util.ArrayList;
import java.util.List;

public class ForumBlockAdapter extends BaseAdapter {

    /**
     * Starts empty so that getCount returns 0 instead of failing when the constructor receives a
     * null list.
     */
    private List<ForumIndexData.VariablesBean.CatlistBean.ForumlistBean> blockListData = new ArrayList<>();
    private Context mContext;
    /**
     * Category index given by the caller; it only decides which icon set getView applies.
     */
    private int clockPosition;

    public ForumBlockAdapter(Context context, List<ForumIndexData.VariablesBean.CatlistBean.ForumlistBean> blockListData, int clockPosition){
        this.mContext=context;
        this.clockPosition=clockPosition;
        if(blockListData!=null){
            this.blockListData=blockListData;
        }
    }

    /**
     * Holds the child views of one inflated row so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        private RelativeLayout blockBox;
        private ImageView icon;
        private TextView name;
        private TextView description;
    }

    @Override
    public int getCount() {
        return blockListData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so a new one is inflated and its
        // views are cached in the tag.
        if (convertView==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_forum_block, null);
            viewHolder.blockBox=(RelativeLayout)convertView.findViewById(R.id.blockBox);
            viewHolder.icon=(ImageView) convertView.findViewById(R.id.icon);
            viewHolder.name=(TextView) convertView.findViewById(R.id.name);
            viewHolder.description=(TextView) convertView.findViewById(R.id.description);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }

        // Icons are set only for category 0 at rows 0 to 3 and for category 1 at rows 0 and 1; any
        // other case keeps whatever icon the layout or a previously bound recycled row left.
        if(clockPosition==0){
            switch (position){
                case 0: viewHolder.icon.setImageResource(R.drawable.bbs_block_reward); break;
                case 1: viewHolder.icon.setImageResource(R.drawable.bbs_block_task); break;
                case 2: viewHolder.icon.setImageResource(R.drawable.bbs_block_block); break;
                case 3: viewHolder.icon.setImageResource(R.drawable.bbs_block_report); break;
            }
        } else if(clockPosition==1){
            switch (position){
                case 0: viewHolder.icon.setImageResource(R.drawable.bbs_block_help); break;
                case 1: viewHolder.icon.setImageResource(R.drawable.bbs_block_advise); break;
            }
        }
        viewHolder.name.setText(blockListData.get(position).getName());
        viewHolder.description.setText(blockListData.get(position).getDescription());
        // The listener is replaced on every bind, so a recycled row opens the board at its current
        // position; a row reused for position 5 sends position 5's name and fid.
        viewHolder.blockBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ForumDisplayActivity.class);
                intent.putExtra("blockName", blockListData.get(position).getName());
                intent.putExtra("fid", blockListData.get(position).getFid());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }
}
