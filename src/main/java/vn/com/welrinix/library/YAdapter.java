/*
 * Binds a list of EntityInfo items to a ListView, attaching itself to the list as soon as it is
 * constructed. Each row is inflated from one layout resource. For every key of the row's item that
 * names an id in that layout and belongs to a TextView, the view gets the item's string for that
 * key. setData replaces the list and addItems appends to it, and both refresh the list.
 */
package vn.com.welrinix.library;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

import vn.com.welrinix.library.entities.EntityInfo;

public class YAdapter<T extends EntityInfo> extends BaseAdapter {

	private ArrayList<T> data;
	private final Context context;
	private final Resources resources;
	private final ListView lv;
	private final int idItemView;
	
	public YAdapter(Context c, ListView lv,int idItemView){
		this.context = c;
		this.lv = lv;
		if(this.lv != null){
			this.lv.setAdapter(this);
		}
		this.resources = c.getResources();
		this.idItemView = idItemView;
	}
	
	public void setData(ArrayList<T> d){
		this.data = d;
		Log.i("COUNT",""+getCount());
		this.notifyDataSetChanged();
	}
	
	public void addItems(Collection<T> items){
		if(items != null){
			// Appending before any setData starts a new list instead of failing on null.
			if(data == null){
				data = new ArrayList<T>();
			}
			data.addAll(items);
		}
		Log.i("COUNT",""+getCount());
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T e = (T) getItem(position);
		View v = convertView;
		if(v == null){
			LayoutInflater mInflater = LayoutInflater.from(context);
			v = mInflater.inflate(idItemView, parent, false);
		}
		
		for(String name : e.keys()){
			// The key is resolved as an id resource name at run time, and getIdentifier gives 0
			// for unknown names, so those keys are skipped; e.g. a key "title" fills the view with
			// id title.
			int id = resources.getIdentifier(name, "id", context.getPackageName());
			if(id > 0){
				View t = v.findViewById(id);
				if (t != null){
					if(t instanceof TextView){
						((TextView)t).setText(e.getString(name));
					}
				}
			}
		}
		// The bound item is kept as the row's tag, so code holding the row view can read the item
		// back.
		v.setTag(e);
		return v;
	}

}
