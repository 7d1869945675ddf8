package welrorex.pharos;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Help screen. The extra "Type" tells which screen opened it: 2 statistics, 3 BTC signals.
 */
public class DescriptionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Помощь");

        int Type = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) Type = extras.getInt("Type");

        String Text = "";
        switch (Type) {
            case 2:
                Text = "Статистика показывает, какой профит дала каждая монета после своего сигнала.";
                break;
            case 3:
                Text = "BTC уведомления показывают крупные сделки по BTC: цену, объем в минуту и время. "
                        + "Зеленые - покупки, красные - продажи. Список обновляется каждые 5 секунд.";
                break;
        }
        ((TextView) findViewById(R.id.DescriptionTextView)).setText(Text);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
