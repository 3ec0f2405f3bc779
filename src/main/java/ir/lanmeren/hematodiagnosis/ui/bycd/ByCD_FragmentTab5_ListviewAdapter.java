/*
 * Binds a list of DDx models to table-like rows, one row per model in list order. getView reuses a
 * recycled row together with its ViewHolder when one is offered; otherwise it inflates
 * bycd_fragmenttab5_listviewrow and caches its six text views in a new holder. It then fills every
 * cell with the model's strings and a single background color chosen by the parity of the ID. The
 * adapter holds the caller's list by reference, so a later clear and refill of that list shows
 * through it.
 */
package ir.lanmeren.hematodiagnosis.ui.bycd;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.lanmeren.hematodiagnosis.R;

import java.util.ArrayList;

public class ByCD_FragmentTab5_ListviewAdapter extends BaseAdapter {

    public ArrayList<ByCD_FragmentTab5_DDxModel> DDxList;
    LayoutInflater inflater;

    public ByCD_FragmentTab5_ListviewAdapter(LayoutInflater inflater, ArrayList<ByCD_FragmentTab5_DDxModel> ar){
        this.inflater = inflater;
        this.DDxList =ar;
    }

    @Override
    public int getCount() {
        return DDxList.size();
    }

    @Override
    public Object getItem(int position) {
        return DDxList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot in the list, not a particular DDx
        // entry.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        final ViewHolder holder;
        // Without a recycled view, the row is inflated with no parent and its cells are looked up
        // once. A recycled view already carries its holder in its tag from an earlier call, which
        // saves findViewById while scrolling.
        if((convertView==null)){
            rowView = inflater.inflate(R.layout.bycd_fragmenttab5_listviewrow, null);
            holder= new ViewHolder();
            holder.ddxID = rowView.findViewById(R.id.ddxID);
            holder.ddxDisease = rowView.findViewById(R.id.ddxDisease);
            holder.ddxPercent = rowView.findViewById(R.id.ddxPercent);
            holder.ddxTotal = rowView.findViewById(R.id.ddxTotal);
            holder.ddxMatch = rowView.findViewById(R.id.ddxMatch);
            holder.ddxMissmatch = rowView.findViewById(R.id.ddxMissmatch);
            rowView.setTag(holder);
        }else{
            rowView = convertView;
            holder=(ViewHolder) convertView.getTag();
        }

        final ByCD_FragmentTab5_DDxModel item = DDxList.get(position);

        // alternate row background by odd/even ID
        int rcolor;
        // ID 3 gives 3 % 2 == 1 and a white row, while ID 4 gives 0 and the other color. The ID
        // must parse as an int, and a negative odd ID gives -1, so it also takes the second color.
        if (Integer.parseInt(item.getID()) % 2 == 1)
            rcolor= Color.parseColor("#FFFFFF");
        else
            rcolor= Color.parseColor("#E1E1FF");

        // Text and background are set on all six cells every time, because a recycled row still
        // shows the previous item's values.
        holder.ddxID.setText(item.getID().toString());
        holder.ddxID.setBackgroundColor(rcolor);
        holder.ddxDisease.setText(item.getDisease().toString());
        holder.ddxDisease.setBackgroundColor(rcolor);
        holder.ddxPercent.setText(item.getPercent().toString());
        holder.ddxPercent.setBackgroundColor(rcolor);
        holder.ddxTotal.setText(item.getTotal().toString());
        holder.ddxTotal.setBackgroundColor(rcolor);
        holder.ddxMatch.setText(item.getMatch().toString());
        holder.ddxMatch.setBackgroundColor(rcolor);
        holder.ddxMissmatch.setText(item.getMissmatch().toString());
        holder.ddxMissmatch.setBackgroundColor(rcolor);

        return rowView;
    }

    /**
     * Caches a row's six cells and is stored as that row view's tag.
     */
    private class ViewHolder {
        TextView ddxID;
        TextView ddxDisease;
        TextView ddxPercent;
        TextView ddxTotal;
        TextView ddxMatch;
        TextView ddxMissmatch;
    }
}
