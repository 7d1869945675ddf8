/*
 * Shows a list of SignalsCharts.SignalChart items as RecyclerView cards. The constructor stores
 * the list by reference, with the context and screen width, and builds one shared number
 * formatter. Row clicks go to mClickListener, and favorite-button clicks flip the icon and then go
 * to mFavClickListener. onBindViewHolder fills the texts, sizes the image from ScreenWidth and
 * loads it with Picasso. setClickListener and setFavClickListener must be called before a row or
 * button is clicked, because the handlers call those listeners directly.
 */
package welrorex.pharos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

class SignalsChartsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    int ScreenWidth = 0;
    private ArrayList<SignalsCharts.SignalChart> items;
    private Context ctx;
    View.OnClickListener mClickListener = null;
    View.OnClickListener mFavClickListener = null;
    /**
     * Starts from English symbols; the constructor then sets the separators explicitly.
     */
    DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols(Locale.ENGLISH);
    DecimalFormat formatter;


    public SignalsChartsAdapter(ArrayList<SignalsCharts.SignalChart> items, Context ctx, int ScreenWidth){
        this.items = items;
        this.ctx = ctx;
        this.ScreenWidth = ScreenWidth;
        formatSymbols.setDecimalSeparator('.');
        formatSymbols.setGroupingSeparator(' ');
        // Groups digits by three with a space and keeps up to two decimals, so 1234.567 is shown
        // as "1 234.57".
        formatter = new DecimalFormat("#,###.##", formatSymbols);
    }

    public void setClickListener(View.OnClickListener callback) {
        mClickListener = callback;
    }
    public void setFavClickListener(View.OnClickListener callback) {
        mFavClickListener = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.signal_chart_item, parent, false);
        // The listener receives the clicked row view, not its position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                mClickListener.onClick(view);
            }
        });
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SignalsCharts.SignalChart item = items.get(position);

        Holder Vh = (Holder) holder;
        Vh.MarketTextView.setText(item.Market);
        Vh.PairTextView.setText("/ " + item.Pair);
        // BTC and ETH volumes are shown in full units. String.format follows the default locale,
        // so a comma decimal separator is replaced with a dot; for example, 1.234 shown in BTC
        // becomes "1.23 btc".
        if(item.Pair.equals("BTC") || item.Pair.equals("ETH")) {
            Vh.TotalTextView.setText(String.format("%.2f", item.Volume).replace(",", ".") + " " + item.Pair.toLowerCase());
            Vh.Vol24TextView.setText(String.format("%.0f", item.Volume24).replace(",", ".") + " " + item.Pair.toLowerCase());
        }
        else
        {
            // Other pairs are shown in thousands. A Volume of 12345.6 becomes 12.3456 and then
            // "12.35 k". The 24h volume is cut to an int first, so 1234567 becomes 1234 and then
            // "1 234 k".
            Vh.TotalTextView.setText(formatter.format(item.Volume / 1000) + " k " + item.Pair.toLowerCase());
            Vh.Vol24TextView.setText(formatter.format((int)(item.Volume24 / 1000)) + " k " + item.Pair.toLowerCase());
        }

        // Eight decimals keep small prices readable, so 0.00001234 stays "0.00001234".
        Vh.AvgTextView.setText(String.format("%.8f", item.AvgPrice).replace(",", "."));
        Vh.PriceTextView.setText(String.format("%.8f", item.Price).replace(",", "."));
        // Shows walls over total count, for example "3 / 12".
        Vh.WallsTextView.setText(String.valueOf(item.WallsCount) + " / " + String.valueOf(item.Count));

        // The image is sized to a 1.6 ratio of the screen width minus 20 dp. For example, if 20 dp
        // is 60 px on a 1080 px screen, the width is 1020 and the height 637.
        int width = ScreenWidth - Framework.DpToPx(ctx, 20);
        Vh.Image.getLayoutParams().height = (int)(width / 1.6);

        try {
            Picasso.get().load(item.ImageUrl).into(Vh.Image);
        }
        catch (Exception ex){
            // ошибка загрузки изображения игнорируется
            // A null path cancels the recycled holder's earlier load and clears its image.
            Picasso.get().load((String) null).into(Vh.Image);
        }

        if (item.Favorite == 1) {
            Vh.FavoriteButton.setImageDrawable(ctx.getDrawable(R.drawable.ic_fav_act));
        } else {
            Vh.FavoriteButton.setImageDrawable(ctx.getDrawable(R.drawable.ic_fav));
        }
        // The bound position is stored as a tag so the click handler can find its item.
        Vh.FavoriteButton.setTag(position);
        Vh.FavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is flipped from the item's current Favorite value, but the adapter
                // never changes Favorite itself; the listener receives the button with its
                // position tag.
                int i = (int) v.getTag();
                if (items.get(i).Favorite == 1) {
                    ((ImageView)v).setImageDrawable(ctx.getDrawable(R.drawable.ic_fav));
                } else {
                    ((ImageView)v).setImageDrawable(ctx.getDrawable(R.drawable.ic_fav_act));
                }
                mFavClickListener.onClick(v);
            }
        });

        }

    @Override
    public int getItemCount() {
        return items.size();
    }
    /**
     * Reads straight from the shared list, so the position must be in range.
     */
    public SignalsCharts.SignalChart getItem(int position) {
        return items.get(position);
    }
    /**
     * Returns the first item whose Market matches, without comparing Pair, or null if none
     * matches.
     */
    public SignalsCharts.SignalChart getItemByMarket(String Market) {
        for(SignalsCharts.SignalChart sch : items){
            if (sch.Market.equals(Market))
            {
                return sch;
            }
        }
        return null;
    }


    /**
     * Caches the card's views once per inflated row so that binding does not look them up again.
     */
    class Holder  extends RecyclerView.ViewHolder{
        TextView MarketTextView;
        TextView PairTextView;
        TextView TotalTextView;
        TextView AvgTextView;
        TextView PriceTextView;
        ImageView Image;
        TextView Vol24TextView;
        ImageView FavoriteButton;
        TextView WallsTextView;

        public Holder(View itemView) {
            super(itemView);
            MarketTextView = itemView.findViewById(R.id.MarketTextView);
            PairTextView = itemView.findViewById(R.id.PairTextView);
            TotalTextView = itemView.findViewById(R.id.TotalTextView);
            AvgTextView = itemView.findViewById(R.id.AvgTextView);
            PriceTextView = itemView.findViewById(R.id.PriceTextView);
            Vol24TextView = itemView.findViewById(R.id.Vol24TextView);
            Image = itemView.findViewById(R.id.Image);

            FavoriteButton = itemView.findViewById(R.id.FavoriteButton);
            WallsTextView = itemView.findViewById(R.id.WallsTextView);
        }
    }
}
