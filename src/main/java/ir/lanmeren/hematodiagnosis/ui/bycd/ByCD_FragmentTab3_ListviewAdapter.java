/*
 * Feeds the Tab3 list view from a list of DDx models, one row per model. Each row is inflated from
 * bycd_fragmenttab3_listviewrow. Its six text views are cached in a ViewHolder stored as the row's
 * tag and reused when the list view recycles the row. Every row gets one background color, chosen
 * by whether its ID is odd or even.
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

public class ByCD_FragmentTab3_ListviewAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * The same list object the fragment refills, so the row count follows its current size.
     */
    public ArrayList<ByCD_FragmentTab3_DDxModel> DDxList;


    public ByCD_FragmentTab3_ListviewAdapter(LayoutInflater inflater, ArrayList<ByCD_FragmentTab3_DDxModel> DDxList) {
        this.inflater = inflater;
        this.DDxList = DDxList;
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
        // The position itself serves as the id; the model's ID string is not used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so the lookups run only once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bycd_fragmenttab3_listviewrow, null);
            holder = new ViewHolder();

            holder.ddxID = convertView.findViewById(R.id.ddxID);
            holder.ddxDisease = convertView.findViewById(R.id.ddxDisease);
            holder.ddxPercent = convertView.findViewById(R.id.ddxPercent);
            holder.ddxTotal = convertView.findViewById(R.id.ddxTotal);
            holder.ddxMatch = convertView.findViewById(R.id.ddxMatch);
            holder.ddxTruematch = convertView.findViewById(R.id.ddxTruematch);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        int rcolor;

        ByCD_FragmentTab3_DDxModel item = DDxList.get(position);

        // Parity comes from the ID value, not the row position. ID "3" gives 3 % 2 == 1 and a
        // white row, and ID "4" gives #E1E1FF. Runs of odd or even IDs therefore show the same
        // color.
        if (Integer.parseInt( item.getID()) %2 == 1)
            rcolor = Color.parseColor("#FFFFFF");
        else
            rcolor = Color.parseColor("#E1E1FF");

        holder.ddxID.setText( item.getID().toString() );
        // Colors are set on each cell view rather than on the row, so every column shows the band.
        holder.ddxID.setBackgroundColor(rcolor);
        holder.ddxDisease.setText( item.getDisease().toString() );
        holder.ddxDisease.setBackgroundColor(rcolor);
        holder.ddxPercent.setText( item.getPercent().toString() );
        holder.ddxPercent.setBackgroundColor(rcolor);
        holder.ddxTotal.setText( item.getTotal().toString() );
        holder.ddxTotal.setBackgroundColor(rcolor);
        holder.ddxMatch.setText( item.getMatch().toString() );
        holder.ddxMatch.setBackgroundColor(rcolor);
        holder.ddxTruematch.setText( item.getTruematch().toString() );
        holder.ddxTruematch.setBackgroundColor(rcolor);

        return convertView;
    }


    private class ViewHolder {
        TextView ddxID;
        TextView ddxDisease;
        TextView ddxPercent;
        TextView ddxTotal;
        TextView ddxMatch;
        TextView ddxTruematch;
    }

}
