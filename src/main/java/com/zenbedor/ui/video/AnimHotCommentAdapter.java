/*
 * RecyclerView adapter for hot comments that puts each new comment at the top, so the newest shows
 * first. It builds its own ImageWorker. The comments sit in a Vector that addItem, update and
 * clearall change, each followed by the matching RecyclerView notification.
 */
package com.zenbedor.ui.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.folkking.R;
import com.zenbedor.ui.waterfall.ImageWorker;

import java.util.List;
import java.util.Vector;

public class AnimHotCommentAdapter extends RecyclerView.Adapter<AnimHotCommentAdapter.ViewHolder>
{

    public class ViewHolder extends RecyclerView.ViewHolder
    {

        View rootview;

        ImageView  userpic;

        TextView contentview;

        public ViewHolder(View rootview)
        {

            super(rootview);
            this.rootview=rootview;
            userpic = (ImageView) rootview.findViewById(R.id.userpic);
            contentview=(TextView)rootview.findViewById(R.id.contentview);
        }
       
    }
    Vector<CommentInfo> vecComment=new Vector<CommentInfo>();
    ImageWorker m_imgWorker;
    public AnimHotCommentAdapter(Context context)
    {
        // Created with 0 by 0 as the size arguments, unlike the 100 by 100 worker used by the
        // comment list.
        m_imgWorker=new ImageWorker(context,0,0);
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.animhotcomment_item, parent, false);
        return new ViewHolder(view);
    }
    
    public void addItem(CommentInfo info)
    {
        // Inserting at index 0 shifts every existing row down by one, and notifyItemInserted(0)
        // tells the view exactly that.
        vecComment.add(0,info);
        notifyItemInserted(0);
        
    }
    
    public void update()
    {
        // Adds a sample comment numbered by count; with 3 items it reads "4" and appears above
        // "3".
        CommentInfo info=new CommentInfo();
        info.userface="http://thirdqq.qlogo.cn/qqapp/APP_ID/OPEN_ID/100";
        info.content ="" +(vecComment.size()+1);
        addItem(info);
        
        
    }
    
    public void clearall()
    {
        vecComment.clear();
        // Clearing everything needs a full data-set notification.
        this.notifyDataSetChanged();
    }
    
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // Returns without binding when the position is beyond the list.
        if (position>= vecComment.size())
            return;
        CommentInfo info = vecComment.get(position);
        m_imgWorker.loadImage("", info.userface, holder.userpic);
        holder.contentview.setText(info.content);
        
      
    }
    
    public void addItemLast(List<CommentInfo> datas)
    {

    }
    
    void renderItem(final VideoItem animinfo, final ViewHolder holder, int position)
    {
        
    }

    @Override
    public int getItemCount()
    {

        return vecComment.size();
    }
}
