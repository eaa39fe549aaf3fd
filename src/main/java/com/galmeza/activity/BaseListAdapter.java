/*
 * Base for list adapters that split row building into createView and bindView. The constructor
 * stores the keyword and fetches the inflater, image loader and preference store that subclasses
 * read from the public fields. getView records the parent, lets the subclass create or reuse the
 * row, then binds it.
 */
package com.galmeza.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.galmeza.download.ImageLoader;
import com.galmeza.prefs.PrefsHelper;
import com.galmeza.util.AppUtils;

public abstract class BaseListAdapter extends ArrayAdapter {
	
	private Context context = null;
	private Tagged holderCache = null;
	public ImageLoader imageCache = null;
	public PrefsHelper prefStore = null;
	public String keyword = "";
	public LayoutInflater inflater = null;
	private ViewGroup currentParent = null;
	
	public BaseListAdapter(Context context, String keyword) {
		super(context, 0);		
		this.context = context;
		this.keyword = keyword;
		inflater = LayoutInflater.from(context);
		imageCache = ImageLoader.getInstance(context);
		prefStore = AppUtils.getAirpushStore(context);
	}
	
	public abstract View createView(int position, View convertView, ViewGroup parent);
	public abstract void bindView(int position, View view, ViewGroup parent);
	
	/**
	 * The view returned by createView, not the incoming convertView, is what bindView receives and
	 * what getView returns, so createView must hand back a usable row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentParent = parent;
		convertView = createView(position, convertView, parent);
		bindView(position, convertView, parent);
		return convertView;
	}
	
}
