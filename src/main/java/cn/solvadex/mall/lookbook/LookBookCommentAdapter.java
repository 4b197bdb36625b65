/*
 * Shows comment rows from a caller-supplied list of LookBookCommentData in
 * activity_lookbook_comment_row, with the author id masked and a delete button on each row.
 * addItem, removeItem and setItems change the list, and getView reads it at each bind. All delete
 * buttons share one listener and carry their row position as an Integer tag. A button is made
 * visible when the logged-in user's stored id equals the comment's author id, and gone for other
 * authors.
 */
package cn.solvadex.mall.lookbook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.sharedPref.PrefManager;

import java.util.ArrayList;

public class LookBookCommentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, so the caller's list and this adapter see the same changes.
     */
    private ArrayList<LookBookCommentData> myItems;
    private View.OnClickListener deleteOnclickListener;

    public LookBookCommentAdapter(Context context, ArrayList<LookBookCommentData> items, View.OnClickListener deleteOnclickListener){

         this.mContext = context;
         this.myItems = items;
         this.deleteOnclickListener = deleteOnclickListener;
    }

    public void addItem(LookBookCommentData item)
    {
        // Appends to the shared list; the ListView shows the new row only after
        // notifyDataSetChanged.
        myItems.add(item);
    }

    // 리스트에서 해당 위치의 댓글 삭제.
    public void removeItem(int position)
    {
        // This calls the int overload of remove, so position must be between 0 and getCount() - 1,
        // or ArrayList throws.
        myItems.remove(position);
    }

    public void setItems(ArrayList<LookBookCommentData> items)
    {
        // The list currently held is emptied in place before a new one is used, so any other
        // holder of that list sees it empty; the same list given again is kept.
        if (myItems != items)
        {
            myItems.clear();
        }
        myItems = items;
    }

    @Override 
    public int getCount() {return myItems.size();} 

    @Override 
    public LookBookCommentData getItem(int position) {return myItems.get(position);} 

    @Override 
    public long getItemId(int position) {return position;}

    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {

    	ViewHolder viewHolder; 
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 

        //If our list View has't anything in it 
        if (convertView == null) { 
	            
	            convertView = inflater.inflate(R.layout.activity_lookbook_comment_row, null); 
	            viewHolder = createViewHolder(convertView); 
	            convertView.setTag(viewHolder);

        	} else { 

        		// A recycled view without a holder tag has its child views looked up again for
        		// this bind.
        		if (convertView.getTag() == null) 
        		{
        			viewHolder = createViewHolder(convertView); 
        		} 
        		else 
        		{ 
        			viewHolder = (ViewHolder) convertView.getTag(); 
        		} 
        	}
        	
        String userId = myItems.get(position).getInsId();
        String dateTime = myItems.get(position).getInsDt();
        String commText = myItems.get(position).getCommCont();

        // Only the masked form is displayed; the unmasked id is still read below for the ownership
        // check.
        userId = maskUserId(userId);

        viewHolder.userId.setText(userId);
        viewHolder.time.setText(dateTime);
        viewHolder.comment.setText(commText);

        viewHolder.delete.setOnClickListener(deleteOnclickListener);
        // The tag is an Integer, unlike the String tags in LookBookAdapter, so the delete listener
        // must read it as an Integer.
        viewHolder.delete.setTag(position);

        if(PrefManager.getInstance(mContext).getLoginCheck())
        {

        	// Plain string equality with the id stored in PrefManager; getInsId must be non-null
        	// here.
        	if(myItems.get(position).getInsId().equals(PrefManager.getInstance(mContext).getUSERID()))
        	{
        		viewHolder.delete.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		viewHolder.delete.setVisibility(View.GONE);
        	}
		}

        return convertView;
    }

    private ViewHolder createViewHolder(View convertView) { 

    	ViewHolder viewHolder = new ViewHolder(); 
    	viewHolder.userId = (TextView) convertView.findViewById(R.id.userid);
    	viewHolder.time = (TextView) convertView.findViewById(R.id.time);
    	viewHolder.comment = (TextView) convertView.findViewById(R.id.comment);
    	viewHolder.delete = (ImageButton) convertView.findViewById(R.id.delete_my_comment);

    	return viewHolder; 
    } 
    
    // Masks the last three characters of the user id
    private String maskUserId(String id)
	{
    	StringBuffer bf = new StringBuffer(id);
    	// For example, abcdef gives split 3 and becomes abc***. An id shorter than three
    	// characters gives a negative split, which StringBuffer.replace rejects with an exception.
    	int split = (id.length() - 3);
    	 			 
    	return bf.replace(split, id.length(),"***").toString();
	}

    /**
     * Holds the child views of one comment row, looked up by createViewHolder.
     */
    private static final class ViewHolder
    {
    	private TextView userId;
    	private TextView time;
    	private TextView comment;
    	private ImageButton delete;
    } 

}
