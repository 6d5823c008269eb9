/*
 * Shows the user's saved favourite radio stations in a one-column list and starts playback when
 * one is tapped. onCreate finds the views, sets up the toolbar and list, then loads favourites
 * from MyPreference into StationsListAdapter. A tap copies that station into Constant's static
 * fields, starts the notification and radio services, and opens PlayerActivity. A second path,
 * CallApi then Parse, downloads an XML station list, refills the same list_stations the adapter
 * and click handler read, and saves it with ListPreference. While the sleep counter is on, a local
 * broadcast receiver ends the process once SleepCounter reports the timer finished.
 */
package radio.chile.chilenas.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import radio.chile.chilenas.Constants.Constant;
import radio.chile.chilenas.Model.Model_Stations;
import radio.chile.chilenas.R;
import radio.chile.chilenas.Services.Notification_Service;
import radio.chile.chilenas.Services.RadiophonyService;
import radio.chile.chilenas.Utility.ListPreference;
import radio.chile.chilenas.Utility.MyPreference;
import radio.chile.chilenas.Utility.SleepCounter;

public class FavouriteActivity extends AppCompatActivity{
    public static String MESSAGE_TIMER = "home";

    RecyclerView recyclerView;
    StationsListAdapter adapter;
    /**
     * Rows are bound from the adapter's list but clicks index this field, so SetAdapter and Parse
     * both hand this same list to the adapter they create.
     */
    List<Model_Stations> list_stations;
    TextView tv_nofav;
    Toolbar toolbar;

    public static String RECIEVER_NOTI_PLAYPAUSE = "radio.chile.chilenas.playpause";


    public static String IMAGE_URL = "image_url";
    public static String POSITION = "position";

    public static String STREAM_URL = "stream_url";

    RadiophonyService service;

    /**
     * Recreated on each onResume, so it always refers to the receiver of the latest resume.
     */
    SleeperTimeBroadcast mSTimeBroadcast;
    // The player walks the favourites for "fav" and the saved home list otherwise.
    String from = "fav";







    /**
     * init must run first because the toolbar, list and message views it finds are used by the
     * later setup steps; the layout manager is set before SetAdapter attaches the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        
        init();
        LoadAd();
        SetService();
        RegisterReciever();
        SetupToolBar();
        SetupRecyclerView();
        SetAdapter();
        
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on every resume; the one of the last resume is unregistered
        // first, and onDestroy unregisters the last.
        if (mSTimeBroadcast != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
        mSTimeBroadcast = new SleeperTimeBroadcast();
        /** if sleep_counter is activated **/
        if(MyPreference.getInstance(FavouriteActivity.this).getCount() == 1){
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mSTimeBroadcast ,
                    new IntentFilter(HomeActivity.MESSAGE_TIMER));

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from the last onResume, whether or not the sleep counter had it
        // registered.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mSTimeBroadcast);
    }

    public void RegisterReciever(){

    }

    public void LoadAd(){
        // Initializes the Mobile Ads SDK with a string resource each time the activity is created.
        MobileAds.initialize(getApplicationContext(),getResources().getString(R.string.banner_ad_unit_id));

    }



    public void init(){
        toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        tv_nofav = findViewById(R.id.tv_nofav);
        list_stations = new ArrayList<>();

    }

    public void SetupRecyclerView(){
        // A span count of 1 with vertical orientation gives a single column of rows.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);


    }

    public void SetService(){
        service = RadiophonyService.getInstance();
    }



    public void SetupToolBar(){
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Favourites");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.back_nav);
        // The back arrow in the toolbar behaves the same as the system back action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onBackPressed();
            }
        });


    }


    /**
     * Inflates one recycler_list_row per station and keeps a reference to the list it is given
     * rather than a copy.
     */
    public class StationsListAdapter extends RecyclerView.Adapter<StationsListAdapter.StationViewHolder>{
        String[] colors = {"#74AFAD", "#D9853B", "#ECECEA", "#000000", "#E9E581", "#A2AB58", "#404040", "#F2AE72",
                "#8C4646", "#D96459", "#BFAF80", "#59323C", "#EEAA7B", "#E7DFDD", "#6D7993"};
        List<Model_Stations> list;
        StationsListAdapter(List<Model_Stations> list){
            this.list = list;
        }
        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_list_row, parent, false);

            return new StationViewHolder(view);
        }

        @Override
        public void onBindViewHolder( StationViewHolder holder, final int position) {

           // The name is set directly and Picasso loads the station image into the row
           // asynchronously.
           holder.tv_station_name.setText(list.get(position).getStation_name());

            Picasso.with(FavouriteActivity.this)
                    .load(list.get(position).getImage_url())
                    .into(holder.iv_station);

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        /**
         * Only the name, station image and play views are looked up; the others stay null.
         */
        public class StationViewHolder extends RecyclerView.ViewHolder{

            TextView tv_station_name, tv_genre_name;
            ImageView iv_station,iv_play,iv_fav;
            FrameLayout relative;
            CardView cardView;
            public StationViewHolder(View itemView) {
                super(itemView);
                tv_station_name = itemView.findViewById(R.id.tv_station_name);

                iv_station = itemView.findViewById(R.id.iv_station);
                iv_play = itemView.findViewById(R.id.iv_play);

               // The listener is attached once per holder and reads getAdapterPosition at click
               // time, so a recycled holder acts on the row it currently shows.
               itemView.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       final int position = getAdapterPosition();


                       // Constant's static fields are all filled in before any service or the
                       // player is started.
                       Constant.RADIO_STATION_NAME = list_stations.get(position).getStation_name();
                       Constant.STREAMING_URL = list_stations.get(position).getStreaming_url();
                       Constant.CURRENT_POSITION = position;

                       Constant.IMAGE_URL = list_stations.get(position).getImage_url();

                       Constant.IS_PLAYING = true;

                        // The notification service is started before the radio service, and
                        // RadiophonyService.initialize receives the tapped station directly.
                        FavouriteActivity.this.startService(new Intent(FavouriteActivity.this, Notification_Service.class));
                        

                        FavouriteActivity.this.startService(new Intent(FavouriteActivity.this, RadiophonyService.class));
                        RadiophonyService.initialize(FavouriteActivity.this,list_stations.get(position),1);


                       Intent intent = new Intent(FavouriteActivity.this, PlayerActivity.class);
                       // Passes from, which is always "fav" here, so the player knows which list
                       // to walk.
                       intent.putExtra("from",from);
                       FavouriteActivity.this.startActivity(intent);

                   }
               });

            }
        }
    }





    public void SetAdapter(){

           // Replaces the empty list made in init with the stored favourites, which may be null.
           list_stations = MyPreference.getInstance(FavouriteActivity.this).getFavorites(FavouriteActivity.this);

           // A null list and an empty list both show the no-favourites message; nothing here hides
           // it again, and no adapter is set in either case.
           if(list_stations == null){
               tv_nofav.setVisibility(View.VISIBLE);
           }
           else if(list_stations.isEmpty()){
               tv_nofav.setVisibility(View.VISIBLE);
           }
           else{
               adapter = new StationsListAdapter(list_stations);
               recyclerView.setAdapter(adapter);
               adapter.notifyDataSetChanged();
           }

    }

    public void CallApi(){
        AsyncHttpClient client = new AsyncHttpClient();
        // Fetches Constant.API_URL asynchronously; on failure only a log line is written, so the
        // list and the screen stay as they were.
        client.get(Constant.API_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d("response", responseBody.toString());
                // The whole response body is wrapped in a stream so Parse can read it as XML.
                InputStream inputStream = new ByteArrayInputStream(responseBody);
                Parse(inputStream);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.d("response","failure");
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
            }
        });

    }


    public void Parse(InputStream inputStream){
           // Cleared first so the result holds only stations from this response.
           list_stations.clear();
       XmlPullParserFactory xmlPullParserFactory;
        try {
            xmlPullParserFactory = XmlPullParserFactory.newInstance();
            xmlPullParserFactory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
            // A null encoding lets the parser work out the character encoding from the input.
            xmlPullParser.setInput(inputStream,null);
            int eventType = xmlPullParser.getEventType();
            String name = "";
            String image_url = "";
            String streaming_url = "";
            while (eventType != XmlPullParser.END_DOCUMENT){
                // getName is null for text and other non-tag events, but it is only used in the
                // two tag cases below.
                String tagName = xmlPullParser.getName();

                switch (eventType){
                    case XmlPullParser.START_TAG:
                        // The three attributes are read when a station opens; an absent attribute
                        // gives null, not the value from the previous station.
                        if(tagName.equalsIgnoreCase("station")){
                            name = xmlPullParser.getAttributeValue(null,"name");
                            image_url = xmlPullParser.getAttributeValue(null,"image");
                            streaming_url = xmlPullParser.getAttributeValue(null,"link");


                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The entry is built when the station closes. For example <station
                        // name="A" image="i" link="l"/> produces a START_TAG and then an END_TAG,
                        // so it yields one station named A.
                        if(tagName.equalsIgnoreCase("station")){
                            Model_Stations model_stations = new Model_Stations();
                            model_stations.setStation_name(name);
                            model_stations.setImage_url(image_url);
                            model_stations.setStreaming_url(streaming_url);
                            Log.d("url",image_url);



                            list_stations.add(model_stations);

                        }
                        break;


                }
                eventType = xmlPullParser.next();

            }


        }
        catch (XmlPullParserException e) {
            // A parse or read error ends the loop, but stations already added stay in the list and
            // are still shown below; after two good stations, for example, the list shows two.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

            // An empty result leaves the current adapter and the saved list untouched.
            if(!(list_stations == null)){
                if(!list_stations.isEmpty()){

                    adapter = new StationsListAdapter(list_stations);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    // Saved for the player and the notification, which walk this list.
                    ListPreference.getInstance(this).SaveList(this, list_stations);
                }
            }

        try {
            // The stream is closed after the try block, so it is closed whether or not parsing
            // succeeded.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }




    }

    /**
     * Only registered while the sleep counter is active, and recreated on each resume.
     */
    private class SleeperTimeBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(SleepCounter.timer_finished){

                // Kills this app's own process, then calls System.exit in case it is still
                // running.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

            }
            else {
                Log.d("finish!","finish!");
            }

        }
    }
}
