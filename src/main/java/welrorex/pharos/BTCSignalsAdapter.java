/*
 * Shows each BTC signal as one row of the btc_signal_item layout. It keeps the caller's list
 * without copying it, so the activity's in-place refills show after notifyDataSetChanged. The
 * volume text is green when Side is true and red otherwise.
 */
package welrorex.pharos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class BTCSignalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<SignalsCharts.BTCSignal> items;
    private Context ctx;

    public BTCSignalsAdapter(ArrayList<SignalsCharts.BTCSignal> items, Context context)
    {
        this.items = items;
        ctx = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.btc_signal_item, parent, false);

        return new Holder(view);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        final SignalsCharts.BTCSignal item = items.get(position);
        Holder holder = (Holder) viewHolder;

        // The (int) casts drop the fraction: a price of 43250.9 shows as "$43250".
        holder.PriceTextView.setText("$" + String.valueOf((int)item.Price));
        holder.VolTextView.setText(String.valueOf((int)item.Volume) + " / мин");
        holder.DateTextView.setText(item.DateTime);

        if(item.Side)
        {
            holder.VolTextView.setTextColor(ContextCompat.getColor(ctx, R.color.colorGreen));
        }
        else
        {
            holder.VolTextView.setTextColor(ContextCompat.getColor(ctx, R.color.colorRed));
        }
    }

    /**
     * Finds the three text views once per inflated row, so binding does not search for them again.
     */
    class Holder extends RecyclerView.ViewHolder
    {
        TextView VolTextView, PriceTextView, DateTextView;

        public Holder(View itemView)
        {
            super(itemView);

            VolTextView = itemView.findViewById(R.id.BTCAlertVolText);
            DateTextView = itemView.findViewById(R.id.BTCAlertDateText);
            PriceTextView = itemView.findViewById(R.id.BTCAlertPriceText);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Indexes straight into the list; a position out of range throws IndexOutOfBoundsException.
     */
    public SignalsCharts.BTCSignal getItem(int pos)
    {
        return items.get(pos);
    }
}
