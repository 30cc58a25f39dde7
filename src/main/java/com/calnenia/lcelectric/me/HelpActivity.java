package com.calnenia.lcelectric.me;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.calnenia.lcelectric.AllApi;
import com.calnenia.lcelectric.NavigationActivity;
import com.calnenia.lcelectric.R;
import com.calnenia.lcelectric.model.ResponseHelp;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The help text from the server.
 */
public class HelpActivity extends NavigationActivity {

    private TextView title, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("帮助");
        setContentView(R.layout.activity_help);
        title = (TextView) findViewById(R.id.textview_help_title);
        content = (TextView) findViewById(R.id.textview_help_content);
        Retrofit retrofit = new Retrofit.Builder().baseUrl(getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create()).build();
        retrofit.create(AllApi.HelpApi.class).getCell("1").enqueue(new Callback<ResponseHelp>() {
            @Override
            public void onResponse(Call<ResponseHelp> call, Response<ResponseHelp> response) {
                ResponseHelp help = response.body();
                if (help != null && help.getStatus() == 1) {
                    title.setText(help.getData().getTitle());
                    content.setText(help.getData().getContent());
                } else {
                    Toast.makeText(getApplicationContext(), help == null ? response.message() : help.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseHelp> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
