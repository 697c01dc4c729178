/*
 * Shows forum replies as an expandable list: each reply is a group row with its floor number,
 * author, time and text, and the messages attached to that reply are its child rows. Child counts
 * and lookups allow for a reply whose message list is null.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welmerex.gxmoblie.R;
import com.welmerex.gxmoblie.bean.ReplyBean;
import com.welmerex.gxmoblie.bean.ReplyMessage;
import com.welmerex.gxmoblie.utils.ViewHolder;

import java.util.ArrayList;

public class BbsDetailAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<ReplyBean> rbs;

	public BbsDetailAdapter(Context context, ArrayList<ReplyBean> rbs) {
		super();
		this.context = context;
		this.rbs = rbs;
	}

	@Override
	public int getGroupCount() {
		return rbs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ReplyBean reply = rbs.get(groupPosition);
		ArrayList<ReplyMessage> replyMessages = reply
				.getPostReplyMessageInfos();
		// A null message list counts as no children, so the group expands into nothing.
		return replyMessages == null ? 0 : replyMessages.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return rbs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ReplyBean reply = rbs.get(groupPosition);
		ReplyMessage replyMessage = null;
		// Returns null when the reply is null or its list is null or empty; getChildView checks
		// for this.
		if (reply != null && reply.getPostReplyMessageInfos() != null
				&& reply.getPostReplyMessageInfos().size() > 0) {
			replyMessage = reply.getPostReplyMessageInfos().get(childPosition);
		}
		return replyMessage;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so these ids do not follow an
		// item when the data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbs_detail_adapter_item, null);
		}
		TextView mreply = ViewHolder.get(convertView, R.id.replay);
		TextView mTime = ViewHolder.get(convertView, R.id.time);
		TextView mcontent = ViewHolder.get(convertView, R.id.content);
		final ReplyBean rb = rbs.get(groupPosition);
		// Floor numbers are one-based: the first reply, group 0, is shown as floor 1.
		mreply.setText(String.format(context.getString(R.string.ji_lou),
				groupPosition + 1, rb.getCreatorName()));
		mTime.setText(String.format(context.getString(R.string.lou_time),
				rb.getCreateTimeString()));
		mcontent.setText(rb.getReplyText());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bbs_reply_detail_adapter_item, null);
		}
		TextView mreply = ViewHolder.get(convertView, R.id.replay);
		TextView mcontent = ViewHolder.get(convertView, R.id.content);
		ReplyMessage replyMessage = ((ReplyMessage) getChild(groupPosition,
				childPosition));
		// With no message, the recycled row keeps whatever text it showed before.
		if (replyMessage != null) {
			mreply.setText(String.format(
					context.getString(R.string.reply_message),
					replyMessage.getCreateTimeString(),
					replyMessage.getCreatorName(),
					replyMessage.getMessageCreatorName()));
			mcontent.setText(replyMessage.getMessageText());
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
