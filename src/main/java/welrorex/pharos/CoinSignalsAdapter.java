package welrorex.pharos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * SignalsActivity's rows: market / pair, volume, price with its change, and the time. The volume
 * is green for a buy and red for a sell.
 */
class CoinSignalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    View.OnClickListener mClickListener = null;

    private ArrayList<SignalsCharts.SignalDataItem> items;
    private Context ctx;
    DecimalFormat formatter;

    public CoinSignalsAdapter(ArrayList<SignalsCharts.SignalDataItem> items, Context context) {
        this.items = items;
        ctx = context;

        // The same number format as SignalsChartsAdapter: 12345.6 shows as "12 345.6".
        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
        formatSymbols.setDecimalSeparator('.');
        formatSymbols.setGroupingSeparator(' ');
        formatter = new DecimalFormat("#,###.##", formatSymbols);
    }

    public void setClickListener(View.OnClickListener clickListener){
        mClickListener = clickListener;
    }

    /**
     * Shows the newest list. The adapter keeps the reference, as on construction.
     */
    public void UpdateData(ArrayList<SignalsCharts.SignalDataItem> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coin_signal_item, parent, false);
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
        SignalsCharts.SignalDataItem item = items.get(i);
        Holder holder = (Holder)viewHolder;

        holder.MarketText.setText(item.Market + " / " + item.Pair);

        // BTC and ETH amounts as they are, other quotes in thousands with "k".
        if (item.Pair.equals("BTC") || item.Pair.equals("ETH")) {
            holder.VolText.setText(String.format("%.2f", item.Volume).replace(",", ".") + " " + item.Pair.toLowerCase());
        } else {
            holder.VolText.setText(formatter.format(item.Volume / 1000) + " k " + item.Pair.toLowerCase());
        }

        String sign = item.PriceChange > 0 ? "+" : "";
        holder.PriceText.setText(String.format("%.8f", item.Price).replace(",", ".") + " (" + sign + String.format("%.2f", item.PriceChange).replace(",", ".") + ")");
        holder.DateText.setText(item.DateTime);

        // Both branches set the colour, because recycled rows keep the previous one.
        if (item.Buy == 1) {
            holder.VolText.setTextColor(ContextCompat.getColor(ctx, R.color.colorGreen));
        } else {
            holder.VolText.setTextColor(ContextCompat.getColor(ctx, R.color.colorRed));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder{

        TextView MarketText, VolText, PriceText, DateText;

        public Holder(@NonNull View itemView) {
            super(itemView);
            MarketText = itemView.findViewById(R.id.CoinSignalMarketText);
            VolText = itemView.findViewById(R.id.CoinSignalVolText);
            PriceText = itemView.findViewById(R.id.CoinSignalPriceText);
            DateText = itemView.findViewById(R.id.CoinSignalDateText);
        }
    }
}
