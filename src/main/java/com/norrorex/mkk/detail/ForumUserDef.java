/*
 * Collects a forum user name and e-mail address, registers them with the server, and stores the
 * returned code on success. onCreate styles the form, runs each label's layout text through
 * MkkSystem.GetText, and pre-fills the e-mail field from a Google account. The OK button runs
 * Kaydet, which checks, encodes and sends both values; the server's status then decides which
 * message box follows. Only the confirmation shown after an "OK" status is started for a result,
 * and onActivityResult closes the form once it is accepted.
 */
package com.norrorex.mkk.detail;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.norrorex.ls.R;
import com.norrorex.mkk.helper.MessageBox;
import com.norrorex.mkk.helper.MkkSystem;
import com.norrorex.mkk.helper.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumUserDef extends Activity {

    EditText txKulAdi;
    EditText txEPosta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forum_user_def);

        txKulAdi = (EditText)findViewById(R.id.txKulAdi);
        txEPosta = (EditText)findViewById(R.id.txEPosta);

        TextView txHeader = (TextView)findViewById(R.id.txHeader);
        TextView txText = (TextView)findViewById(R.id.txText);
        Button btnVazgec = (Button)findViewById(R.id.btnVazgec);
        Button btnTamam = (Button)findViewById(R.id.btnTamam);

        Typeface tfb = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface tf = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Regular.ttf");

        txHeader.setTypeface(tf);
        txHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // Each visible text starts as the layout's own text and is replaced by whatever
        // MkkSystem.GetText returns for it. This includes the initial contents of the two edit
        // fields.
        txHeader.setText(MkkSystem.GetText(txHeader.getText().toString()));

        txText.setTypeface(tf);
        txText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        txText.setText(MkkSystem.GetText(txText.getText().toString()));

        btnVazgec.setTypeface(tf);
        btnVazgec.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        btnVazgec.setText(MkkSystem.GetText(btnVazgec.getText().toString()));

        btnTamam.setTypeface(tf);
        btnTamam.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        btnTamam.setText(MkkSystem.GetText(btnTamam.getText().toString()));

        txKulAdi.setTypeface(tf);
        txKulAdi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        txKulAdi.setText(MkkSystem.GetText(txKulAdi.getText().toString()));

        txEPosta.setTypeface(tf);
        txEPosta.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        txEPosta.setText(MkkSystem.GetText(txEPosta.getText().toString()));


        // The e-mail field is overwritten with the name of the first account whose type is
        // "com.google", compared without regard to case. With no such account, the field keeps its
        // text from above.
        AccountManager manager = (AccountManager) getSystemService(ACCOUNT_SERVICE);
        Account[] list = manager.getAccounts();

        for (Account account : list) {

            if (account.type.equalsIgnoreCase("com.google")) {
                txEPosta.setText(account.name);
                break;
            }
        }

        btnTamam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Kaydet();
            }
        });

        btnVazgec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling behaves like the back key.
                onBackPressed();
            }
        });
    }

    public void Kaydet(){
        // Both fields are read fresh on each call. A rerun from the connection dialog therefore
        // encodes the current text once, instead of encoding already-encoded output.
        String kuladi = txKulAdi.getEditableText().toString();
        String epost = txEPosta.getEditableText().toString();

        // The name is checked before the e-mail address. With both empty, only the name toast
        // appears and nothing is sent.
        if(kuladi.equals("")){
            Utility.ShowToast(ForumUserDef.this, Toast.LENGTH_SHORT, MkkSystem.GetText("Lütfen boş bırakmayınız","msg=kullanıcı adını"), 1);
            return;
        }
        if(epost.equals("")){
            Utility.ShowToast(ForumUserDef.this, Toast.LENGTH_SHORT, MkkSystem.GetText("Lütfen boş bırakmayınız","msg=e-posta adresini"), 1);
            return;
        }

        try {
            // Encoding keeps spaces and symbols from breaking the query string; for example, "a
            // b&c" becomes "a+b%26c". UTF-8 is a required charset in Java, so the catch branch
            // only prints.
            kuladi = URLEncoder.encode(kuladi, "UTF-8");
            epost = URLEncoder.encode(epost, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if(!Utility.IsConnected(this)){
            // With no connection nothing is sent. ConnectionError receives a Runnable that calls
            // Kaydet again and a second Runnable whose body is empty.
            Utility.ConnectionError(this, new Runnable() {
                @Override
                public void run() {
                    Kaydet();
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
        }else{
            // The encoded values become the name and mail parameters of a type=UN request.
            String url = "set.php?type=UN&name=" + kuladi + "&mail=" + epost;
            Utility.GetDataFromServer(ForumUserDef.this, url, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ForumUserDef.this);
                        SharedPreferences.Editor editor = settings.edit();

                        JSONObject msg = new JSONObject(response);
                        // A reply without "status", or without "kulkod" on these branches, throws
                        // and is only printed. Any status other than "EXIST" or "OK" shows
                        // nothing.
                        if(msg.getString("status").equals("EXIST")){
                            Intent myIntent = new Intent(ForumUserDef.this, MessageBox.class);
                            myIntent.putExtra("header", MkkSystem.GetText("Forum Kullanıcı Adı"));
                            // This box is started without requesting a result, so closing it
                            // returns to the form.
                            myIntent.putExtra("text", MkkSystem.GetText("kullanıcı adı şuan kullanımdadır. Lütfen başka kullanıcı adı giriniz.", "kulkod="+msg.getString("kulkod")));
                            myIntent.putExtra("bTamamText", MkkSystem.GetText("Evet"));
                            myIntent.putExtra("vazgecGoster", false);
                            startActivity(myIntent);
                        }else if(msg.getString("status").equals("OK")){
                            // The code from the reply is stored as forumusername, with useractive
                            // set to 0. commit writes synchronously, before the message box
                            // starts.
                            editor.putString("forumusername", msg.getString("kulkod"));
                            editor.putInt("useractive", 0);
                            editor.commit();

                            Intent myIntent = new Intent(ForumUserDef.this, MessageBox.class);
                            myIntent.putExtra("header", MkkSystem.GetText("Forum Kullanıcı Adı"));
                            myIntent.putExtra("text", MkkSystem.GetText("Kullanıcı adınız için aktivasyon e-postası gönderilmiştir."));
                            myIntent.putExtra("bTamamText", MkkSystem.GetText("Tamam"));
                            myIntent.putExtra("vazgecGoster", false);
                            startActivityForResult(myIntent, 1000);
                        }
                        // The form stays open after "EXIST" for another name; after "OK" it
                        // closes once the confirmation is accepted (onActivityResult).
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The form closes only when the confirmation started with request code 1000 ends with
        // RESULT_OK. Any other result leaves it open.
        if(requestCode == 1000 && resultCode == RESULT_OK){
            onBackPressed();
        }
    }
}
