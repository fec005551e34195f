/*
 * Runs a search screen that loads suggested keywords into a grid from the API and turns a tapped
 * keyword or typed text into a site-relative /mobile/... path, handed to CommonFirstActivity in
 * the "url" extra. onCreate wires the views and calls requestKeyword once. Only that request's
 * success callback installs the adapter and the item click listener, so the grid stays empty and
 * inert until a ret 0 reply arrives. search_type holds the path segment for typed searches and is
 * replaced whenever TypeDialog reports a choice.
 */
package com.elronor.baocms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.adapter.KeywordAdapter;
import com.elronor.baocms.dialog.TypeDialog;
import com.elronor.baocms.model.BaoRepo;
import com.elronor.baocms.model.MsgInfos;
import com.elronor.baocms.utils.ApiModule;
import com.elronor.baocms.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends Activity implements View.OnClickListener{
    GridView mKeywordGridView;
    EditText mSearchEt;
    TextView mSearchBtn;
    TextView mBusinessTv;
    KeywordAdapter keywordAdapter;
    /**
     * Replaced wholesale by the response list; the click handler reads this same field, so grid
     * positions match the adapter built from it.
     */
    private List<MsgInfos> msgInfos = new ArrayList<MsgInfos>();
    /**
     * Default prefix for typed searches, e.g. input "pizza" becomes
     * "/mobile/shop/index/keyword/pizza.html".
     */
    String search_type = "shop/index";
    private ImageView mBackIv;
	TextView mTitleTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search);
        mKeywordGridView=(GridView)findViewById(R.id.search_keyword);
        mSearchEt=(EditText)findViewById(R.id.search_search);
        mSearchBtn=(TextView)findViewById(R.id.search_searchbtn);
        mBusinessTv=(TextView)findViewById(R.id.search_business);
        mBackIv=(ImageView)findViewById(R.id.title_back);
        mTitleTv=(TextView)findViewById(R.id.title_name);
        mTitleTv.setText("搜索");
        mBackIv.setOnClickListener(this);
        mBusinessTv.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        // Called after the click listeners are set, so the title bar and search button work while
        // keywords are still loading.
        requestKeyword();
    }


    /**
     * Fetches the keyword list through the shared ApiModule service with the fixed arguments
     * "index", "keywords" and "appv2".
     */
    private void requestKeyword() {
        ApiModule.apiService().requestKeyword("index","keywords",
                "appv2",new Callback<BaoRepo>() {
                    @Override
                    public void success(BaoRepo jhRepo, Response response) {
                        // Stores the cookie string only when none is held application-wide yet, so
                        // later replies never overwrite an existing one.
                        if(BaoCMSApplication.cookieStore==null){
                            BaoCMSApplication.cookieStore=Utils.getCookieString(response);
                        }
                        // ret 0 counts as success; any other value leaves the grid without an
                        // adapter or click handling.
                        if(jhRepo.ret==0){
                            msgInfos=jhRepo.msg;
                            keywordAdapter = new KeywordAdapter(SearchActivity.this,msgInfos);
                            mKeywordGridView.setAdapter(keywordAdapter);
                            mKeywordGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                                    Intent i = new Intent();
                                    // Maps the keyword's type code to a module segment: "0" or "1"
                                    // gives shop, "2", "5" and "6" give tuan, "3" gives life, "4"
                                    // gives mall; any other code leaves type null.
                                    String type = null;
                                    if(msgInfos.get(position).type.equals("0")||msgInfos.get(position).type.equals("1")){
                                        type = "shop";
                                    }else if(msgInfos.get(position).type.equals("2")){
                                        type = "tuan";
                                    }else if(msgInfos.get(position).type.equals("3")){
                                        type = "life";
                                    }else if(msgInfos.get(position).type.equals("4")){
                                        type = "mall";
                                    }else if(msgInfos.get(position).type.equals("5")){
                                        type = "tuan";
                                    }else if(msgInfos.get(position).type.equals("6")){
                                        type = "tuan";
                                    }
                                    i.setClass(SearchActivity.this, CommonFirstActivity.class);
                                    Log.e("setClass", "onItemClick: /mobile/" + type + "/index/keyword/" + msgInfos.get(position).keyword + ".html");
                                    // For example type "2" with keyword "pizza" gives
                                    // "/mobile/tuan/index/keyword/pizza.html". This path puts
                                    // "/index/keyword/" after the module, while the typed search
                                    // puts search_type straight before "/keyword/".
                                    i.putExtra("url", "/mobile/" + type + "/index/keyword/" + msgInfos.get(position).keyword + ".html");
                                    startActivity(i);
                                }
                            });
                        }
                    }
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_business:
                // The dialog reports a display label and a path; the label replaces the button
                // text and the path becomes search_type for the next search press.
                TypeDialog typeDialog=new TypeDialog(this,R.style.DialogTheme,new TypeDialog.OnTypeDialogListener() {
                    @Override
                    public void Type(String type,String url) {
                        mBusinessTv.setText(type);
                        search_type=url;
                    }
                });
                typeDialog.show();
                break;
            case R.id.search_searchbtn:
                // The text is used as entered, so empty input still starts a search, e.g.
                // "/mobile/shop/index/keyword/.html" with the default type.
                String edit = mSearchEt.getText().toString();
                Intent i = new Intent();
                i.setClass(this, CommonFirstActivity.class);
                i.putExtra("url", "/mobile/" + search_type + "/keyword/" + edit + ".html");
                startActivity(i);
                break;
            default:
                break;
        }
    }
}
