/*
 * Binds statistics items to rows in a RecyclerView, one TextView per row showing the market and
 * its profit rate. Each row's click is forwarded to a single listener set by the owner, which
 * finds the row's position itself. The adapter keeps the list reference it was given, so changes
 * to that list appear after notifyDataSetChanged.
 */
package welrorex.pharos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

class StatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * Must be set through setClickListener before any row is tapped, because the row handler calls
     * it without a null check.
     */
    View.OnClickListener mClickListener = null;

    public StatisticsAdapter(ArrayList<SignalsCharts.StatisticsItem> items, Context context) {

        this.items = items;
        ctx = context;
    }

    private ArrayList<SignalsCharts.StatisticsItem> items;
    private Context ctx;

    public void setClickListener(View.OnClickListener clickListener){
        mClickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.statistics_item, parent, false);
        // One forwarding handler is attached per created view. Recycled views keep it, so a
        // listener swapped later is still reached.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickListener.onClick(view);
            }
        });
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        SignalsCharts.StatisticsItem item = items.get(i);
        Holder myViewHolder = (Holder)viewHolder;

        // For a Market of "ETH" and a Rate of 12.5, the row reads "ETH, профит 12.5%".
        myViewHolder.StatisticsTextView.setText(item.Market + ", профит " + String.valueOf(item.Rate) + "%");
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list's current size, so it must match what was last
        // announced to the RecyclerView.
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder{

        TextView StatisticsTextView;
        public Holder(@NonNull View itemView) {
            super(itemView);
            StatisticsTextView = itemView.findViewById(R.id.StatisticsTextView);
        }
    }

    public SignalsCharts.StatisticsItem getItem(int pos){
        // Out-of-range positions throw IndexOutOfBoundsException from ArrayList.
        return items.get(pos);
    }
}
