/*
 * Integer codes for a match's state, as found in a match's "dr" field and turned into short labels
 * by MkkSystem.MacDurumuGetir.
 */
package com.norrorex.mkk.helper;

public class MacDurumu {

	public static final int MD_BEKLIYOR = 1;
	public static final int MD_ILK_YARI = 2;
	public static final int MD_IKINCI_YARI = 3;
	public static final int MD_DEVRE_ARASI = 4;
	public static final int MD_TAMAMLANDI = 5;
	public static final int MD_UZATMALAR_ILK_YARI = 6;
	public static final int MD_UZATMALAR_DEVRE_ARASI = 7;
	public static final int MD_UZATMALAR_IKINCI_YARI = 8;
	public static final int MD_UZATMALARLA_BITTI = 9;
	public static final int MD_PENALTILAR = 10;
	public static final int MD_PENALTILARLA_TAMAMLANDI = 11;
	/**
	 * The codes are not contiguous: they run 1 to 15, then 21, 22, 32 and 33, so any range check
	 * over them would also take in unused numbers.
	 */
	public static final int MD_ERTELENDI = 21;
	public static final int MD_DURDURULDU = 22;
	public static final int MD_IKINCI_CEYREK = 13;
	public static final int MD_BIRINCI_CEYREK = 12;
	public static final int MD_UCUNCU_CEYREK = 14;
	public static final int MD_DORDUNCU_CEYREK = 15;
	public static final int MD_UZATMALARA_KALDI = 32;
	public static final int MD_PENALTILARA_KALDI = 33;
	
}
