/*
 * Holds integer resource identifiers for strings, views and layouts in three nested classes; the
 * picker views pass them to the layout inflater and to findViewById. Because they are static final
 * ints, Java inlines their values wherever they are used, so any class that reads one must be
 * recompiled when a value changes. Each value has to match the id that the resource build gives
 * the same resource. Otherwise, inflate fails, or findViewById returns null.
 */
package fr.aldetra.android.library.colorpicker;

public final class ResourceIds {

    public static final class StringIds {
        public static final int CPC_B=2131165379;
        public static final int CPC_G=2131165380;
        public static final int CPC_H=2131165381;
        public static final int CPC_S=2131165382;
        public static final int CPC_V=2131165383;
        public static final int CPD_A=2131165384;
        public static final int CPD_CANCEL=2131165385;
        public static final int CPD_R=2131165386;
        public static final int CPD_SELECT=2131165387;
        public static final int app_name=2131165374;
        public static final int hello=2131165402;
    }

    /**
     * View ids looked up after inflating. RgbPickerView casts the RGBSB ids to SeekBar, the RGBET
     * ids to EditText and RGBTRA to TableRow, so the views in the layout must have those types or
     * the cast throws ClassCastException.
     */
    public static final class ViewIds {
        public static final int CPDTH=2131558679;
        public static final int HSVETA=2131558708;
        public static final int HSVETH=2131558699;
        public static final int HSVETS=2131558702;
        public static final int HSVETV=2131558705;
        public static final int HSVSBA=2131558707;
        public static final int HSVSBH=2131558698;
        public static final int HSVSBS=2131558701;
        public static final int HSVSBV=2131558704;
        public static final int HSVTRA=2131558706;
        public static final int LLButton=2131558685;
        public static final int LLColor=2131558678;
        public static final int LLMain=2131558677;
        public static final int LLPreview=2131558684;
        public static final int RGBETA=2131558778;
        public static final int RGBETB=2131558775;
        public static final int RGBETG=2131558773;
        public static final int RGBETR=2131558771;
        public static final int RGBSBA=2131558777;
        public static final int RGBSBB=2131558774;
        public static final int RGBSBG=2131558772;
        public static final int RGBSBR=2131558770;
        public static final int RGBTRA=2131558776;
        public static final int TableRow1=2131558697;
        public static final int TableRow2=2131558700;
        public static final int TableRow3=2131558703;
        public static final int linearLayout1=2131558680;
        public static final int tab1=2131558681;
        public static final int tab2=2131558682;
        public static final int tab3=2131558683;
        public static final int tableLayout1=2131558696;
        public static final int textView1=2131558565;
        public static final int textView2=2131558576;
        public static final int textView3=2131558578;
    	public static final int textView4=2131558662;
		public static final int LLTAB=2131558786;
    }

    /**
     * Layout ids for the inflater; RgbPickerView inflates rgb.
     */
    public static final class LayoutIds {
    	public static final int hsv=2130903092;
        public static final int rgb=2130903115;
		public static final int th=2130903121;
		public static final int pck=2130903110;
		public static final int dlg=2130903087;
    }    
}
