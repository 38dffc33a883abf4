/*
 * Shows the forum comments for one item as a list inside a fragment, and offers a button that
 * opens the Forum activity to write a new comment. onCreateView inflates the layout and wires the
 * button. It then requests forum.php with the "mid" argument. When the reply arrives, the "ls"
 * array is copied into a list and handed to ForumAdapter, whose getView fills one comment row per
 * entry. The new adapter is stored in the adapter field, and getView reads its rows back through
 * that field rather than through its own list.
 */
package com.norrorex.mkk.detail;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumTable extends Fragment {
    public Detail parent;
    /**
     * Null until a forum reply has been parsed. Each reply assigns a new adapter here, and
     * ForumAdapter.getView reads row data through this field.
     */
    ForumAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            // Nothing to show without a container
            return null;
        }

        // Only the comment button uses this font here; the adapter loads its own copies.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");

        System.out.println("mid: "+ getArguments().getString("mid"));

        final View rootView = inflater.inflate(R.layout.detail_forum_table, container, false);

        Button btnYorumYaz = (Button)rootView.findViewById(R.id.btnYorumYaz);
        btnYorumYaz.setTypeface(tf);
        btnYorumYaz.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // Any language code other than "TR" gets the English label.
        String text = MkkSystem.lng.equals("TR") ? "Yorum Yaz" : "Add Comment";

        btnYorumYaz.setText(text);

        btnYorumYaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forum receives the current item's "details" object as a JSON string in the "mac"
                // extra. If reading it throws, the error is printed and the activity still starts,
                // without that extra.
                Intent myIntent = new Intent(getActivity().getBaseContext(), Forum.class);
                try {
                    myIntent.putExtra("mac", Detail.detdata.getJSONObject("details").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(myIntent);
            }
        });

        // The request is asynchronous, so rootView is returned at once with an empty list and is
        // filled when onSuccess runs. For example, a "mid" of 42 requests "forum.php?id=42".
        Utility.GetDataFromServer(getActivity(), "forum.php?id=" + getArguments().getString("mid"),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        // A fragment that has left its activity (the screen was closed or
                        // rotated) has nothing to fill.
                        if (getActivity() == null)
                            return;
                        // The loading indicator is hidden before parsing, so it also goes away
                        // when the reply is not valid JSON.
                        Utility.HideLoading(getActivity());
                        try {
                            JSONObject json = new JSONObject(response);
                            // A reply without an "ls" array throws here, and the list stays empty.
                            JSONArray t = json.getJSONArray("ls");

                            ArrayList<JSONObject> tlist = new ArrayList<JSONObject>();
                            // Each element is copied on its own. An element that is not an object
                            // is printed and skipped, so the list can be shorter than the array.
                            for(int i = 0; i < t.length(); i++){
                                try {
                                    tlist.add(t.getJSONObject(i));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The adapter is built only after the activity check above. Its field
                            // initializers call getActivity() to load fonts, so it cannot be
                            // constructed while the fragment is detached.
                            adapter = new ForumAdapter(tlist, inflater);
                            ListView list = (ListView)rootView.findViewById(R.id.tbForum);
                            list.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        return rootView;
    }

    static class ViewHolder{
        TextView txUsername;
        ImageView imgAvatar;
        TextView txDate;

        TextView txPost;

        TextView txKulAdi2;
        ImageView imgAvatar2;
        TextView txTarih;
        TextView txMesaj2;
        TextView txKulAdi1;
        TextView txMesaj1;
        ImageView imgAvatar1;
    }

    public class ForumAdapter extends ArrayAdapter<JSONObject>{

        Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");

        ArrayList<JSONObject> arrList;
        LayoutInflater inflater;

        /**
         * The same list goes to ArrayAdapter, which takes its row count from it, and is also kept
         * in arrList for getView.
         */
        public ForumAdapter(ArrayList<JSONObject> arr, LayoutInflater inflater) {
            super(getActivity(), R.layout.line_forum_row, arr);
            arrList = arr;
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // New rows are inflated from R.layout.comment and their views are cached in a
            // ViewHolder tag. Recycled rows reuse that holder, so fonts and sizes are set once per
            // row view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.comment, null);
                vh = new ViewHolder();
                vh.txUsername = (TextView) convertView.findViewById(R.id.txUsername);
                vh.txUsername.setTypeface(tfb);
                vh.txUsername.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                vh.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvatar);

                vh.txDate = (TextView) convertView.findViewById(R.id.txDate);
                vh.txDate.setTypeface(tfb);
                vh.txDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

                vh.txPost = (TextView) convertView.findViewById(R.id.txPost);
                vh.txPost.setTypeface(tfb);
                vh.txPost.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                convertView.setTag(vh);
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            // Padding is set on both branches because a recycled view may earlier have been the
            // first row. Only position 0 gets the 4 dp top gap.
            if(position == 0) {
                convertView.setPadding(0, Utility.getDPMetric(getContext(), 4), 0, 0);
            }else{
                convertView.setPadding(0, 0, 0, 0);
            }

            try {
                // This goes through the outer adapter field, which holds this same adapter once
                // onSuccess has assigned it.
                JSONObject mesaj = adapter.arrList.get(position);
                // "tr" is parsed with MkkSystem.dateFormatter and reshown as, for example, "05 Mar
                // 2014 18:30"; if parsing fails it is shown as it came, and the row's name and
                // message are set all the same.
                String tarih = mesaj.getString("tr");
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
                try {
                    tarih = sdf.format(MkkSystem.dateFormatter.parse(tarih));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If "kk" or "yr" is missing, the read throws, the error is printed, and the row
                // keeps the texts its recycled view already had.
                String kk = mesaj.getString("kk");
                String yr = mesaj.getString("yr");

                vh.txUsername.setText(kk);

                vh.txPost.setText(yr);

                vh.txDate.setText(tarih);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
