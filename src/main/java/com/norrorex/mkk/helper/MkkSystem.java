/*
 * Keeps the app's shared state in static fields: the current football and basketball match lists,
 * the favourites, the translation dictionary, the server clock and ad settings. DataGuncelle takes
 * each server JSON packet, sets the server time and package number, does one-time set-up on the
 * first call (stored settings, favourites, dictionary, ad fields), then merges the match packs
 * into the lists through MaclariGuncelle. GetText translates interface strings through Dictionary,
 * MacDurumuGetir turns a match's state into a short label using serverDate, and MacOraniTuttu
 * checks a bet selection against a match's scores. Minute labels are only as current as the
 * serverDate set by the latest DataGuncelle.
 */
package com.norrorex.mkk.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fentavik.seamless.util.AdCategory.AdCategories;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MkkSystem {

	/**
	 * Keyed by the match's "id"; TreeMap keeps iteration in id string order. Null until the first
	 * DataGuncelle.
	 */
	public static SortedMap<String,JSONObject> FootballList = null;
	public static SortedMap<String,JSONObject> BasketballList = null;
	
	/**
	 * Null until FavDataGuncelle first runs; each call replaces both lists with new ones.
	 */
	public static ArrayList<String> FavTeamIds;
	public static ArrayList<String> FavMacIds;
	/**
	 * Keyed by the same "a-b" id as FavMacIds; never replaced, so entries from earlier calls stay
	 * until overwritten.
	 */
	public static SortedMap<String,String> FavMacOdds = null;
	
	public static JSONObject Dictionary = null;
	
	public static int paketNum = 0;
	
	/**
	 * Suffix for the stored dictionary key and the language code GetKeyText looks for.
	 */
	public static String lng = "EN";
	
	/**
	 * Server time shifted by the device's time zone offset; MacDurumuGetir measures elapsed match
	 * minutes against it.
	 */
	public static Calendar serverDate = new GregorianCalendar();
	
	/**
	 * Parses in the device's default time zone, which is why callers then add that zone's offset.
	 */
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public static long intersitialGoster = 0;
	
	public static String curadvbaslik = null;
	public static int curadvyuk = 0;
	public static String curadvurl = null;
	
	public static String detadvbaslik = null;
	public static String detadvurl = null;
	
	public static int icreklamtick;
	
	public static int mainslcategory;
	public static int detailslcategory;
	public static int forumslcategory;
	public static int interslcategory;
	
	public static String madkey = null;
	
	public static SharedPreferences getSharedPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * True only until the first DataGuncelle, so the one-time block runs once per process.
	 */
	static boolean ilk = true;
	/**
	 * Every packet needs "sd", "pno" and "packs"; the first also needs "madkey" and "fv". A
	 * missing required key throws JSONException, which is printed and ends the update, leaving
	 * assignments already made in place; since ilk is cleared first, a failed first-call block is
	 * not retried.
	 */
	public static void DataGuncelle(JSONObject data, Context context) {
		try {
			SharedPreferences settings = getSharedPreferences(context);
    		SharedPreferences.Editor editor = settings.edit();
    		
    		// Set first, so the clock advances even if later keys fail.
    		setServerDate(data.getString("sd"));
    		paketNum = data.getInt("pno");
    		if(ilk) {
    			ilk = false;
    			
    			if(FootballList == null) {
        			FootballList = new TreeMap<String,JSONObject>();
        		}
        		if(BasketballList == null) {
        			BasketballList = new TreeMap<String,JSONObject>();
        		}
        		
        		madkey = data.getString("madkey");
        		
        		// When "slist" is present, "slc" must be too.
        		if(data.has("slist")) {
        			editor.putString("slist", data.getJSONArray("slist").toString());
            		editor.putString("slc", data.getString("slc"));
        		}
        		if(data.has("usr")) {
        			editor.putString("forumusername", data.getString("usr"));
        			editor.putInt("useractive", data.getInt("usractive"));
        		}
        		if(data.has("dctdata")) {
        			// Stored per language, so each lng value keeps its own dictionary and version.
        			editor.putString("dctdata" + lng, data.getJSONObject("dctdata").toString());
        			editor.putString("dctver" + lng, data.getString("dctver"));
        		}
        		// commit writes before the dictionary is read back from settings below, so a
        		// dictionary sent in this same packet is the one loaded.
        		editor.commit();
        		
        		FavDataGuncelle(data.getJSONObject("fv"));
        		
        		// If no dictionary was ever stored, an empty one is used, so the remaining first-call
        		// fields are still read.
        		Dictionary = new JSONObject(settings.getString("dctdata" + lng, "{}"));
        		
        		if(data.has("curadvbaslik")) {
        			curadvbaslik = data.getString("curadvbaslik");
            		curadvurl = data.getString("curadvurl");
            		curadvyuk = data.getInt("curadvyuk");
        		}
        		
        		if(data.has("detadvbaslik")) {
        			detadvbaslik = data.getString("detadvbaslik");
            		detadvurl = data.getString("detadvurl");
        		}
        		
        		if(data.has("icreklamtick")) {
        			icreklamtick = data.getInt("icreklamtick");
        		}
        		
        		if(data.has("mainslcategory")) {
        			mainslcategory = data.getInt("mainslcategory");
        		}
        		if(data.has("detailslcategory")) {
        			detailslcategory = data.getInt("detailslcategory");
        		}
        		if(data.has("forumslcategory")) {
        			forumslcategory = data.getInt("forumslcategory");
        		} 
        		if(data.has("interslcategory")) {
        			interslcategory = data.getInt("interslcategory");
        		} 
        		
    		}
    		
    		// A pack with "f" equal to 1 swaps in fresh empty lists before adding its matches;
    		// other packs merge. Example: packs [{f:1,m:[A]},{f:0,m:[B]}] leave only A and B in
    		// the lists.
    		JSONArray arr = data.getJSONArray("packs");
			for(int i=0;i<arr.length();i++) {
				JSONObject p = arr.getJSONObject(i);
				if(p.getInt("f") == 1) {
					FootballList = new TreeMap<String,JSONObject>();
	        		BasketballList = new TreeMap<String,JSONObject>();
				}
				
				JSONArray maclar = p.getJSONArray("m");
				for(int j=0;j<maclar.length();j++) {
					MaclariGuncelle(maclar.getJSONObject(j));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Under "EN" four Turkish tab titles map to fixed English; everything else is looked up in
	 * Dictionary, and the text itself is returned when Dictionary is null, lacks the key or the
	 * lookup fails.
	 */
	public static String GetText(String text) {
		if(lng.equals("EN")) {
			if(text.equals("GÜNCEL")) {
				return "CURRENT";
			} else if(text.equals("FAVORİLER")) {
				return "FAVORITES";
			} else if(text.equals("BİLGİ")) {
				return "INFO";
			} else if(text.equals("AYARLAR")) {
				return "SETTINGS";
			}
		}
		
		if(Dictionary != null && Dictionary.has(text)) {
			try {
				return Dictionary.getString(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return text;
	}
	
	// Each param is "key=value" and replaces "%key%" in the translated text
	public static String GetText(String text, String... params) {
		String s = GetText(text);
		// Example: a translation "%n% goals" with param "n=3" gives "3 goals"; a key not present
		// in the text changes nothing.
		for(int i=0;i<params.length;i++) {
			// A param without "=" throws ArrayIndexOutOfBoundsException; "a=" gives an empty
			// value; for "a=b=c" only "b" is used.
			s = s.replace("%" + params[i].split("=")[0] + "%", params[i].split("=", -1)[1]);
		}
		return s;
	}

	/**
	 * item[key] must be an object of language codes; the lng entry is used, else "TR". Returns ""
	 * when key is missing, not an object, or has neither entry.
	 */
	public static String GetKeyText(JSONObject item, String key) {
		try {
			if(item.getJSONObject(key).has(lng)) {
				return item.getJSONObject(key).getString(lng);
			} else {
				return item.getJSONObject(key).getString("TR");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Adds the zone offset for the current moment. With a +3h zone the stored time is 10800000 ms
	 * after the parsed instant; on ParseException dt stays 0 and serverDate becomes the epoch.
	 */
	public static void setServerDate(String sd) {
		long dt = 0;
		try {
			dt = dateFormatter.parse(sd).getTime() + TimeZone.getDefault().getOffset(new Date().getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		serverDate.setTimeInMillis(dt);
		System.out.println("Server Date: " + dateFormatter.format(serverDate.getTime()));
	}
	
	/**
	 * Codes 0 to 25 map in order; any other value, negatives included, gives Uncategorised.
	 */
	public static AdCategories getAdCaregory(int category) {
		AdCategories res;
		switch(category) {
			case 0:
				res = AdCategories.Uncategorised;
				break;
			case 1:
				res = AdCategories.Art;
				break;
			case 2:
				res = AdCategories.Entertainment;
				break;
			case 3:
				res = AdCategories.Automotive;
				break;
			case 4:
				res = AdCategories.Business;
				break;
			case 5:
				res = AdCategories.Careers;
				break;
			case 6:
				res = AdCategories.Education;
				break;
			case 7:
				res = AdCategories.Family;
				break;
			case 8:
				res = AdCategories.Health;
				break;
			case 9:
				res = AdCategories.Food;
				break;
			case 10:
				res = AdCategories.Hobies;
				break;
			case 11:
				res = AdCategories.Home;
				break;
			case 12:
				res = AdCategories.Politics;
				break;
			case 13:
				res = AdCategories.News;
				break;
			case 14:
				res = AdCategories.Science;
				break;
			case 15:
				res = AdCategories.Pets;
				break;
			case 16:
				res = AdCategories.Sports;
				break;
			case 17:
				res = AdCategories.Fashion;
				break;
			case 18:
				res = AdCategories.Technology;
				break;
			case 19:
				res = AdCategories.Travel;
				break;
			case 20:
				res = AdCategories.RealEstate;
				break;
			case 21:
				res = AdCategories.Shopping;
				break;
			case 22:
				res = AdCategories.Weather;
				break;
			case 23:
				res = AdCategories.Astrology;
				break;
			case 24:
				res = AdCategories.Women;
				break;
			case 25:
				res = AdCategories.Men;
				break;
			default:
				res = AdCategories.Uncategorised;
				break;
		}
		return res;
	}
	
	/**
	 * "tk" elements are cast to String, so a non-string element throws ClassCastException, which
	 * DataGuncelle does not catch. Each "mc" entry "a-b-c" yields id "a-b" and odds "c"; parts
	 * after the third are dropped, and an entry without "-" throws ArrayIndexOutOfBoundsException.
	 */
	public static void FavDataGuncelle(JSONObject data) throws JSONException {
		FavTeamIds = new ArrayList<String>();
		JSONArray arr = data.getJSONArray("tk");
		for(int i=0;i<arr.length();i++) {
			FavTeamIds.add((String)arr.get(i));
		}		
		
		FavMacIds = new ArrayList<String>();
		if(FavMacOdds == null)
			FavMacOdds = new TreeMap<String,String>();
		JSONArray mcids = data.getJSONArray("mc");
		for(int i=0;i<mcids.length();i++) {
			String[] split = mcids.getString(i).split("-");
			String macid = split[0] + "-" + split[1]; 
			FavMacIds.add(macid);
			if(split.length > 2)
				FavMacOdds.put(macid, split[2]);
		}
	}
	
	/**
	 * "tp" 1 goes to FootballList, any other value to BasketballList; a later match with the same
	 * id replaces the earlier one. Both lists must already exist, which DataGuncelle's first call
	 * or an "f" 1 pack ensures.
	 */
	public static void MaclariGuncelle(JSONObject mac) {
		try {
			String macid = mac.getString("id");
			if(mac.getInt("tp") == 1) {
				if(FootballList.containsKey(macid))
					FootballList.remove(macid);
				
				FootballList.put(macid, mac);
			} else {
				if(BasketballList.containsKey(macid))
					BasketballList.remove(macid);
				
				BasketballList.put(macid, mac);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shift as setServerDate; returns 0 when the text does not parse.
	 */
	public static long GetRealDate(String dt) {
		long dtl = 0;
		try {
			dtl = dateFormatter.parse(dt).getTime() + TimeZone.getDefault().getOffset(new Date().getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dtl;
	}
	
	/**
	 * Returns "" when "dr" is missing or the needed start time is empty. Codes with no case give
	 * the number itself: MD_UZATMALAR_DEVRE_ARASI (7) comes back as "7".
	 */
	public static String MacDurumuGetir(JSONObject mac) {
		String durum = "";
		
		try {
			int dr = mac.getInt("dr");
			
			switch (dr) {
			case MacDurumu.MD_BEKLIYOR:
				durum = "BEK";
				break;
			case MacDurumu.MD_ILK_YARI:
				if(!mac.getString("s1").equals("")) {
					long s1 = MkkSystem.GetRealDate(mac.getString("s1"));
					// Minutes are rounded up: 125000 ms elapsed gives 3.
					int dk = (int)Math.ceil((MkkSystem.serverDate.getTimeInMillis() - s1) / 60000.0);
					// An unparsable start gives 0 from GetRealDate, so dk is huge and "45+" shows.
					if(dk > 45)
						durum = "45+";
					else
						durum = dk + "'";
				}
				break;
			case MacDurumu.MD_IKINCI_YARI:
				if(!mac.getString("s2").equals("")) {
					long s2 = MkkSystem.GetRealDate(mac.getString("s2"));
					// Second-half minutes start at 45: a start 10.5 minutes ago gives ceil(10.5) =
					// 11, plus 45, "56'"; past 90 it shows "90+".
					int dk = (int)Math.ceil((MkkSystem.serverDate.getTimeInMillis() - s2) / 60000.0) + 45;
					if(dk > 90)
						durum = "90+";
					else
						durum = dk + "'";
				}
				break;
			case MacDurumu.MD_DEVRE_ARASI:
				durum = "DA";
				break;
			case MacDurumu.MD_TAMAMLANDI:
			case MacDurumu.MD_PENALTILARLA_TAMAMLANDI:
				durum = "MS";
				break;
			case MacDurumu.MD_UCUNCU_CEYREK:
				durum = "3Ç";
				break;
			case MacDurumu.MD_DORDUNCU_CEYREK:
				durum = "4Ç";
				break;
			case MacDurumu.MD_IKINCI_CEYREK:
				durum = "2Ç";
				break;
			case MacDurumu.MD_BIRINCI_CEYREK:
				durum = "1Ç";
				break;
			case MacDurumu.MD_UZATMALAR_ILK_YARI:
				if(!mac.getString("s3").equals("")) {
					long s3 = MkkSystem.GetRealDate(mac.getString("s3"));
					// Extra time counts on from 90 and 105 with the same rounding, capped at
					// "105+" and "120+".
					int dk = (int)Math.ceil((MkkSystem.serverDate.getTimeInMillis() - s3) / 60000.0) + 90;
					if(dk > 105)
						durum = "105+";
					else
						durum = dk + "'";
				}
				break;
			case MacDurumu.MD_UZATMALAR_IKINCI_YARI:
				if(!mac.getString("s4").equals("")) {
					long s4 = MkkSystem.GetRealDate(mac.getString("s4"));
					int dk = (int)Math.ceil((MkkSystem.serverDate.getTimeInMillis() - s4) / 60000.0) + 105;
					if(dk > 120)
						durum = "120+";
					else
						durum = dk + "'";
				}
				break;
			case MacDurumu.MD_UZATMALARLA_BITTI:
				durum = "UMS";
				break;
			case MacDurumu.MD_PENALTILAR:
			case MacDurumu.MD_PENALTILARA_KALDI:
				durum = "PEN";
				break;
			case MacDurumu.MD_ERTELENDI:
				durum = "ERT";
				break;
			case MacDurumu.MD_DURDURULDU:
				durum = "KES";
				break;
			case MacDurumu.MD_UZATMALARA_KALDI:
				durum = "UZ";
				break;
			default:
				durum = "" + dr;
				break;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return durum;
	}
	
	/**
	 * Decides whether a bet selection "durum" won for the full-time "ms" and half-time "iy"
	 * scores, both "x-y". hnd is the first side's full-time handicap: "n" adds n to s1, "-n" adds
	 * n to s2.
	 */
	public static boolean MacOraniTuttu(JSONObject mac, String durum, String hnd) {
		try {
			String ms = mac.getString("ms");
			String iy = mac.getString("iy");
			
			// "-" stands for a match without a score; every selection then loses.
			if(ms.equals("-"))
				return false;
			
			// Both scores must be "x-y" with integers; anything else throws NumberFormatException,
			// which the catch below does not take.
			int s1 = Integer.parseInt(ms.split("-")[0]), s2 = Integer.parseInt(ms.split("-")[1]), i1 = Integer.parseInt(iy.split("-")[0]), i2 = Integer.parseInt(iy.split("-")[1]);
			
			// parseInt keeps the sign, so "-1" gives s2 -= -1, raising s2 by one. Example: ms
			// "1-1", hnd "1", "MS1" gives s1 = 2 > 1, a win. The handicap changes s1 or s2 for
			// every later full-time test, but not i1 or i2.
			if(!hnd.equals(""))
				if(hnd.startsWith("-"))
					s2 -= Integer.parseInt(hnd);
				else
					s1 += Integer.parseInt(hnd);
			
			// Each block tests one selection form; the first that holds returns true, and anything
			// unmatched falls through to false.
			if(durum.startsWith("MS")) {
				String secim = durum.replace("MS", "");
				if(secim.equals("1") && s1 > s2)
					return true;
				if(secim.equals("X") && s1 == s2)
					return true;
				if(secim.equals("2") && s1 < s2)
					return true;
			}
			
			// The number is in tenths: "25A" gives 2.5, won by 0 to 2 total goals; with a leading
			// "I" half-time goals are used. "U" below is the same with more goals than the line.
			if(durum.endsWith("A")) {
				if(durum.startsWith("I")) {
					String secim = durum.replace("A", "").replace("I", "");
					float f = Float.parseFloat(secim) / 10;
					if(i1 + i2 < f)
						return true;
				} else {
					String secim = durum.replace("A", "");
					float f = Float.parseFloat(secim) / 10;
					if(s1 + s2 < f)
						return true;
				}
			}
			
			if(durum.endsWith("U")) {
				if(durum.startsWith("I")) {
					String secim = durum.replace("U", "").replace("I", "");
					float f = Float.parseFloat(secim) / 10;
					if(i1 + i2 > f)
						return true;
				} else {
					String secim = durum.replace("U", "");
					float f = Float.parseFloat(secim) / 10;
					if(s1 + s2 > f)
						return true;
				}
			}
			
			// Double chance: "1X", "12" or "X2" wins when the result is either of its two
			// outcomes.
			if(durum.startsWith("CS")) {
				String secim = durum.replace("CS", "");
				if(secim.equals("1X") && (s1 > s2 || s1 == s2))
					return true;
				if(secim.equals("12") && (s1 > s2 || s1 < s2))
					return true;
				if(secim.equals("X2") && (s1 == s2 || s1 < s2))
					return true;
			}
			
			if(durum.startsWith("HS")) {
				String secim = durum.replace("HS", "");
				if(secim.equals("1") && s1 > s2)
					return true;
				if(secim.equals("X") && s1 == s2)
					return true;
				if(secim.equals("2") && s1 < s2)
					return true;
			}
			
			// Half-time result, tested on i1 and i2 only.
			if(durum.startsWith("IY")) {
				String secim = durum.replace("IY", "");
				if(secim.equals("1") && i1 > i2)
					return true;
				if(secim.equals("X") && i1 == i2)
					return true;
				if(secim.equals("2") && i1 < i2)
					return true;
			}
			
			// First character is the half-time result, second the full-time result; both must
			// hold.
			if(durum.startsWith("IM")) {
				String secim = durum.replace("IM", "");
				
				if(secim.equals("11") && i1 > i2 && s1 > s2)
					return true;
				if(secim.equals("1X") && i1 > i2 && s1 == s2)
					return true;
				if(secim.equals("12") && i1 > i2 && s1 < s2)
					return true;
				
				if(secim.equals("X1") && i1 == i2 && s1 > s2)
					return true;
				if(secim.equals("XX") && i1 == i2 && s1 == s2)
					return true;
				if(secim.equals("X2") && i1 == i2 && s1 < s2)
					return true;
				
				if(secim.equals("21") && i1 < i2 && s1 > s2)
					return true;
				if(secim.equals("2X") && i1 < i2 && s1 == s2)
					return true;
				if(secim.equals("22") && i1 < i2 && s1 < s2)
					return true;
			}
			
			if(durum.startsWith("TG")) {
				String secim = durum.replace("TG", "");
				if(secim.startsWith("+")) {
					// The digit after "+" is the lower bound: "TG+7" holds for 7 or more goals.
					int dg1 = secim.toCharArray()[1] - 48;
					
					if(s1 + s2 >= dg1)
						return true;
				} else {
					// Two-digit selection: tens digit is the lower bound, units digit the upper bound
					int dg1 = Integer.parseInt(secim) / 10;
					// Example: "TG46" gives dg1 = 4 and dg2 = 46 - 40 = 6, so 4 to 6 total goals
					// win.
					int dg2 = Integer.parseInt(secim) - (dg1 * 10);
					if(s1 + s2 >= dg1 && s1 + s2 <= dg2)
						return true;
				}
			}
			
			// "V" wins when both sides scored; any other suffix wins when at least one side has
			// zero.
			if(durum.startsWith("KG")) {
				String secim = durum.replace("KG", "");
				if(secim.equals("V")) {
					if(s1 > 0 && s2 > 0)
						return true;
				} else {
					if((s1 > 0 && s2 == 0) || (s2 > 0 && s1 == 0) || (s1 == 0 && s2 == 0))
						return true;
				}
			}
			
			// Exact score with one digit per side: "SK21" wins only for 2-1, so scores of ten or
			// more cannot be matched.
			if(durum.startsWith("SK")) {
				String secim = durum.replace("SK", "");
				
				int dg1 = Integer.parseInt(secim) / 10;
				int dg2 = Integer.parseInt(secim) - (dg1 * 10);
				
				if(s1 == dg1 && s2 == dg2)
					return true;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Also reached when "ms" or "iy" is missing, after printing the JSONException.
		return false;
	}
}
