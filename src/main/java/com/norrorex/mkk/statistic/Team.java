/*
 * Shows one team's squad or fixture list for the sport, country and tournament chosen in the
 * parent Statistic fragment, fetching the data as JSON from the server. onCreate calls sayfaYukle
 * to fill the shared JSON arrays before any view exists, and onCreateView then builds the three
 * selector buttons through ButtonAyarla and binds either the squad or the fixture adapter. Each
 * button opens SelectionList through the parent fragment with request code 310, 320 or 330.
 * onActivityResult reads the choice back into page, team or subTournament, reloads the data,
 * rebinds the list and rebuilds the view. Both adapters read rows straight from arrPlayers or
 * arrMatches by position.
 */
package com.norrorex.mkk.statistic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorex.ls.R;
import com.norrorex.mkk.Statistic;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.SelectionList;
import com.norrorex.mkk.helper.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team extends Fragment {
    /**
     * Holds the parent fragment cast to Statistic; the cast throws ClassCastException if this
     * fragment is hosted by any other parent.
     */
    Statistic statistics;
    /**
     * The arrays are filled by sayfaYukle from the server response, and arrPages is built locally.
     * arrMatches and arrPlayers are null when the response lacks that key.
     */
    JSONArray arrTeams;
    JSONArray arrPlayers;
    JSONArray arrSubTournaments;
    JSONArray arrPages;
    JSONArray arrMatches;
    /**
     * Id of the current page, either "Squad" or "FixtureResult". It is matched against the ids in
     * arrPages and sent as the page query parameter.
     */
    String page = "";
    /**
     * An id of 0 means no sub-tournament or team is chosen, and the request then omits that
     * parameter.
     */
    int subTournament;
    int team;
    ListView list;
    Button btnTeams;
    Button btnSubTournaments;
    Button btnPages;
    SquadTableAdapter sqadapter;
    FixtureTableAdapter fxadapter;
    RelativeLayout vHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The selected sport, country and tournament are read from this parent on every load.
        statistics = (Statistic) getParentFragment();
        // The load runs here, before onCreateView, so the arrays are already set when the view is
        // built.
        sayfaYukle(statistics.selectedSport, statistics.selectedCountry, statistics.selectedTournament);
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

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is inflated and the fragment shows nothing.
        if (container == null) return null;
        View view = inflater.inflate(R.layout.st_team, container, false);

        // arrTeams is still null when the first sayfaYukle returned early while offline or its
        // parse threw before teams was read. The bare layout is then returned with no buttons set
        // up.
        if (arrTeams != null) {
            Typeface tfb = Typeface.createFromAsset(this.getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
            Typeface tf = Typeface.createFromAsset(this.getActivity().getAssets(), "RobotoCondensed-Regular.ttf");

            vHeader = (RelativeLayout) view.findViewById(R.id.vHeader);
            btnTeams = (Button) view.findViewById(R.id.btnTeams);
            btnTeams.setTypeface(tfb);
            btnTeams.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            btnSubTournaments = (Button) view.findViewById(R.id.btnSubTournaments);
            btnSubTournaments.setTypeface(tfb);
            btnSubTournaments.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            btnPages = (Button) view.findViewById(R.id.btnPages);
            btnPages.setTypeface(tfb);
            btnPages.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            // Defaults to the squad page the first time a view is built.
            if (page == "") page = "Squad";
            // ButtonAyarla sets text and listeners on all three buttons, so they must be looked up
            // first.
            ButtonAyarla();

            // A response carrying players selects the squad table with its header row. Otherwise
            // the fixture table is used and the header is hidden.
            if (arrPlayers != null) {
                vHeader.setVisibility(View.VISIBLE);

                TextView lblAge = (TextView) view.findViewById(R.id.lblAge);
                TextView lbl11 = (TextView) view.findViewById(R.id.lbl11);
                TextView lblSub = (TextView) view.findViewById(R.id.lblSub);
                TextView lblG = (TextView) view.findViewById(R.id.lblG);
                TextView lblYc = (TextView) view.findViewById(R.id.lblYc);
                TextView lblRc = (TextView) view.findViewById(R.id.lblRc);

                lblAge.setTypeface(tfb);
                lblAge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                lblAge.setText(MkkSystem.GetText("Yaş"));
                lbl11.setTypeface(tfb);
                lbl11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                lblSub.setTypeface(tfb);
                lblSub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                lblSub.setText(MkkSystem.GetText("Ydk"));
                lblG.setTypeface(tfb);
                lblG.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                lblG.setText(MkkSystem.GetText("Gol"));
                lblYc.setTypeface(tfb);
                lblYc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                lblYc.setText(MkkSystem.GetText("SK "));
                lblRc.setTypeface(tfb);
                lblRc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                lblRc.setText(MkkSystem.GetText("KK"));

                // The String array is only sized, and its length sets the row count; getView reads
                // arrPlayers by position. For example, 22 players give rows 0 to 21.
                sqadapter = new SquadTableAdapter(this.getActivity(), 0, 0, new String[arrPlayers.length()], inflater);
                list = (ListView) view.findViewById(R.id.tbTeams);
                list.setAdapter(sqadapter);
                sqadapter.notifyDataSetChanged();
            } else {
                vHeader.setVisibility(View.GONE);
                // The list view id differs from the squad case. onActivityResult builds the view
                // again, so a change of page type finds the other list.
                fxadapter = new FixtureTableAdapter(this.getActivity(), 0, 0, new String[arrMatches.length()], inflater);
                list = (ListView) view.findViewById(R.id.tbMatches);
                list.setAdapter(fxadapter);
                fxadapter.notifyDataSetChanged();
            }
        }

        return view;
    }

    /**
     * Sets the button labels from the loaded arrays and attaches click listeners. Each listener
     * sends SelectionList a JSON array of ref/text choices, with the current one flagged selected,
     * plus a request code that onActivityResult uses to tell the three selections apart.
     */
    void ButtonAyarla() {
        // Labels the page button with the text of the arrPages entry whose id equals page. If no
        // entry matches, the previous label stays.
        for (int i = 0; i < arrPages.length(); i++) {
            try {
                JSONObject item = arrPages.getJSONObject(i);
                if (item.getString("id").equals(page))
                    btnPages.setText(item.getString("text"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        btnPages.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The page choices are built at click time, so the selected flag always follows
                // the current page.
                JSONArray parray = new JSONArray();
                for (int i = 0; i < arrPages.length(); i++) {
                    try {
                        JSONObject item = arrPages.getJSONObject(i);
                        JSONObject choice = new JSONObject();
                        choice.put("ref", item.getString("id"));
                        choice.put("text", item.getString("text"));
                        if (page.equals(item.getString("id")))
                            choice.put("selected", true);
                        parray.put(choice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Intent intent = new Intent(getActivity(), SelectionList.class);
                intent.putExtra("arr", parray.toString());
                intent.putExtra("header", MkkSystem.GetText("Seçiniz"));
                intent.putExtra("height", 123);
                // The activity is started from the parent fragment, so the result comes back to
                // the parent's onActivityResult; 310 marks a page selection.
                getParentFragment().startActivityForResult(intent, 310);
            }
        });

        // The team choices are built once per ButtonAyarla call and captured by the listener, so
        // they reflect the data at that call until the next reload.
        final JSONArray tarray = new JSONArray();
        for (int j = 0; j < arrTeams.length(); j++) {
            try {
                JSONObject item = arrTeams.getJSONObject(j);
                JSONObject choice = new JSONObject();
                choice.put("ref", item.getInt("id"));
                choice.put("text", MkkSystem.GetKeyText(item, "nm"));
                // Compared with team as it stands at this point of the loop. An entry flagged ac =
                // 1 overwrites team only after its own comparison, so on a first load with team 0
                // no entry is marked selected unless an id is 0.
                if (team == item.getInt("id"))
                    choice.put("selected", true);
                tarray.put(choice);

                // The entry flagged ac = 1 sets the button label and the team id used by the next
                // request. If several are flagged, the last one wins. If none is flagged, both
                // keep their previous values.
                if (item.getInt("ac") == 1) {
                    btnTeams.setText(MkkSystem.GetKeyText(item, "nm"));
                    team = item.getInt("id");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        btnTeams.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectionList.class);
                intent.putExtra("arr", tarray.toString());
                intent.putExtra("header", MkkSystem.GetText("Seçiniz"));
                intent.putExtra("height", 243);
                getParentFragment().startActivityForResult(intent, 320);
            }
        });

        // Built once, like the team choices, and used by the sub-tournament button with request
        // code 330.
        final JSONArray sarray = new JSONArray();
        for (int i = 0; i < arrSubTournaments.length(); i++) {
            try {
                JSONObject item = arrSubTournaments.getJSONObject(i);
                JSONObject choice = new JSONObject();
                choice.put("ref", item.getInt("id"));
                choice.put("text", MkkSystem.GetKeyText(item, "nm"));
                if (subTournament == item.getInt("id"))
                    choice.put("selected", true);
                sarray.put(choice);

                // The sub-tournament id taken here is sent as subTournamentId on the next load.
                if (item.getInt("ac") == 1) {
                    btnSubTournaments.setText(MkkSystem.GetKeyText(item, "nm"));
                    subTournament = item.getInt("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        btnSubTournaments.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SelectionList.class);
                intent.putExtra("arr", sarray.toString());
                intent.putExtra("header", MkkSystem.GetText("Seçiniz"));
                intent.putExtra("height", 243);
                getParentFragment().startActivityForResult(intent, 330);
            }
        });
    }

    /**
     * Fetches the team page for the given selections and replaces the shared arrays. It also
     * rebuilds arrPages, which ButtonAyarla and onActivityResult read for the page button text.
     */
    void sayfaYukle(final int selectedSport, final int selectedCountry, final int selectedTournament) {
        // When offline no request is made; the retry callback reloads and builds the view again.
        if (!Utility.IsConnected(getActivity())) {
            Utility.ConnectionError(getActivity(), new Runnable() {
                @Override
                public void run() {
                    sayfaYukle(selectedSport, selectedCountry, selectedTournament);
                    // After a retry, detaching and attaching the fragment runs onCreateView again
                    // with the new data.
                    getFragmentManager().beginTransaction().detach(Team.this).attach(Team.this).commit();
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
            return;
        }
        // Guarantees a page value in the query even before any view was built.
        if (page == "") page = "Squad";
        // Example: sport 1, country 2, tournament 3, page "Squad", team 45 and subTournament 0
        // give views/team.php?sportId=1&countryId=2&tournamentId=3&page=Squad&teamId=45.
        String link = "views/team.php?sportId=" + selectedSport + "&countryId=" + selectedCountry + "&tournamentId=" + selectedTournament + "&page=" + page
                + (team != 0 ? "&teamId=" + team : "")
                + (subTournament != 0 ? "&subTournamentId=" + subTournament : "");
        try {
            // Any JSONException while parsing or reading is caught and printed, so fields assigned
            // before the failure keep their new values and the rest keep their old ones.
            JSONObject data = new JSONObject(Utility.GetSyncDataFromServer(getActivity(), link, false));
            arrMatches = data.has("matches") ? data.getJSONArray("matches") : null;
            arrPlayers = data.has("players") ? data.getJSONArray("players") : null;
            // Unlike matches and players, these two keys are required; a missing one throws and
            // skips the arrPages rebuild.
            arrSubTournaments = data.getJSONArray("subTournaments");
            arrTeams = data.getJSONArray("teams");

            // Rebuilt on every load with two fixed entries, Squad first and FixtureResult second.
            // Their ids are what page is compared against.
            arrPages = new JSONArray();
            JSONObject squadPage = new JSONObject();
            squadPage.put("id", "Squad");
            squadPage.put("text", MkkSystem.GetText("Kadro"));
            arrPages.put(squadPage);
            JSONObject fixturePage = new JSONObject();
            fixturePage.put("id", "FixtureResult");
            fixturePage.put("text", MkkSystem.GetText("Fikstür"));
            arrPages.put(fixturePage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling a selection changes nothing.
     * selectedRef is read as a string, and for team and sub-tournament it is parsed back to an
     * int.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 310) {
                page = data.getStringExtra("selectedRef");
            }

            if (requestCode == 320) {
                // Choosing a team resets subTournament to 0, so the next request omits
                // subTournamentId and the ac flags in the new response set it again.
                team = Integer.parseInt(data.getStringExtra("selectedRef"));
                subTournament = 0;
            }

            if (requestCode == 330) {
                // A sub-tournament choice keeps the current team and page.
                subTournament = Integer.parseInt(data.getStringExtra("selectedRef"));
            }

            // Reloads with the new selections, then ButtonAyarla rebuilds the choice arrays and
            // labels from the fresh data.
            sayfaYukle(statistics.selectedSport, statistics.selectedCountry, statistics.selectedTournament);
            ButtonAyarla();
            // A fresh adapter is set on the list still held from the last built view, picking the
            // squad or fixture table just as onCreateView does.
            if (arrPlayers != null) {
                sqadapter = new SquadTableAdapter(getActivity(), 0, 0, new String[arrPlayers.length()], getActivity().getLayoutInflater());
                list.setAdapter(sqadapter);
                vHeader.setVisibility(View.VISIBLE);
            }
            else {
                fxadapter = new FixtureTableAdapter(getActivity(), 0, 0, new String[arrMatches.length()], getActivity().getLayoutInflater());
                list.setAdapter(fxadapter);
                vHeader.setVisibility(View.GONE);
            }

            for (int i = 0; i < arrPages.length(); i++) {
                try {
                    JSONObject item = arrPages.getJSONObject(i);
                    if (item.getString("id").equals(page))
                        btnPages.setText(item.getString("text"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The view is built again, so a change between squad and fixture fills that page's own
            // list and sets the squad header labels, as onCreateView does.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    //#region Adapter
    public class SquadTableAdapter extends ArrayAdapter<String> {

        /**
         * Each adapter instance loads its own typefaces from assets when it is created.
         */
        Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
        LayoutInflater inflater;

        /**
         * Only the length of objects is used, through ArrayAdapter's count; the row data comes
         * from the outer arrPlayers.
         */
        public SquadTableAdapter(Context context, int resource, int textViewResourceId, String[] objects, LayoutInflater inflater) {
            super(context, resource, textViewResourceId, objects);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and keep their label references in a ViewHolder tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.line_team_squad_row, null);

                holder = new ViewHolder();
                holder.lblPos = (TextView) convertView.findViewById(R.id.lblPos);
                holder.lblPos.setTypeface(tfb);
                holder.lblPos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                holder.lblName = (TextView) convertView.findViewById(R.id.lblName);
                holder.lblName.setTypeface(tfb);
                holder.lblName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.lblAge = (TextView) convertView.findViewById(R.id.lblAge);
                holder.lblAge.setTypeface(tfb);
                holder.lblAge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.lbl11 = (TextView) convertView.findViewById(R.id.lbl11);
                holder.lbl11.setTypeface(tfb);
                holder.lbl11.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.lblSub = (TextView) convertView.findViewById(R.id.lblSub);
                holder.lblSub.setTypeface(tfb);
                holder.lblSub.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.lblG = (TextView) convertView.findViewById(R.id.lblG);
                holder.lblG.setTypeface(tfb);
                holder.lblG.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.lblYc = (TextView) convertView.findViewById(R.id.lblYc);
                holder.lblYc.setTypeface(tfb);
                holder.lblYc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.lblRc = (TextView) convertView.findViewById(R.id.lblRc);
                holder.lblRc.setTypeface(tfb);
                holder.lblRc.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                JSONObject item = arrPlayers.getJSONObject(position);
                // Shows only the first character of ps. An empty ps throws
                // StringIndexOutOfBoundsException, which this catch does not handle.
                holder.lblPos.setText(item.getString("ps").substring(0, 1));
                holder.lblName.setText(item.getString("nm"));
                holder.lblAge.setText(item.getString("bd"));
                holder.lbl11.setText(item.getString("lu"));
                holder.lblSub.setText(item.getString("sb"));
                holder.lblG.setText(item.getString("gl"));
                holder.lblYc.setText(item.getString("yl"));
                holder.lblRc.setText(item.getString("rd"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Alternates row colours by position: 0 is white, 1 light gray, 2 white, and so on.
            if (position % 2 == 1)
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.main_light_gray));
            else
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

            return convertView;
        }
    }

    /**
     * Caches the eight label views of one squad row; it is static, so it holds no reference to the
     * fragment.
     */
    static class ViewHolder {
        TextView lblPos;
        TextView lblName;
        TextView lblAge;
        TextView lbl11;
        TextView lblSub;
        TextView lblG;
        TextView lblYc;
        TextView lblRc;
    }

    /**
     * Binds match rows from the outer arrMatches by position, with the row count again taken from
     * the length of the String array.
     */
    public class FixtureTableAdapter extends ArrayAdapter<String> {

        Typeface tfb = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "RobotoCondensed-Regular.ttf");
        LayoutInflater inflater;

        public FixtureTableAdapter(Context context, int resource, int textViewResourceId, String[] objects, LayoutInflater inflater) {
            super(context, resource, textViewResourceId, objects);
            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.line_match_row, null);

                holder = new MViewHolder();
                holder.lblT1 = (TextView) convertView.findViewById(R.id.lblT1);
                holder.lblT1.setTypeface(tfb);
                holder.lblT1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.lblT2 = (TextView) convertView.findViewById(R.id.lblT2);
                holder.lblT2.setTypeface(tfb);
                holder.lblT2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                holder.lblScore = (TextView) convertView.findViewById(R.id.lblScore);
                holder.lblScore.setTypeface(tfb);
                holder.lblScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                holder.lblFH = (TextView) convertView.findViewById(R.id.lblFH);
                holder.lblFH.setTypeface(tfb);
                // Without a unit argument, setTextSize uses scaled pixels, unlike the DIP sizes
                // set on the other labels.
                holder.lblFH.setTextSize(8);
                holder.lblDay = (TextView) convertView.findViewById(R.id.lblDay);
                holder.lblDay.setTypeface(tfb);
                holder.lblDay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                holder.lblHour = (TextView) convertView.findViewById(R.id.lblHour);
                holder.lblHour.setTypeface(tfb);
                holder.lblHour.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                holder.lblMin = (TextView) convertView.findViewById(R.id.lblMin);
                holder.lblMin.setTypeface(tfb);
                holder.lblMin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                holder.vDate = (LinearLayout) convertView.findViewById(R.id.vDate);
                holder.vFav = (LinearLayout) convertView.findViewById(R.id.vFav);
                holder.lblCode = (TextView) convertView.findViewById(R.id.lblCode);
                holder.lblCode.setTypeface(tfb);
                holder.lblCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

                convertView.setTag(holder);
            } else {
                holder = (MViewHolder) convertView.getTag();
            }

            // Visibility is reset on every bind because recycled rows may carry settings from
            // another match.
            holder.vFav.setVisibility(View.INVISIBLE);
            holder.lblDay.setVisibility(View.GONE);
            holder.lblHour.setVisibility(View.GONE);
            holder.lblMin.setVisibility(View.VISIBLE);

            try {
                JSONObject mac = arrMatches.getJSONObject(position);
                // Spaces out the score, so "2-1" becomes "2 - 1".
                holder.lblScore.setText(mac.getString("ms").replace("-", " - "));
                // An fh value of "-" hides the label; any other value is shown as is.
                if (mac.getString("fh").equals("-"))
                    holder.lblFH.setVisibility(View.GONE);
                else {
                    holder.lblFH.setVisibility(View.VISIBLE);
                    holder.lblFH.setText(mac.getString("fh"));
                }

                holder.lblT1.setText(MkkSystem.GetKeyText(mac, "t1"));
                holder.lblT2.setText(MkkSystem.GetKeyText(mac, "t2"));
                // The dt text goes into lblMin, which is always shown while the day and hour
                // labels stay hidden.
                holder.lblMin.setText(MkkSystem.GetKeyText(mac, "dt"));
                holder.lblMin.setTextColor(getActivity().getResources().getColor(R.color.match_undefined));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (position % 2 == 1)
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.main_light_gray));
            else
                convertView.setBackgroundColor(getActivity().getResources().getColor(R.color.white));

            return convertView;
        }
    }

    /**
     * Caches the views of one match row for the fixture adapter, in the same way ViewHolder does
     * for squad rows.
     */
    static class MViewHolder {
        TextView lblCode;
        TextView lblT1;
        TextView lblT2;
        TextView lblScore;
        TextView lblFH;
        LinearLayout vDate;
        TextView lblDay;
        TextView lblHour;
        TextView lblMin;
        LinearLayout vFav;
    }
    //#endregion
}
