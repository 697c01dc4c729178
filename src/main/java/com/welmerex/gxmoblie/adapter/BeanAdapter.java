/*
 * Base for list adapters that use a single layout. It keeps the list and the layout id, and
 * inflates a row only when no recycled view is offered. Each row is then handed to the subclass's
 * bind together with its item.
 */
package com.welmerex.gxmoblie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 一行一个对象的列表：每行用同一个布局，由子类把对象填进行里
 */
public abstract class BeanAdapter<T> extends BaseAdapter {
	protected Context context;
	/**
	 * Held by reference, not copied; getCount reads its size on each call.
	 */
	private ArrayList<T> beans;
	private int layout;

	public BeanAdapter(Context context, ArrayList<T> beans, int layout) {
		this.context = context;
		this.beans = beans;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	/**
	 * The position doubles as the id, so an item's id shifts when earlier items are inserted or
	 * removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		bind(convertView, beans.get(position));
		return convertView;
	}

	/**
	 * 把一个对象显示到它的行里
	 */
	protected abstract void bind(View view, T bean);
}
