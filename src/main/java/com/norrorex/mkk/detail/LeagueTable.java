/*
 * Shows a league standings table in a fragment: a fixed header above a list of team rows. The
 * owner must assign arrTeams before the view is created, because onCreateView sizes
 * PointTableAdapter from its length and getView reads each row's JSON object from it by position.
 * Both the header and the rows consult the static Detail.detdata "details" object and hide the D
 * column when its "tp" is "2". Entries whose "TR" team name is "arabaslik" are drawn as an extra
 * header row instead of a team.
 */
package com.norrorex.mkk.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MkkSystem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeagueTable extends Fragment {
    /**
     * Team entries in display order. For getView, each object needs "tm", "ps", "pl", "wn", "dr",
     * "lo", "av", "po" and "fl". This field must be non-null when onCreateView runs.
     */
    public JSONArray arrTeams;
    public Detail parent;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            // Nothing to show without a container
            return null;
        }

        System.out.println("mid: "+ getArguments().getString("mid"));

        final View rootView = inflater.inflate(R.layout.detail_league, container, false);

        // Initializing tables
        Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");

        final RelativeLayout lnHeader = (RelativeLayout)rootView.findViewById(R.id.lnHeader);
        // The header row is inflated from its own layout and added to lnHeader, not to the
        // ListView.
        RelativeLayout lytHeader = (RelativeLayout)inflater.inflate(R.layout.line_detail_league_header,
                container, false);
        final TextView lblP = (TextView)lytHeader.findViewById(R.id.lblP);
        TextView lblW = (TextView)lytHeader.findViewById(R.id.lblW);
        TextView lblD = (TextView)lytHeader.findViewById(R.id.lblD);
        TextView lblL = (TextView)lytHeader.findViewById(R.id.lblL);
        TextView lblAv = (TextView)lytHeader.findViewById(R.id.lblAv);
        TextView lblPnt = (TextView)lytHeader.findViewById(R.id.lblPnt);


        // Each label's layout text is replaced by MkkSystem.GetText's result for it, so the column
        // titles come from that lookup.
        lblP.setTypeface(tfb);lblP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblP.setText(MkkSystem.GetText(lblP.getText().toString()));
        lblW.setTypeface(tfb);lblW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblW.setText(MkkSystem.GetText(lblW.getText().toString()));
        lblD.setTypeface(tfb);lblD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblD.setText(MkkSystem.GetText(lblD.getText().toString()));
        lblL.setTypeface(tfb);lblL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblL.setText(MkkSystem.GetText(lblL.getText().toString()));
        lblAv.setTypeface(tfb);lblAv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblAv.setText(MkkSystem.GetText(lblAv.getText().toString()));
        lblPnt.setTypeface(tfb);lblPnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblPnt.setText(MkkSystem.GetText(lblPnt.getText().toString()));

        // If detdata lacks "details" or "tp", the error is printed and the D column stays visible.
        try {
            JSONObject details = Detail.detdata.getJSONObject("details");
            if(details.getString("tp").equals("2")){
                lblD.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        lnHeader.addView(lytHeader);

        // The String array only supplies the row count; its elements stay null and are never read.
        // For 18 teams, ArrayAdapter reports 18 rows and getView fetches arrTeams.getJSONObject(0)
        // through (17). The resource ids of 0 go unused because getView inflates its own layout.
        PointTableAdapter pt = new PointTableAdapter(getActivity(), 0,
                0, new String[arrTeams.length()], inflater);
        ListView list = (ListView)rootView.findViewById(R.id.tbTable);
        list.setAdapter(pt);
        pt.notifyDataSetChanged();

        return rootView;
    }

    /**
     * Caches the eight cell views of a team row, so recycled rows skip findViewById and restyling.
     */
    static class ViewHolder{
        TextView lblPnt;
        TextView lblAv;
        TextView lblW;
        TextView lblRow;
        TextView lblD;
        TextView lblTeam;
        TextView lblL;
        TextView lblP;
    }

    public class PointTableAdapter extends ArrayAdapter<String>{

        /**
         * The adapter is created in onCreateView while the fragment has an activity, so these
         * asset loads have one. Only the bold face is applied to cells.
         */
        Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");

        LayoutInflater inflater;

        public PointTableAdapter(Context context, int resource, int textViewResourceId, String[] objects, LayoutInflater inflater) {
            super(context, resource, textViewResourceId, objects);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup prent) {
            View rowView = convertView;
            ViewHolder vh;
            // reuse views; a recycled subheader row has no holder and cannot be reused
            if (rowView == null || !(rowView.getTag() instanceof ViewHolder)) {
                rowView = inflater.inflate(R.layout.line_table_row, null);

                vh = new ViewHolder();
                vh.lblTeam = (TextView)rowView.findViewById(R.id.lblTeam); vh.lblTeam.setTypeface(tfb);vh.lblTeam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                vh.lblRow = (TextView)rowView.findViewById(R.id.lblRow); vh.lblRow.setTypeface(tfb);vh.lblRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                vh.lblP = (TextView)rowView.findViewById(R.id.lblP); vh.lblP.setTypeface(tfb);vh.lblP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                vh.lblW = (TextView)rowView.findViewById(R.id.lblW); vh.lblW.setTypeface(tfb);vh.lblW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                vh.lblD = (TextView)rowView.findViewById(R.id.lblD); vh.lblD.setTypeface(tfb);vh.lblD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13
                );
                vh.lblL = (TextView)rowView.findViewById(R.id.lblL); vh.lblL.setTypeface(tfb);vh.lblL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                vh.lblAv = (TextView)rowView.findViewById(R.id.lblAv); vh.lblAv.setTypeface(tfb);vh.lblAv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                vh.lblPnt = (TextView)rowView.findViewById(R.id.lblPnt); vh.lblPnt.setTypeface(tfb);vh.lblPnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

                rowView.setTag(vh);
            }else{
                vh = (ViewHolder)rowView.getTag();
            }

            try {
                // Position indexes arrTeams directly, so the adapter's count and the array's
                // length must match. Every "tm" object, including those of normal teams, must
                // carry a "TR" key.
                JSONObject teams = LeagueTable.this.arrTeams.getJSONObject(position);
                String teaml = teams.getJSONObject("tm").getString("TR");
                // Nothing is cached for subheaders. Each call inflates and styles a fresh header
                // layout, and the offered convertView is not used for this position.
                if(teaml.equals("arabaslik")){
                    RelativeLayout lytHeader = (RelativeLayout)inflater.inflate(R.layout.line_detail_league_header,
                            null, false);
                    TextView lblP = (TextView)lytHeader.findViewById(R.id.lblP);
                    TextView lblW = (TextView)lytHeader.findViewById(R.id.lblW);
                    TextView lblD = (TextView)lytHeader.findViewById(R.id.lblD);
                    TextView lblL = (TextView)lytHeader.findViewById(R.id.lblL);
                    TextView lblAv = (TextView)lytHeader.findViewById(R.id.lblAv);
                    TextView lblPnt = (TextView)lytHeader.findViewById(R.id.lblPnt);

                    // Subheader labels are passed through GetText like the top header.
                    lblP.setTypeface(tfb);lblP.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblP.setText(MkkSystem.GetText(lblP.getText().toString()));
                    lblW.setTypeface(tfb);lblW.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblW.setText(MkkSystem.GetText(lblW.getText().toString()));
                    lblD.setTypeface(tfb);lblD.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblD.setText(MkkSystem.GetText(lblD.getText().toString()));
                    lblL.setTypeface(tfb);lblL.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblL.setText(MkkSystem.GetText(lblL.getText().toString()));
                    lblAv.setTypeface(tfb);lblAv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblAv.setText(MkkSystem.GetText(lblAv.getText().toString()));
                    lblPnt.setTypeface(tfb);lblPnt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14); lblPnt.setText(MkkSystem.GetText(lblPnt.getText().toString()));


                    JSONObject details = Detail.detdata.getJSONObject("details");
                    if(details.getString("tp").equals("2")){
                        lblD.setVisibility(View.GONE);
                    }
                    return lytHeader;
                }else{
                    // Team cells are filled from the entry's string values. The team name comes
                    // from MkkSystem.GetKeyText on the "tm" key, not from the "TR" value checked
                    // above.
                    vh.lblRow.setText(teams.getString("ps"));
                    vh.lblTeam.setText(MkkSystem.GetKeyText(teams, "tm"));
                    vh.lblP.setText(teams.getString("pl"));
                    vh.lblW.setText(teams.getString("wn"));
                    vh.lblD.setText(teams.getString("dr"));
                    vh.lblL.setText(teams.getString("lo"));
                    vh.lblAv.setText(teams.getString("av"));
                    vh.lblPnt.setText(teams.getString("po"));

                    JSONObject details = Detail.detdata.getJSONObject("details");
                    // This is checked on every bind, against the same details object the header
                    // uses, so the rows and the header hide the D column together.
                    if(details.getString("tp").equals("2")){
                        vh.lblD.setVisibility(View.GONE);
                    }

                    // Backgrounds alternate by position: odd rows get main_light_gray and even
                    // rows white. Both branches are needed because a recycled view keeps its old
                    // color. For example, position 3 is gray and position 4 is white.
                    if(position % 2 == 1){
                        rowView.setBackgroundColor(getActivity().getResources().getColor(R.color.main_light_gray));
                    }else{
                        rowView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));
                    }
                    // A flag of 1 overrides the stripe with main_light_selection, so position 3
                    // with "fl" set to 1 is drawn in the selection color. A missing "fl" throws
                    // and leaves the stripe color.
                    if(teams.getInt("fl") == 1){
                        rowView.setBackgroundColor(getActivity().getResources().getColor(R.color.main_light_selection));
                    }
                }
            } catch (JSONException e) {
                // If any of these reads finds a key missing, the error is printed and the row is
                // returned with whatever was set before the failure.
                e.printStackTrace();
            }

            return rowView;
        }
    }
}
