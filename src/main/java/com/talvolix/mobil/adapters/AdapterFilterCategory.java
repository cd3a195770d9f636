/*
 * Shows filter categories as single-line text rows and hands the SubMenuItem list it reads labels
 * from to the ArrayAdapter superclass. Rows are inflated once, cached with a ViewHolder tag, and
 * relabelled with the item's name each time they are reused.
 */
package com.talvolix.mobil.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talvolix.mobil.R;
import com.talvolix.mobil.items.SubMenuItem;

import java.util.List;

public class AdapterFilterCategory extends ArrayAdapter<SubMenuItem> {
    private Context mContext;
    private List<SubMenuItem> menuItems;



    public AdapterFilterCategory(Context context,List<SubMenuItem> objects) {
    	// The layout passed to super is the same one getView inflates, and the overridden getView
    	// does all the binding.
    	super(context,R.layout.item_of_filterlist_menu,objects);
    	this.mContext=context;
        this.menuItems=objects;

    }


    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
         View view;
        // A recycled row already carries its ViewHolder, so only a new row inflates the layout and
        // looks up the text view.
        if (convertView==null) {
            holder = new ViewHolder();
            LayoutInflater inflater= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_of_filterlist_menu, parent, false);
            holder.menuText = (TextView) view.findViewById(R.id.txtListItemName);
            view.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        // The label is read from menuItems, the same list object given to the superclass, rather
        // than through getItem.
        holder.menuText.setText( menuItems.get(position).getItemName());

        return view;
        
    }

    
    
    class ViewHolder
    {
    	TextView menuText;
    }
}
