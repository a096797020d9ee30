package galsalio.com.zerofall;

/**
 * The 22 notification icons and, under the same index, their colours and frames. The index is the
 * one stored in "iconof" and used as the notification id.
 */
public class Utility {

    public static int[] icons = {
            R.drawable.ic_app0, R.drawable.ic_app1, R.drawable.ic_app2, R.drawable.ic_app3,
            R.drawable.ic_app4, R.drawable.ic_app5, R.drawable.ic_app6, R.drawable.ic_app7,
            R.drawable.ic_app8, R.drawable.ic_app9, R.drawable.ic_app10, R.drawable.ic_app11,
            R.drawable.ic_app12, R.drawable.ic_app13, R.drawable.ic_app14, R.drawable.ic_app15,
            R.drawable.ic_app16, R.drawable.ic_app17, R.drawable.ic_app18, R.drawable.ic_app19,
            R.drawable.ic_app20, R.drawable.ic_app21};

    // the same colour for each index as Notif_list_Adapter's switch, with its default for 3 and 10
    public static int[] colors = {
            R.color.faceb, R.color.messengr, R.color.gmal, R.color.tab_background_selected,
            R.color.hangoutz, R.color.hike, R.color.clashocln, R.color.youtub,
            R.color.tndr, R.color.messengr, R.color.tab_background_selected, R.color.musicaly,
            R.color.insta, R.color.insta_grey, R.color.lnkdn, R.color.snapch,
            R.color.gmal, R.color.amazn, R.color.tw, R.color.whatsapp,
            R.color.clashocln, R.color.clashocln};

    public static int[] in_dialog_colors = colors;

    public static int[] notifs_colors = colors;

    public static int[] frame_background = new int[icons.length];

    static {
        java.util.Arrays.fill(frame_background, R.drawable.frame);
    }
}
